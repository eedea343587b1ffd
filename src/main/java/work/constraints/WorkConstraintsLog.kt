/*
 * Defines the prefixed log tag used by WorkConstraintsTracker's debug messages.
 */
package work.constraints

import androidx.work.Logger

val TAG = Logger.tagWithPrefix("WorkConstraintsTracker")
