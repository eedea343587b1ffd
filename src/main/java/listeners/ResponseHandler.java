package listeners;

/**
 * Base type of the listeners an engine component keeps in its ListenerSet; each component casts
 * them to its own listener interface before calling them.
 */
public interface ResponseHandler {
}
