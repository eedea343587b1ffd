/*
 * Upload of usage entries for one device and SIM in a group, serialized by Gson; the entries map
 * is keyed by strings and holds UsageEntry values. It has setters but no getters.
 */
package app.usage.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class StatsReportRequest {
    @SerializedName("group_id")
    private String mGroupId;

    @SerializedName("device_id")
    private String mDeviceId;

    @SerializedName("sim_id")
    private String mSimId;

    @SerializedName("entries")
    private Map<String, UsageEntry> mEntries;

    public void setDeviceId(String deviceId) {

        mDeviceId = deviceId;
    }

    /**
     * Stores the caller's map itself, so changes to it before serialization end up in the request.
     */
    public void setEntries(HashMap<String, UsageEntry> entries) {

        mEntries = entries;
    }

    public void setGroupId(String groupId) {

        mGroupId = groupId;
    }

    public void setSimId(String simId) {

        mSimId = simId;
    }

    @Override
    public String toString() {
        return "StatsReportRequest{" +
                "mGroupId='" + mGroupId + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mSimId='" + mSimId + '\'' +
                ", mEntries=" + mEntries +
                '}';
    }
}
