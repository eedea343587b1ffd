package app.tasks;

/**
 * Work that can be told to stop: long reads check isCancelled() between rows.
 */
public interface Cancellable {
    boolean isCancelled();
}
