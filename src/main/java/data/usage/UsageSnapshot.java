/*
 * Serializable record pairing a usage result with its timestamp, enabled flag, count, network name
 * and subscriber id.
 */
package data.usage;

import java.io.Serializable;

public final class UsageSnapshot implements Serializable   {
    public long timestamp;
    public boolean enabled;
    public int count;
    public UsageResult usage;

    public String networkName;
    public String subscriberId;
}
