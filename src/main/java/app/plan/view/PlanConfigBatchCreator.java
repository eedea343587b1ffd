package app.plan.view;

/**
 * Receives navigation clicks from the drawer list; DrawerAdapter casts it to NavigationDrawer.
 */
public interface PlanConfigBatchCreator {
}
