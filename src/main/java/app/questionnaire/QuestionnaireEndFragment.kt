/*
 * Shows the questionnaire's closing screen, whose done button asks the activity-scoped view model
 * to end the questionnaire. onCreateView inflates the binding and wires the button. onViewCreated
 * then overrides the thanks text, button label, text appearance and image from theme attributes.
 * That order is needed because the binding must exist before it is styled.
 */
package app.questionnaire

import android.content.res.TypedArray
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.velnovel.android.mdm.R
import app.databinding.ThanksDialogBindingBase
import viewmodel.QuestionnaireViewModel

class QuestionnaireEndFragment : Fragment() {
    private lateinit var binding: ThanksDialogBindingBase
    /**
     * Position in this array is the index read back from the TypedArray, so reordering or
     * inserting entries means updating the when branches to match.
     */
    private val attrs = intArrayOf(
        R.attr.as_dq_string_thanks,
        R.attr.as_dq_string_done,
        R.attr.as_dq_textappearance_thanks,
        R.attr.as_dq_drawable_thanks
    )
    /**
     * Scoped to the hosting activity, so the done action reaches the same view model instance the
     * start screen uses.
     */
    private val viewModel: QuestionnaireViewModel by activityViewModels()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ThanksDialogBindingBase.inflate(inflater, container, false)
        binding.buttonDone.setOnClickListener {
            viewModel.endQuestionnaire()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resolves every entry of attrs against the current theme at once; the finally block
        // recycles the result even if a lookup throws.
        val typed: TypedArray = requireContext().theme.obtainStyledAttributes(attrs)

        try {
            // Each index matches its attribute in attrs; unset attributes leave the layout defaults.
            for (i in attrs.indices) {
                when (i) {
                    0 -> {
                        // getResourceId yields 0 when the theme leaves the attribute unset, so the
                        // layout's own text stays in place.
                        val textId: Int = typed.getResourceId(i, 0)
                        if(textId != 0) binding.textViewThanks.text = getString(textId)
                    }
                    1 -> {
                        val textId: Int = typed.getResourceId(i, 0)
                        if(textId != 0) binding.buttonDone.text = getString(textId)
                    }
                    2 -> {
                        val styleId: Int = typed.getResourceId(i, 0)
                        if(styleId != 0) binding.textViewThanks.setTextAppearance(styleId)
                    }
                    3 -> {
                        val drawableId: Int = typed.getResourceId(i, 0)
                        if (drawableId != 0) binding.thanksImage.setImageResource(drawableId)
                    }
                }
            }

        } finally {
            // Returns the array for reuse; it must not be read after this call.
            typed.recycle()
        }
    }
}
