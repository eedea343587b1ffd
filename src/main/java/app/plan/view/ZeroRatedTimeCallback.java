package app.plan.view;

/**
 * Marks the fragment that owns the zero-rated time slots; the adapter and dialogs cast it back to it.
 */
public interface ZeroRatedTimeCallback {
}
