/*
 * Serializable holder of an epoch-day value and a map of UsageRecord entries keyed by
 * UsageRecord.key(). The map starts empty.
 */
package data.usage;

import java.io.Serializable;
import java.util.HashMap;

public final class UsageResult implements Serializable   {
    public final int daysSinceEpoch;
    public final HashMap<String, UsageRecord> records;

    public UsageResult(int daysSinceEpoch)  {
        this.daysSinceEpoch = daysSinceEpoch;
        this.records = new HashMap<String, UsageRecord>();
    }
}
