/*
 * Holds shared static signals that broadcast receivers fire and any code can observe.
 * notifyChanged sets the changed flag before notifying, because Observable delivers nothing while
 * that flag is clear.
 */
package com.velnovel.android.mdm.client.common.events;

import java.util.Observable;

public final class ClientEvents {
	// SYSTEM TIME CHANGED
	public static final EventSignal systemTimeChanged = new EventSignal();

	// SYSTEM LOCALE CHANGED
	public static final EventSignal systemLocaleChanged = new EventSignal();

	public static final EventSignal extraEvent = new EventSignal();

	// EVENT SIGNAL
	// ->
	// NOTIFIES OBSERVERS
	public final static class EventSignal extends Observable { public final void notifyChanged() { this.setChanged(); this.notifyObservers(); } }
}
