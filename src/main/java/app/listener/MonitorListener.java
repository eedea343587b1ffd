package app.listener;

/**
 * A listener registered with a monitor; each monitor casts it to its own listener type.
 */
public interface MonitorListener {
}
