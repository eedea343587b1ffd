/*
 * Default upload success callback for AttachmentUploader; it receives the token list and discards
 * it.
 */
package feedback

object IgnoreTokensAction: (ArrayList<String>) -> Unit
{
    override fun invoke(tokens: ArrayList<String>) {
    }
}
