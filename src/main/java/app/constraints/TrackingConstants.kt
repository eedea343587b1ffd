/*
 * Holds a prefixed log tag and a zero INITIAL constant.
 */
package app.constraints

import androidx.work.Logger

internal object TrackingConstants {
    private val TAG = Logger.tagWithPrefix("ConstraintTrkngWrkr")
    const val INITIAL = 0
}
