/*
 * Declares adding a listener with an executor and helper, and dispatching one message.
 */
package messaging.api;

import com.google.firebase.messaging.n;

import java.util.concurrent.Executor;

public interface MessageSource {
	void addListener(Executor ex, DatabaseHelper helper);

	void dispatchMessage(n msg);
}
