/*
 * Uploads each attachment synchronously through the owner's service, adds each returned token to
 * the owner's tokens list, then calls exactly one of the owner's callbacks. Because execute
 * blocks, invoke this off the main thread.
 */
package feedback

import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder

class UploadTask(private val owner: AttachmentUploader):
    () -> Unit
{
    override fun invoke() {
        var success = true
        // This is the same list as owner.tokens, so tokens stay on the owner and accumulate if the
        // task runs again.
        val uploadedTokens = owner.tokens
        // Every file is attempted; any failed upload marks the whole task as failed
        for (attachment in owner.files) {
            val name = attachment.filename
            // Form-encodes the name for the query; e.g. spaces become plus signs.
            val filename = URLEncoder.encode(name, "utf-8")

            val data = attachment.data.toRequestBody(attachment.mimeType.toMediaTypeOrNull())
            val call = owner.service.uploadAttachment(filename, data)
            val response = try {
                call.execute()
            } catch (e: IOException) {
                success = false
                continue
            }
            // Only HTTP 201 counts as uploaded; a missing or malformed body, or a missing
            // upload.token field, also fails the file.
            var uploaded = (response.code() == 201)
            if (uploaded) {
                try {
                    val content = response.body()?.string() ?: ""
                    uploadedTokens.add(
                        JSONObject(content).getJSONObject("upload").getString("token")
                    )
                } catch (e: Exception) {
                    uploaded = false
                }
            }
            if (!uploaded) {
                success = false
            }
        }

        if (success) {
            owner.onSuccess(uploadedTokens)
        } else {
            owner.onFailure()
        }
    }

}
