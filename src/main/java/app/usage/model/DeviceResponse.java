/*
 * Device entry read by Gson, as found in the devices map of UserResponse, carrying a display name,
 * a quota and a last-update string.
 */
package app.usage.model;

import com.google.gson.annotations.SerializedName;

public class DeviceResponse {
    @SerializedName("device_display_name")
    private String mDeviceDisplayName;

    /**
     * Gson runs the implicit no-arg constructor, so -1 remains when the JSON has no device_quota
     * key, telling an absent quota apart from a quota of 0.
     */
    @SerializedName("device_quota")
    private long mDeviceQuota = -1;

    @SerializedName("last_update")
    private String mLastUpdate;

    public String getDeviceDisplayName() { return mDeviceDisplayName; }
    public long getDeviceQuota() { return mDeviceQuota; }
    public String getLastUpdate() { return mLastUpdate; }

    @Override
    public String toString() {
        return "DeviceResponse{" +
                "mDeviceDisplayName='" + mDeviceDisplayName + '\'' +
                ", mDeviceQuota=" + mDeviceQuota +
                ", mLastUpdate='" + mLastUpdate + '\'' +
                '}';
    }
}
