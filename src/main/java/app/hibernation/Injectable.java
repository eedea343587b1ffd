package app.hibernation;

/**
 * A fragment component entry with nothing to inject.
 */
public interface Injectable {
    void inject();
}
