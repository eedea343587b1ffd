package app.plan.view;

/**
 * Marks the activity that hosts the about screen; the fragment keeps it and casts it to the activity.
 */
public interface AboutHost {
}
