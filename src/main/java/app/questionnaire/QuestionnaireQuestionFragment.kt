package app.questionnaire

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.QuestionListBinding
import com.lorsatia.appsupport.questionnaire.model.Answer
import com.lorsatia.appsupport.questionnaire.model.Question
import viewmodel.QuestionnaireViewModel

/** One question (its id in the argument "questionId") with its answers, one or several to choose. */
class QuestionnaireQuestionFragment : Fragment() {
    private lateinit var binding: QuestionListBinding
    private val viewModel: QuestionnaireViewModel by activityViewModels()
    /** The answers chosen on this page; the next button shows once there is one. */
    private val chosen = MutableLiveData<List<Answer>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = QuestionListBinding.inflate(inflater, container, false)
        binding.answersBinding.nextButton.setOnClickListener {
            viewModel.drawQuestion(viewModel.navigator.position + 1)
        }
        binding.answersBinding.previousButton.setOnClickListener {
            viewModel.drawQuestion(viewModel.navigator.position - 1)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val questionId = requireArguments().getInt("questionId")
        val question = viewModel.questionnaire.value!!.data!!.questions.first { it.id == questionId }
        val multiple = question.type == Question.QuestionType.MULTISELECT
        // Coming back to a question shows the answers chosen before.
        chosen.value = question.answers.filter { it.text in viewModel.answers[questionId].orEmpty() }
        binding.questionBinding.setQuestion(question)
        binding.answersBinding.lifecycleOwner = viewLifecycleOwner
        binding.answersBinding.setQuestion(question)
        binding.answersBinding.setAnswers(chosen)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = question.answers.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                layoutInflater.inflate(
                    if (multiple) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_single_choice,
                    parent, false
                )
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val answer = question.answers[position]
                val row = holder.itemView as CheckedTextView
                row.text = answer.text
                row.isChecked = answer in chosen.value.orEmpty()
                row.setOnClickListener {
                    // A single choice replaces the one before; a multiple choice toggles this answer.
                    val now = if (multiple) question.answers.filter { (it == answer) != (it in chosen.value.orEmpty()) } else listOf(answer)
                    chosen.value = now
                    viewModel.answers[questionId] = now.map { it.text }
                    notifyDataSetChanged()
                }
            }
        }
    }
}
