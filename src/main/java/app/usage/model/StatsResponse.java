/*
 * Usage statistics read by Gson: mobile, Wi-Fi and roaming totals, per-key UsageEntry records and
 * a last-modified value.
 */
package app.usage.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class StatsResponse {
    /**
     * The totals start at -1, so a key absent from the JSON stays distinguishable from a real
     * total of 0; isEmpty relies on this marker.
     */
    @SerializedName("total_mobile_usage")
    private long mTotalMobileUsage = -1;

    @SerializedName("total_wifi_usage")
    private long mTotalWifiUsage = -1;

    @SerializedName("total_roaming_usage")
    private long mTotalRoamingUsage = -1;

    @SerializedName("entries")
    private Map<String, UsageEntry> mEntries;

    @SerializedName("last_modified")
    private String mLastModified;

    public Map<String, UsageEntry> getEntries() { return mEntries; }
    public String getLastModified() { return mLastModified; }
    public boolean isEmpty() {
        // Empty only when every total is still -1 and both entries and last modified are null; one
        // present field, even a total of 0, makes it non-empty.
        if (mTotalMobileUsage == -1 &&
                mTotalWifiUsage == -1 &&
                mTotalRoamingUsage == -1 &&
                mEntries == null &&
                mLastModified == null) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "StatsResponse{" +
                "mTotalMobileUsage=" + mTotalMobileUsage +
                ", mTotalWifiUsage=" + mTotalWifiUsage +
                ", mTotalRoamingUsage=" + mTotalRoamingUsage +
                ", mEntries=" + mEntries +
                '}';
    }
}
