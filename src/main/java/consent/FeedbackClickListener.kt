/*
 * Dispatches a click to one of seven actions picked by the constructor's type, casting the stored
 * object to the receiver that action needs. The feedback branch does most of the work. It
 * validates email, category and description and writes a state for each. It then marks the
 * repository as working, optionally adds an exported debug file as an attachment, and either
 * uploads the attachments on a background thread or submits straight to the repository. The other
 * branches post a privacy-policy sheet, continue reconsent, return an OK sheet result, advance
 * questionnaire progress, hide a search view, or open the hibernation screen.
 */
package consent

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.lorsatia.appsupport.feedback.FeedbackActivity
import com.lorsatia.appsupport.feedback.FeedbackRepository
import com.lorsatia.appsupport.feedback.FeedbackSubmitter
import com.lorsatia.appsupport.feedback.FeedbackViewModel.ValidationState
import com.google.android.material.search.SearchView
import com.velnovel.android.mdm.client.common.activity.hibernation.HibernationActivity
import debuglog.DebugAttachmentProvider
import feedback.FeedbackAttachment
import feedback.FeedbackConfig
import feedback.UploadFailureHandler
import feedback.UploadSuccessHandler
import feedback.UploadTask
import app.hibernation.HibernationOptimisedFragment
import app.questionnaire.QuestionnaireStartFragment
import app.dataplan.ui.HibernationSettingsFragment
import app.status.StatusCode
import status.toBundle
import util.Event
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.regex.Pattern
import kotlin.concurrent.thread

internal class FeedbackClickListener(
    private val type: Int,
    private val fragment: Any
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                (fragment as PolicyFragment).viewModel.sheetSubject.value =
                    Event(PolicyViewModel.PolicyEvent.WebSubject(LegalDocument.PrivacyPolicy))
            }

            1 -> {
                (fragment as ConsentHost).continueReconsent()
            }

            2 -> {
                val activity = fragment as FeedbackActivity
                val viewModel = activity.viewModel
                // A null email becomes an empty string, which the pattern rejects.
                val emailString = viewModel.email.value ?: ""
                val emailMatcher = Pattern.compile(
                    "^[^\\(\\)\\.+\\-=*@!#$%^& ][\\._A-Za-z0-9-\\+]*(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
                    Pattern.CASE_INSENSITIVE
                )
                val isEmailValid = emailMatcher.matcher(emailString).matches()
                // All three states are written before any decision, so every invalid field is
                // marked in one pass rather than only the first.
                viewModel.emailState.value =
                    if (isEmailValid) ValidationState.VALID else ValidationState.INVALID
                val category = viewModel.category.value
                // A null or empty category is invalid, but one made only of spaces counts as
                // valid, because only emptiness is checked.
                val isCategoryValid = category != null && category.isNotEmpty()
                viewModel.categoryState.value =
                    if (isCategoryValid) ValidationState.VALID else ValidationState.INVALID
                val description = viewModel.description.value
                val isDescriptionValid = description != null && description.isNotEmpty()
                viewModel.descriptionState.value =
                    if (isDescriptionValid) ValidationState.VALID else ValidationState.INVALID
                // Submission happens only when all three fields are valid; otherwise only the
                // states change.
                if (isEmailValid && isCategoryValid && isDescriptionValid) {
                    val submitModel = activity.viewModel
                    val email = submitModel.email.value ?: ""
                    val categoryText = submitModel.category.value ?: ""
                    val descriptionText = submitModel.description.value ?: ""
                    val screenshots = submitModel.screenshots.value ?: ArrayList()
                    val repository = submitModel.repository
                    // The status is set to WORKING before the debug file is read or anything is
                    // sent.
                    repository.status.value = FeedbackRepository.Status.WORKING

                    // Attach the exported debug file when a provider is configured
                    val debugFileProvider = FeedbackConfig.debugFileProvider
                    val debugAttachments: Collection<FeedbackAttachment>
                    if (debugFileProvider != null) {
                        val provider = debugFileProvider as DebugAttachmentProvider
                        val list = ArrayList<FeedbackAttachment>()
                        debugAttachments = list
                        val debugLog = provider.debugLog
                        val filePath = debugLog.filePath
                        val context = debugLog.context
                        val file = File(filePath)
                        // The buffer is sized from the file length taken before opening, so a
                        // missing file gives an empty buffer and then FileNotFoundException.
                        val bytes = ByteArray(file.length().toInt())
                        try {
                            val stream = FileInputStream(file)
                            stream.use { it.read(bytes) }
                            val uri = Uri.parse(file.toURI().toString())
                            val name = file.name
                            list.add(FeedbackAttachment(uri, name, "application/zip", bytes))
                        } catch (e: FileNotFoundException) {
                            Toast.makeText(context, "Debug file not found", Toast.LENGTH_LONG).show()
                        } catch (e: IOException) {
                            Toast.makeText(context, "Failed to read debug file", Toast.LENGTH_LONG).show()
                        }
                        // The file is removed after the attempt, whether or not it was read.
                        if (file.exists()) {
                            file.delete()
                        }
                    } else {
                        debugAttachments = emptyList()
                    }
                    // The debug attachment, if any, joins the screenshots, so it is uploaded along
                    // with them.
                    screenshots.addAll(debugAttachments)

                    // With at least one attachment, the upload runs with handlers that share the
                    // repository and submitter. With none, for example no screenshots and no
                    // provider, the text goes straight to repository.submit with an empty list.
                    if (!screenshots.isEmpty()) {
                        val submitter = FeedbackSubmitter(repository, email, categoryText, descriptionText)
                        val uploadTask = UploadTask(FeedbackConfig.uploadToken, screenshots)
                        uploadTask.onSuccess = UploadSuccessHandler(repository, submitter)
                        uploadTask.onFailure = UploadFailureHandler(repository, submitter)
                        uploadTask.pendingUploads.clear()
                        // The upload is started on a new thread, so onClick returns without
                        // waiting for it.
                        thread { uploadTask.upload() }
                    } else {
                        repository.submit(email, categoryText, descriptionText, ArrayList())
                    }
                }
            }

            3 -> {
                (fragment as HibernationOptimisedFragment)
                    .setFragmentResult("hibernation_permission_sheet", StatusCode.OK.toBundle())
            }

            4 -> {
                val progress = (fragment as QuestionnaireStartFragment).viewModel.progress
                // The count is raised first, so update() sees the new value.
                progress.count++
                progress.update()
            }

            5 -> {
                (fragment as SearchView).hide()
            }

            else -> {
                val settingsFragment: Fragment = fragment as HibernationSettingsFragment
                val context: Context = settingsFragment.requireActivity()
                // Opens the hibernation activity with both the survey and new-user flags set to
                // false.
                val intent = Intent(context, HibernationActivity::class.java)
                intent.putExtra("SHOULD_SHOW_SURVEY", false)
                intent.putExtra("IS_NEW_USER", false)
                context.startActivity(intent)
            }
        }
    }
}
