package status

/**
 * A view that shows the status of a plan on a screen; screens without one return null.
 */
interface PlanStatusView
