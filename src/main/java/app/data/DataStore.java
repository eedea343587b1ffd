package app.data;

/**
 * The tracking engine's persistent store (its tb.db database).
 */
public interface DataStore {
}
