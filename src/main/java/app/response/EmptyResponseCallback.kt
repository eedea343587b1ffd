package app.response

import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum
import plans.ServerActionListener

/**
 * Every callback but onComplete is final and empty, so subclasses inherit a listener that ignores
 * all other events.
 */
abstract class EmptyResponseCallback : ServerActionListener {
    final override fun onServerResponse(responseCode: ServerResponseCodeEnum) {}
    final override fun onServerError(responseCode: ServerResponseCodeEnum) {}
    final override fun onStart() {}
    final override fun onCancel() {}
    final override fun onProgress(progress: Int) {}
    final override fun onRetry() {}
}
