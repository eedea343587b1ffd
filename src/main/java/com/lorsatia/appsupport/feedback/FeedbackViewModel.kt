/*
 * Holds the feedback form's state for the screen: LiveData for the email, category and description
 * text, one ValidationState per field, and the attachments read from content URIs. submit
 * validates the fields, then either sends the ticket straight through FeedbackUseCase or first
 * uploads the attachments on a background thread and submits with the returned tokens via
 * SubmitFeedbackLambda. Progress is shared, since submitStatus is the same LiveData as the use
 * case's status.
 */
package com.lorsatia.appsupport.feedback

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import feedback.AttachmentUploader
import feedback.FeedbackConfig
import feedback.ResultPoster
import feedback.TokenCallback
import feedback.UploadTask
import feedback.ZendeskAttachment
import java.io.ByteArrayOutputStream
import java.util.regex.Pattern
import kotlin.concurrent.thread
import kotlin.math.max
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support

class FeedbackViewModel(
    private val context: Context,
    private val feedbackUseCase: FeedbackUseCase
) : ViewModel() {

    val attachments = MutableLiveData<ArrayList<ZendeskAttachment>>().apply { value = arrayListOf() }

    val email = MutableLiveData<String>().apply { value = "" }
    val category = MutableLiveData<String>().apply { value = "" }
    val description = MutableLiveData<String>().apply { value = "" }

    /**
     * Each state stays PENDING until the first submit, which sets all three to VALID or INVALID.
     */
    val emailState = MutableLiveData<ValidationState>().apply { value = ValidationState.PENDING }
    val categoryState = MutableLiveData<ValidationState>().apply { value = ValidationState.PENDING }
    val descriptionState = MutableLiveData<ValidationState>().apply { value = ValidationState.PENDING }

    val submitStatus = feedbackUseCase.status
    val categories = feedbackUseCase.categories
    val pendingText = feedbackUseCase.placeholder

    /**
     * Zendesk and Support are set up only when Support is not yet initialized; otherwise a new
     * view model reuses that setup and its current identity.
     */
    init {
        if (!feedbackUseCase.support.isInitialized()) {
            Zendesk.INSTANCE.init(
                feedbackUseCase.context,
                FeedbackConfig.zendeskUrl,
                FeedbackConfig.zendeskAppId,
                FeedbackConfig.zendeskOAuthId
            )
            Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
            Support.INSTANCE.init(Zendesk.INSTANCE)
        }
    }

    /**
     * Checks all three fields, so every invalid field is flagged at once, and submits only when
     * all pass. Screenshots are uploaded first on a worker thread; their tokens go with the
     * request.
     */
    fun submit() {
        val emailString = email.value ?: ""
        val isEmailValid = EMAIL_PATTERN.matcher(emailString).matches()
        emailState.value = if (isEmailValid) ValidationState.VALID else ValidationState.INVALID
        val categoryText = category.value ?: ""
        // Only emptiness is checked, so a category or description of a single space passes.
        val isCategoryValid = categoryText.isNotEmpty()
        categoryState.value = if (isCategoryValid) ValidationState.VALID else ValidationState.INVALID
        val descriptionText = description.value ?: ""
        val isDescriptionValid = descriptionText.isNotEmpty()
        descriptionState.value = if (isDescriptionValid) ValidationState.VALID else ValidationState.INVALID
        if (isEmailValid && isCategoryValid && isDescriptionValid) {
            // WORKING is set before any upload starts, so observers see it while tokens are still
            // pending.
            feedbackUseCase.status.value = FeedbackUseCase.SubmitStatus.WORKING
            val screenshots = attachments.value ?: ArrayList()
            if (screenshots.isNotEmpty()) {
                val uploader = AttachmentUploader(FeedbackConfig.zendeskUrl, screenshots)
                // Both upload callbacks wrap the same SubmitFeedbackLambda; the category text
                // travels as its subject and ends up in the subject tag.
                val onTokens = SubmitFeedbackLambda(feedbackUseCase, emailString, categoryText, descriptionText)
                uploader.onSuccess = TokenCallback(feedbackUseCase, onTokens)
                uploader.onFailure = ResultPoster(feedbackUseCase, onTokens)
                thread { UploadTask(uploader).invoke() }
            } else {
                feedbackUseCase.submit(emailString, categoryText, descriptionText, ArrayList())
            }
        }
    }

    enum class ValidationState {
        PENDING, VALID, INVALID
    }

    companion object {
        private val EMAIL_PATTERN: Pattern = Pattern.compile(
            "^[^\\(\\)\\.+\\-=*@!#$%^& ][\\._A-Za-z0-9-\\+]*(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
            Pattern.CASE_INSENSITIVE
        )
    }

    /**
     * Reads a content URI fully into memory as an attachment: the MIME type falls back to
     * application/octet, the name to "unknown" when the query returns no cursor, and the content
     * to an empty array when no stream opens.
     */
    fun readAttachment(uri: Uri): ZendeskAttachment {
        val resolver = context.contentResolver
        val type = resolver.getType(uri) ?: "application/octet"
        val cursor = resolver.query(uri, null, null, null, null)
        val name = if (cursor != null) {
            cursor.moveToFirst()
            cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)).also {
                cursor.close()
            }
        } else {
            "unknown"
        }
        val content = resolver.openInputStream(uri)?.use { input ->
            val buffer = ByteArrayOutputStream(max(DEFAULT_BUFFER_SIZE, input.available()))
            input.copyTo(buffer)
            buffer.toByteArray()
        } ?: byteArrayOf()
        return ZendeskAttachment(uri, name, type, content)
    }
}
