package app.plan.view;

/**
 * Marks the activity that hosts the usage views; fragments keep it and cast it to the activity.
 */
public interface UsageViewHost {
}
