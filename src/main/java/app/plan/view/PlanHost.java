package app.plan.view;

/**
 * Marks the activity that hosts the plans screen; fragments keep it and cast it to the activity.
 */
public interface PlanHost {
}
