package listeners;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Set of listeners kept in the order they were added. A listener is held once: adding one that
 * {@link #areEqual} matches an entry already held does nothing.
 */
public class ListenerSet<T> implements Iterable<T> {

    private final ArrayList<T> items = new ArrayList<T>();

    /**
     * Listeners match by identity unless a subclass says otherwise.
     */
    public boolean areEqual(T t1, T t2) {
        return t1 == t2;
    }

    @SuppressWarnings("unchecked")
    private int indexOf(Object listener) {
        for (int i = 0; i < items.size(); i++) {
            if (areEqual(items.get(i), (T) listener)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean add(T listener) {
        if (listener == null || indexOf(listener) >= 0) {
            return false;
        }
        return items.add(listener);
    }

    public synchronized boolean remove(Object listener) {
        int index = indexOf(listener);
        if (index < 0) {
            return false;
        }
        items.remove(index);
        return true;
    }

    public final boolean register(T listener) {
        return add(listener);
    }

    public final boolean unregister(Object listener) {
        return remove(listener);
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized int size() {
        return items.size();
    }

    /**
     * Iterates over the listeners held when it is called, so a listener may add or remove
     * listeners while being called.
     */
    @Override
    public synchronized Iterator<T> iterator() {
        return new ArrayList<T>(items).iterator();
    }
}
