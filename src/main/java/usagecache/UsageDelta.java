package usagecache;

/**
 * Bytes added by one saved data usage: when, to which plan config, how much and whether it was
 * zero rated.
 */
public final class UsageDelta {
    public final long timestamp;
    public final int planConfigId;
    public final long amount;
    public final boolean isZeroRated;

    public UsageDelta(long timestamp, int planConfigId, long amount, boolean isZeroRated) {
        this.timestamp = timestamp;
        this.planConfigId = planConfigId;
        this.amount = amount;
        this.isZeroRated = isZeroRated;
    }
}
