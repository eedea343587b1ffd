/*
 * Shows the questionnaire's welcome screen and routes its two buttons to the activity-scoped view
 * model. Start asks the view model to draw the question after the last one drawn, and skip asks it
 * to skip the questionnaire. After the binding is inflated, theme attributes can replace the
 * welcome text, both button labels, the text appearance and the image. Any attribute the theme
 * leaves unset keeps the value from the layout.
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
import app.databinding.WelcomeBinding
import viewmodel.QuestionnaireViewModel

class QuestionnaireStartFragment : Fragment() {
    private lateinit var binding: WelcomeBinding
    /**
     * Indices 0–4 in the when block below follow this exact order, so any change here must be
     * mirrored there.
     */
    private val attrs = intArrayOf(
        R.attr.as_dq_string_welcome,
        R.attr.as_dq_string_start_survey,
        R.attr.as_dq_string_skip_survey,
        R.attr.as_dq_textappearance_welcome,
        R.attr.as_dq_drawable_welcome
    )
    /**
     * Shared with the activity, so the end screen and this one act on the same questionnaire
     * state.
     */
    private val viewModel: QuestionnaireViewModel by activityViewModels()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = WelcomeBinding.inflate(inflater, container, false)
        binding.buttonStart.setOnClickListener {
            // Asks for the question whose id follows lastDrawnQuestionId; for example, with
            // lastDrawnQuestionId at 4, question 5 is drawn.
            viewModel.drawQuestion(viewModel.lastDrawnQuestionId + 1)
        }
        binding.buttonSkip.setOnClickListener {
            viewModel.skipQuestionnaire()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads all five attributes from the theme in one call; the array is recycled in finally
        // whatever happens.
        val typed: TypedArray = requireContext().theme.obtainStyledAttributes(attrs)

        try {
            // Each index matches its attribute in attrs; unset attributes leave the layout defaults.
            for (i in attrs.indices) {
                when (i) {
                    0 -> {
                        val textId: Int = typed.getResourceId(i, 0)
                        // A resource id of 0 means the theme leaves this string unset, so the
                        // welcome text from the layout stays.
                        if(textId != 0) binding.textViewWelcome.text = getString(textId)
                    }
                    1 -> {
                        val textId: Int = typed.getResourceId(i, 0)
                        if(textId != 0) binding.buttonStart.text = getString(textId)
                    }
                    2 -> {
                        val textId: Int = typed.getResourceId(i, 0)
                        if(textId != 0) binding.buttonSkip.text = getString(textId)
                    }
                    3 -> {
                        val styleId: Int = typed.getResourceId(i, 0)
                        // The style is applied after any text override and affects only the
                        // welcome text view.
                        if(styleId != 0) binding.textViewWelcome.setTextAppearance(styleId)
                    }
                    4 -> {
                        val drawableId: Int = typed.getResourceId(i, 0)
                        if (drawableId != 0) binding.welcomeImage.setImageResource(drawableId)
                    }
                }
            }

        } finally {
            // Releases the TypedArray after the loop; it must not be accessed afterwards.
            typed.recycle()
        }


    }
}
