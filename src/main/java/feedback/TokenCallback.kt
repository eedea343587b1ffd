/*
 * Success callback for uploads: it posts the tokens to the main looper so that onDone runs on the
 * main thread, always with success set to true.
 */
package feedback

import android.os.Handler
import android.os.Looper
import com.lorsatia.appsupport.feedback.FeedbackUseCase

class TokenCallback(
    private val uploadSession: FeedbackUseCase,
    private val onDone: (Boolean, List<String>) -> Unit
): (ArrayList<String>) -> Unit
{
    override fun invoke(tokens: ArrayList<String>) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(TokensDeliveryRunnable(onDone,true, tokens))
    }
}
