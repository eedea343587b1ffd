package plans;

/**
 * Source of the plan configurations of the current subscriber.
 */
public interface PlanConfigProvider {
}
