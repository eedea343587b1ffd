package consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import com.velnovel.android.mdm.R
import util.Event

/**
 * Review screen of the consent flow: asks the user to review the privacy choices and, on the
 * button, tells the host to move on (CONSENT_REVIEW result).
 */
class WifiPreferenceHolder : Fragment() {
    val viewModel: ScreenViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_consent_review, container, false)
        root.findViewById<Button>(R.id.review_button)!!.setOnClickListener {
            viewModel.mutableScreen.value = Event(Unit)
        }
        viewModel.mutableScreen.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let {
                setFragmentResult("com.lorsatia.appsupport.consent.CONSENT_REVIEW", Bundle())
            }
        }
        return root
    }
}
