@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Creates an unstarted coroutine that runs this suspending block on [receiver] and reports to
 * [completion]. Compiled suspending lambdas create their own continuation; any other block is
 * wrapped so that it runs when the returned continuation is first resumed.
 */
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // Compiled suspending lambdas extend BaseContinuationImpl; create returns a fresh instance
    // bound to receiver and completion, leaving the lambda itself reusable.
    return if (this is BaseContinuationImpl)
        (this as BaseContinuationImpl).create(receiver, completion)
    else {
        // An empty context takes the restricted continuation, which carries no interceptor; any
        // other context is kept so intercepted() can dispatch.
        val context = completion.context
        // Wrapping the rest of suspending lambda into continuation
        val unconfined: Continuation<Unit> = if (context === EmptyCoroutineContext) UnconfinedCoroutine(
            receiver,
            completion,
            block = this
        ) else ContextCoroutine(
            completion,
            context,
            block = this,
            receiver
        )
        unconfined
    }
}

/**
 * Intercept continuation with [ContinuationInterceptor].
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this
