package consent

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener

/**
 * Fragment result listener that runs the given action whenever a result arrives for its key.
 * The type is kept for the callers that tell listeners apart by it.
 */
class ContinueClickListener(val type: Int, private val action: () -> Unit) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        action()
    }
}
