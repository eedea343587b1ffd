package events;

/**
 * A listener registered with the data usage collector; the collector casts it to
 * {@link data.usage.PlanModeHandler}.
 */
public interface UsageEventListener {
}
