package app.config;

/**
 * Receives the outcome of a consent update written to the persistent-store provider.
 */
public interface ConsentCallback {
}
