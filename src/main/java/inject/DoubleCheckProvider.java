/*
 * Provider whose get() delegates to a volatile inner provider, and which lets handlers wait for
 * it. While the inner provider is the UNINITIALIZED sentinel, addListener chains new handlers into
 * a CompositeHandler under the object lock; otherwise it calls the handler at once with the
 * current provider.
 */
package inject;

import androidx.annotation.NonNull;

import com.caverock.androidsvg.f_2;

import provider.Deferred;
import provider.Provider;

public final class DoubleCheckProvider<T> implements Provider<T>, Deferred<T> {
	public static final f_2 DEFAULT_CAPACITY = new f_2(4);
	public static final EmptyProvider UNINITIALIZED = new EmptyProvider(1);
	public Deferred.Handler<T> listener;
	public volatile Provider<T> provider;

	public DoubleCheckProvider(f_2 listener, Provider<T> provider) {
		this.listener = listener;
		this.provider = provider;
	}

	public final void addListener(@NonNull Deferred.Handler<T> listener) {
		Provider<T> rawProvider = this.provider;
		Provider<T> listenerProvider;
		// The fast path reads the volatile field without locking.
		if (rawProvider != UNINITIALIZED) {
			listener.handle(rawProvider);
		} else {
			boolean needNotify = false;
			// The field is read again under the lock, so the choice between chaining and calling
			// now uses the latest value.
			synchronized(this) {
				listenerProvider = this.provider;
				if (listenerProvider == UNINITIALIZED) {
					Deferred.Handler<T> oldListener = this.listener;
					this.listener = new CompositeHandler(oldListener, listener);
				} else {
					needNotify = true;
				}
			}

			// The handler is called outside the lock, so it never runs while the monitor is held.
			if (needNotify) {
				listener.handle(listenerProvider);
			}
		}
	}

	@Override
	public final T get() {
		return this.provider.get();
	}
}
