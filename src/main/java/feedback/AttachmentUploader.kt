/*
 * Holds the files, a Retrofit upload service built on the given base URL, the result callbacks and
 * the tokens list that UploadTask fills.
 */
package feedback

import retrofit2.Retrofit

class AttachmentUploader(
    zendeskUrl: String,
    val files: ArrayList<ZendeskAttachment>
) {
    var onSuccess: (ArrayList<String>) -> Unit = IgnoreTokensAction
    var onFailure: () -> Unit = EmptyCallback.INSTANCE
    val tokens = ArrayList<String>()
    val service: ZendeskUploadService

    init {
        service = Retrofit.Builder().let {
            it.baseUrl(zendeskUrl)
            it.build().create(ZendeskUploadService::class.java)
        }
    }
}
