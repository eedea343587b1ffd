/*
 * A coroutine context that carries an exception alongside a delegate context. Lookup, fold, key
 * removal and combination all pass straight to the delegate, so the exception never shows up as an
 * element.
 */
package app.flow;

import org.jetbrains.annotations.NotNull;

import wc.Function2;

import coroutine.CoroutineContext;

public final class FailedCoroutineContext implements CoroutineContext {
    public final CoroutineContext delegate;

    @NotNull
    public final Throwable exception;

    public FailedCoroutineContext(@NotNull CoroutineContext delegate, @NotNull Throwable exception) {
        this.exception = exception;
        this.delegate = delegate;
    }

    @Override
    public final <E extends CoroutineContext.Element> E get(@NotNull final CoroutineContext.Key<E> key) {
        return delegate.get(key);
    }

    @Override
    public final <R> R fold(final R initial, @NotNull final Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    @NotNull
    public final CoroutineContext minusKey(@NotNull final CoroutineContext.Key<?> key) {
        return delegate.minusKey(key);
    }

    @Override
    @NotNull
    public final CoroutineContext plus(@NotNull final CoroutineContext context) {
        // The result comes only from the delegate, so the combined context does not carry the
        // exception.
        return delegate.plus(context);
    }
}
