package app.plan.view;

/**
 * Marks the fragment that holds the usage summary; the stats fragment keeps it and casts it back.
 */
public interface UsageSummaryState {
}
