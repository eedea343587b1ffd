package app.hibernation2

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.concurrent.futures.ResolvableFuture
import androidx.core.content.pm.PackageManagerCompat
import androidx.core.os.UserManagerCompat
import androidx.work.DirectExecutor
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Reports whether unused-app hibernation applies to this app; true only when the status code is 5.
 */
class AppHibernationChecker(private val context: Context) : PackageManagerHelper {
    override suspend fun isAppHibernationEnabled(): Boolean {
        // Below API 31 the answer is always false.
        if (Build.VERSION.SDK_INT < 31) return false

        val future = ResolvableFuture.create<Int>()
        when {
            // Status codes: 0 while the user is locked or targetSdk is below R, 1 when
            // restrictions are unavailable, 2 when exempted, 4 or 5 otherwise.
            !UserManagerCompat.isUserUnlocked(context) -> future.set(0)
            !PackageManagerCompat.areUnusedAppRestrictionsAvailable(context.packageManager) -> future.set(1)
            else -> {
                val appInfo = context.getApplicationInfo()
                when {
                    appInfo.targetSdkVersion < Build.VERSION_CODES.R -> future.set(0)
                    // On S and later, 5 only when this app itself targets S or higher.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                        if (context.packageManager.isAutoRevokeWhitelisted()) future.set(2)
                        else future.set(if (appInfo.targetSdkVersion >= Build.VERSION_CODES.S) 5 else 4)
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.R ->
                        if (context.packageManager.isAutoRevokeWhitelisted()) future.set(2)
                        else future.set(4)
                    else -> {
                        val connection = e0.g_2(context)
                        future.addListener(v.a_2(1, connection), Executors.newSingleThreadExecutor())
                        // A connection may be bound once; a second attempt throws.
                        if (!connection.d) {
                            connection.d = true
                            connection.b = future
                            context.bindService(
                                Intent("android.support.unusedapprestrictions.action.CustomUnusedAppRestrictionsBackportService")
                                    .setPackage(PackageManagerCompat.getPermissionRevocationVerifierApp(context.packageManager)),
                                connection,
                                Context.BIND_AUTO_CREATE
                            )
                        } else throw IllegalStateException("Each UnusedAppRestrictionsBackportServiceConnection can only be bound once.")
                    }
                }
            }
        }
        // A future set above is read at once; ExecutionException is unwrapped to its cause.
        val statusLocal = if (future.isDone) {
            try {
                future.get()
            } catch (e: ExecutionException) {
                throw e.cause ?: e
            }
        } else {
            // Otherwise suspend until the future completes; DirectExecutor resumes on the
            // completing thread.
            suspendCancellableCoroutine<Int?> { cont ->
                future.addListener(FutureCallbackRunnable(cont, future), DirectExecutor.INSTANCE)
                // Cancelling the caller also cancels the future.
                cont.invokeOnCancellation(CancelOnFailure(future))
            }
        }
        return statusLocal == 5
    }

    class FutureCallbackRunnable(private val cont: CancellableContinuation<Int?>, private val future: ListenableFuture<Int>) : Runnable {
        override fun run() {
            try {
                cont.resume(future.get())
            } catch (e: Throwable) {
                // A cancelled future cancels the continuation; any other failure resumes it with
                // the unwrapped cause.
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
            // false: a running computation is not interrupted.
            future.cancel(false)
        }
    }
}
