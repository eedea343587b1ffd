/*
 * Runnable that calls onDone with a fixed success flag and token list when run.
 */
package feedback

class TokensDeliveryRunnable(
    private val onDone: (Boolean, List<String>) -> Unit,
    private val success: Boolean,
    private val tokens: List<String>
): Runnable
{
    override fun run() {
        onDone(success, tokens)
    }
}
