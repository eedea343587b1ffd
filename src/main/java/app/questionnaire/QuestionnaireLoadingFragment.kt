/*
 * Shows a loading message whose text and text appearance can be overridden by the host theme. As
 * on the other questionnaire screens, the binding is inflated first and styled afterwards. It
 * holds no view model and handles no input, so it only presents.
 */
package app.questionnaire

import android.content.res.TypedArray
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velnovel.android.mdm.R
import app.databinding.LoadingTextBinding

class QuestionnaireLoadingFragment : Fragment() {
    private lateinit var binding: LoadingTextBinding
    /**
     * Array order fixes the indices used below: 0 is the message string and 1 is its text
     * appearance.
     */
    private val attrs = intArrayOf(
        R.attr.as_dq_string_loading,
        R.attr.as_dq_textappearance_loading
    )
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LoadingTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The obtained TypedArray is released in the finally block, so an exception while applying
        // values does not leak it.
        val typed: TypedArray = requireContext().theme.obtainStyledAttributes(attrs)

        try {
            // Each index matches its attribute in attrs; unset attributes leave the layout defaults.
            for (i in attrs.indices) {
                when (i) {
                    0 -> {
                        val textId: Int = typed.getResourceId(i, 0)
                        // A resource id of 0 means the theme did not set the string, so the layout
                        // text is kept.
                        if(textId != 0) binding.textViewLoading.text = getString(textId)
                    }
                    1 -> {
                        val styleId: Int = typed.getResourceId(i, 0)
                        // A theme text appearance replaces the style properties the layout set on
                        // this view.
                        if (styleId != 0) binding.textViewLoading.setTextAppearance(styleId)
                    }
                }
            }

        } finally {
            typed.recycle()
        }
    }
}
