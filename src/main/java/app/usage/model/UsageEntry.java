/*
 * Usage record for one key of a stats entries map, holding a last-update string and mobile, Wi-Fi
 * and roaming counts mapped by Gson. Wi-Fi and roaming can only be reset to 0, while mobile usage
 * can be set to any value.
 */
package app.usage.model;

import com.google.gson.annotations.SerializedName;

public class UsageEntry {
    @SerializedName("last_update")
    private String mLastUpdate;

    @SerializedName("mobile_usage")
    private long mMobileUsage;

    @SerializedName("wifi_usage")
    private long mWifiUsage;

    @SerializedName("roaming_usage")
    private long mRoamingUsage;

    public String getLastUpdate() { return mLastUpdate; }
    public long getMobileUsage() { return mMobileUsage; }

    public void setMobileUsage(long usage) { mMobileUsage = usage; }

    public void clearRoamingUsage() { mRoamingUsage = 0; }

    public void clearWifiUsage() { mWifiUsage = 0; }

    @Override
    public String toString() {
        return "UsageEntry{" +
                "mLastUpdate='" + mLastUpdate + '\'' +
                ", mMobileUsage=" + mMobileUsage +
                ", mWifiUsage=" + mWifiUsage +
                ", mRoamingUsage=" + mRoamingUsage +
                '}';
    }
}
