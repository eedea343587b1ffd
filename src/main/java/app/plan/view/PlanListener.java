package app.plan.view;

/**
 * Host of the My Plans list that receives clicks on plan cards; PlanListAdapter casts it to the
 * hosting fragment.
 */
public interface PlanListener {
}
