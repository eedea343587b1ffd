/*
 * Subclasses FileProvider without adding or overriding any behaviour.
 */
package com.lorsatia.appsupport.update

import androidx.core.content.FileProvider

class UpdateFileProvider : FileProvider()
