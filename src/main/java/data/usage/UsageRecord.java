/*
 * Serializable traffic entry for one network type, epoch day, uid, set and tag, carrying received
 * and sent byte counts. key() joins these five identity fields with '|' so that a map can merge
 * entries that share them. toString() renders every field except networkType as labelled,
 * comma-joined pairs.
 */
package data.usage;

import util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class UsageRecord implements Serializable {
    public String networkType;
    public int daysSinceEpoch;
    public String interfaceType;
    public int uid;
    public int tag;
    public int set;

    public long rxBytes;
    public long txBytes;

    public UsageRecord() {
    }

    @Override
    public final String toString() {
        List<String> outs = new ArrayList<String>();
        outs.add(String.format(Locale.CANADA, "mInterfaceType [%s]", interfaceType));
        outs.add(String.format(Locale.CANADA, "mDaysSinceEpoch [%d]", daysSinceEpoch));
        outs.add(String.format(Locale.CANADA, "mTag [%d]", tag));
        outs.add(String.format(Locale.CANADA, "mUid[%d]", uid));
        outs.add(String.format(Locale.CANADA, "mSet [%d]", set));
        outs.add(String.format(Locale.CANADA, "mRxBytes [%d]", rxBytes));
        outs.add(String.format(Locale.CANADA, "mTxBytes [%d]", txBytes));
        return StringUtils.join(outs, ",");
    }

    public UsageRecord(int daysSinceEpoch) {
        this.daysSinceEpoch = daysSinceEpoch;
    }

    /**
     * Example: Wifi, day 19000, uid 10123, set -1 and tag -1 give the key
     * "Wifi|19000|10123|-1|-1|".
     */
    public final String key() {
        return String.format(Locale.CANADA, "%s|%d|%d|%d|%d|", networkType, daysSinceEpoch, uid, set, tag);
    }
}
