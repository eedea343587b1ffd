/*
 * Request body identifying a device within a group, serialized by Gson with the field names mapped
 * to snake_case JSON keys by the SerializedName annotations. Fields are set one by one. Only some
 * fields have getters, so a display name or user id set here is visible only in the JSON and in
 * toString.
 */
package app.usage.model;

import com.google.gson.annotations.SerializedName;

public class DeviceRequest {
    @SerializedName("group_id")
    private String mGroupId;

    @SerializedName("user_id")
    private String mUserId;

    @SerializedName("admin_password")
    private String mAdminPassword;

    @SerializedName("device_id")
    private String mDeviceId;

    @SerializedName("sim_id")
    private String mSimId;

    @SerializedName("device_display_name")
    private String mDeviceDisplayName;

    public String getAdminPassword() { return mAdminPassword; }
    public String getDeviceId() { return mDeviceId; }
    public String getGroupId() { return mGroupId; }
    public String getSimId() { return mSimId; }
    public void setAdminPassword(String password) { mAdminPassword = password; }
    public void setDeviceDisplayName(String name) { mDeviceDisplayName = name; }
    public void setDeviceId(String id) { mDeviceId = id; }
    public void setGroupId(String id) { mGroupId = id; }
    public void setSimId(String id) { mSimId = id; }
    public void setUserId(String id) { mUserId = id; }

    @Override
    public String toString() {
        // The admin password prints as **** when set and as null when absent, so the string can go
        // to logs without the password text.
        return "DeviceRequest{" +
                "mGroupId='" + mGroupId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mAdminPassword='" + (mAdminPassword == null ? null : "****") + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mSimId='" + mSimId + '\'' +
                ", mDeviceDisplayName='" + mDeviceDisplayName + '\'' +
                '}';
    }
}
