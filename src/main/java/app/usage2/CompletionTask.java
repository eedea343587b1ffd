/*
 * Bridges a response callback to a Kotlin coroutine: on completion it removes itself from the
 * locator's server listeners and then resumes the stored continuation with Unit, letting the
 * suspended caller continue.
 */
package app.usage2;

import app.context2.ServiceLocator;
import app.response.EmptyResponseCallback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CompletionTask extends EmptyResponseCallback {
	public final Continuation<Unit> completion;
	public final ServiceLocator store;

	public CompletionTask(ServiceLocator store, Continuation<Unit> completion) {
		this.store = store;
		this.completion = completion;
	}

	@Override
	public final void onComplete() {
		ServiceLocator i = this.store;
		// Unregistering happens before resuming, so the listener set no longer holds this task by
		// the time the caller runs on.
		i.serverListeners.unregister(this);

		Unit unit = Unit.INSTANCE;
		Continuation<Unit> callback = this.completion;
		callback.resumeWith(unit);
	}
}
