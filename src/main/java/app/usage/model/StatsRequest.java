/*
 * Query for usage statistics of a group, serialized by Gson, bounded by lower and upper boundary
 * strings and carrying a last-modified value. Nothing in this class sets the device and SIM
 * fields, so they stay null, and Gson omits null fields by default.
 */
package app.usage.model;

import com.google.gson.annotations.SerializedName;

public class StatsRequest {
    @SerializedName("group_id")
    private String mGroupId;

    @SerializedName("device_id")
    private String mDeviceId;

    @SerializedName("sim_id")
    private String mSimId;

    /**
     * Boundaries are plain strings; this class leaves their format to the caller and the server.
     */
    @SerializedName("lower_boundary")
    private String mLowerBoundary;

    @SerializedName("upper_boundary")
    private String mUpperBoundary;

    @SerializedName("last_modified")
    private String mLastModified;

    public String getGroupId() { return mGroupId; }
    public String getLastModified() { return mLastModified; }
    public String getLowerBoundary() { return mLowerBoundary; }
    public String getUpperBoundary() { return mUpperBoundary; }
    public void setGroupId(String groupId) { mGroupId = groupId; }
    public void setLastModified(String lastModified) { mLastModified = lastModified; }
    public void setLowerBoundary(String lowerBoundary) { mLowerBoundary = lowerBoundary; }
    public void setUpperBoundary(String upperBoundary) { mUpperBoundary = upperBoundary; }

    @Override
    public String toString() {
        // Last modified is not printed.
        return "StatsRequest{" +
                "mGroupId='" + mGroupId + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mSimId='" + mSimId + '\'' +
                ", mLowerBoundary='" + mLowerBoundary + '\'' +
                ", mUpperBoundary='" + mUpperBoundary + '\'' +
                '}';
    }
}
