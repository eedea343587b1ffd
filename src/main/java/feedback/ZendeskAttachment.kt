/*
 * Value holding a file's content URI, name, MIME type and raw bytes for upload.
 */
package feedback

import android.net.Uri

data class ZendeskAttachment(
    val contentUri: Uri,
    val filename: String,
    val mimeType: String,
    val data: ByteArray
)
