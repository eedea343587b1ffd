/*
 * Reports whether hibernation applies to this app, and builds the intent for the screen where the
 * user turns it off. isAppHibernationEnabled writes a status code into a ResolvableFuture, then
 * reads it directly if the future is done, or otherwise suspends until a listener resumes it.
 * FutureCallbackRunnable delivers either the value or the failure to the coroutine, and
 * CancelOnFailure cancels the future when the coroutine is cancelled.
 */
package app.hibernation2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.concurrent.futures.ResolvableFuture
import androidx.core.os.UserManagerCompat
import androidx.work.DirectExecutor
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class AppHibernationChecker(override val context: Context) : PackageManagerHelper {
    /**
     * The system screen where the user turns off permission removal for this app: the app
     * details on S and later, the auto-revoke screen on R.
     */
    override fun createHibernationSettingsIntent(): Intent {
        val packageUri = Uri.fromParts("package", context.packageName, null)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
        } else {
            Intent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, packageUri)
        }
    }

    override suspend fun isAppHibernationEnabled(): Boolean {
        // Below S (31) this always returns false, so every later branch runs on S or later.
        if (Build.VERSION.SDK_INT < 31) return false

        val future = ResolvableFuture.create<Int>()
        when {
            !UserManagerCompat.isUserUnlocked(context) -> future.set(0)
            // Restrictions exist from R on; the backport service for older versions is never
            // asked, since those return early above.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> future.set(1)
            else -> {
                val appInfo = context.getApplicationInfo()
                when {
                    // A target below R yields 0 whatever the device version is.
                    appInfo.targetSdkVersion < Build.VERSION_CODES.R -> future.set(0)
                    // Example: on S, an app with targetSdkVersion 30 that is not whitelisted gets
                    // 4, so the result is false. With target 31 it gets 5, so the result is true.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                        if (context.packageManager.isAutoRevokeWhitelisted()) future.set(2)
                        else future.set(if (appInfo.targetSdkVersion >= Build.VERSION_CODES.S) 5 else 4)
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.R ->
                        if (context.packageManager.isAutoRevokeWhitelisted()) future.set(2)
                        else future.set(4)
                    else -> future.set(1)
                }
            }
        }
        // A done future is read without suspending, and an ExecutionException is rethrown as its
        // cause.
        val status = if (future.isDone) {
            try {
                future.get()
            } catch (e: ExecutionException) {
                throw e.cause ?: e
            }
        } else {
            suspendCancellableCoroutine<Int?> { cont ->
                future.addListener(FutureCallbackRunnable(cont, future), DirectExecutor.INSTANCE)
                cont.invokeOnCancellation(CancelOnFailure(future))
            }
        }
        return status == 5
    }

    class FutureCallbackRunnable(private val cont: CancellableContinuation<Int?>, private val future: ListenableFuture<Int>) : Runnable {
        override fun run() {
            try {
                cont.resume(future.get())
            } catch (e: Throwable) {
                // The cause is unwrapped so the caller sees the original failure. A
                // CancellationException cancels the continuation instead of resuming it.
                val cause = e.cause ?: e
                when (e) {
                    is CancellationException -> cont.cancel(cause)
                    else -> cont.resumeWithException(cause)
                }
            }
        }
    }

    class CancelOnFailure(private val future: ListenableFuture<Int>) : Lambda<Unit>(1), (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {
            // Runs when the coroutine is cancelled. Passing false means a computation already
            // running is not interrupted.
            future.cancel(false)
        }
    }
}
