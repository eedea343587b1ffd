/*
 * Request body for group operations, combining group identity and credentials, the calling device,
 * plan settings, a PIN with an operation string, and per-device quotas. Callers fill only the
 * fields an operation needs through the setters. The getters cover just the id, password, PIN and
 * last-modified value. Both password fields are masked in toString, while the PIN is printed as
 * is.
 */
package app.usage.model;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;
import java.util.Map;

public class GroupRequest {
    @SerializedName("group_id")
    private String mGroupId;

    @SerializedName("admin_password")
    private String mAdminPassword;

    @SerializedName("user_display_name")
    private String mUserDisplayName;

    @SerializedName("device_id")
    private String mDeviceId;

    @SerializedName("sim_id")
    private String mSimId;

    @SerializedName("device_display_name")
    private String mDeviceDisplayName;

    @SerializedName("plan_config")
    private String mPlanConfig;

    @SerializedName("new_admin_password")
    private String mNewAdminPassword;

    @SerializedName("group_pin")
    private String mGroupPin;

    @SerializedName("pin_operation")
    private String mPinOperation;

    @SerializedName("last_modified")
    private String mLastModified;

    /**
     * A primitive, so it serializes as false when never set, whereas unset String fields are null
     * and Gson leaves them out by default.
     */
    @SerializedName("use_relative_quotas")
    private boolean mUseRelativeQuotas;

    /**
     * Stays null, and so out of the JSON, until setDeviceQuotas is called.
     */
    @SerializedName("device_quotas")
    private Map<String, Long> mDeviceQuotas;

    public String getAdminPassword() {
        return mAdminPassword;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getGroupPin() { return mGroupPin; }

    public String getLastModified() { return mLastModified; }

    public void setAdminPassword(String adminPassword) { mAdminPassword = adminPassword; }

    public void setDeviceDisplayName(String deviceDisplayName) {mDeviceDisplayName = deviceDisplayName;}

    public void setDeviceId(String deviceId) {mDeviceId = deviceId;}

    /**
     * Stores the caller's Hashtable itself, not a copy, so changes made to it before serialization
     * appear in the request.
     */
    public void setDeviceQuotas(Hashtable quotas) { mDeviceQuotas = quotas; }

    public void setGroupId(String groupId) {mGroupId = groupId;}

    public void setGroupPin(String groupPin) { mGroupPin = groupPin; }

    public void setLastModified(String lastModified) { mLastModified = lastModified; }

    public void setNewAdminPassword(String newAdminPassword) { mNewAdminPassword = newAdminPassword; }

    public void setPinOperation(String pinOperation) { mPinOperation = pinOperation; }

    public void setPlanConfig(String planConfig) { mPlanConfig = planConfig; }

    public void setSimId(String simId) {mSimId = simId;}

    public void setUseRelativeQuotas(boolean useRelativeQuotas) { mUseRelativeQuotas = useRelativeQuotas;}

    public void setUserDisplayName(String userDisplayName) { mUserDisplayName = userDisplayName;}

    @Override
    public String toString() {
        // Last modified, the relative-quota flag, the pin operation and the device quotas are not
        // printed.
        return "GroupRequest{" +
                "mGroupId='" + mGroupId + '\'' +
                ", mAdminPassword='" + (mAdminPassword == null ? null : "****") + '\'' +
                ", mUserDisplayName='" + mUserDisplayName + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mSimId='" + mSimId + '\'' +
                ", mDeviceDisplayName='" + mDeviceDisplayName + '\'' +
                ", mPlanConfig='" + mPlanConfig + '\'' +
                ", mNewAdminPassword='" + (mNewAdminPassword == null ? null : "****") + '\'' +
                ", mGroupPin='" + mGroupPin + '\'' +
                '}';
    }
}
