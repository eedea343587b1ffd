package com.lorsatia.appsupport.feedback

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import feedback.FeedbackConfig
import feedback.ZendeskAttachment
import java.io.ByteArrayOutputStream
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

    val emailState = MutableLiveData<ValidationState>().apply { value = ValidationState.PENDING }
    val categoryState = MutableLiveData<ValidationState>().apply { value = ValidationState.PENDING }
    val descriptionState = MutableLiveData<ValidationState>().apply { value = ValidationState.PENDING }

    val submitStatus = feedbackUseCase.status
    val categories = feedbackUseCase.categories
    val pendingText = feedbackUseCase.placeholder

    /**
     * Zendesk and Support are process-wide singletons, so setup runs only while Support is
     * uninitialized. The anonymous identity is set before Support.init is handed the Zendesk
     * instance.
     */
    init {
        if (!feedbackUseCase.support.isInitialized()) {
            Zendesk.INSTANCE.init(
                feedbackUseCase.context,
                FeedbackConfig.appVersion,
                FeedbackConfig.osVersion,
                FeedbackConfig.deviceModel
            )
            Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
            Support.INSTANCE.init(Zendesk.INSTANCE)
        }
    }

    enum class ValidationState {
        PENDING, VALID, INVALID
    }

    fun readAttachment(uri: Uri): ZendeskAttachment {
        val resolver = context.contentResolver
        // The resolver may not know the MIME type, so a generic binary type is used instead.
        val type = resolver.getType(uri) ?: "application/octet"
        val cursor = resolver.query(uri, null, null, null, null)
        // A null cursor gives the name "unknown". Otherwise the first row's display name is read
        // and the cursor is closed.
        val name = if (cursor != null) {
            cursor.moveToFirst()
            cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)).also {
                cursor.close()
            }
        } else {
            "unknown"
        }
        val content = resolver.openInputStream(uri)?.let { input ->
            val buffer = ByteArrayOutputStream(max(DEFAULT_BUFFER_SIZE, input.available()))
            input.copyTo(buffer)
            buffer.toByteArray()
        } ?: byteArrayOf()
        return ZendeskAttachment(uri, name, type, content)
    }
}
