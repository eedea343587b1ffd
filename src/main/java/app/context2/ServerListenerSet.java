package app.context2;

import listeners.ListenerSet;

import plans.ServerActionListener;

public final class ServerListenerSet extends ListenerSet<ServerActionListener> {

	@Override
	public final boolean areEqual(ServerActionListener t1, ServerActionListener t2) {
		// Listeners match by equals, not identity; t1 must be non-null.
		return t1.equals(t2);
	}
}
