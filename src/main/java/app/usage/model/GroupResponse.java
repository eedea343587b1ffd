/*
 * Group state read by Gson from the server: id, PIN and its expiry, admin password, a
 * password-validity flag, plan configuration as a string, the quota mode, its users with their
 * devices, and a last-modified marker. isEmpty lets callers tell a response with no group data
 * from a populated one.
 */
package app.usage.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupResponse {
    @SerializedName("group_id")
    private String mGroupId;

    @SerializedName("group_pin")
    private String mGroupPin;

    @SerializedName("pin_expiration_timestamp")
    private String mPinExpirationTimestamp;

    @SerializedName("admin_password")
    private String mAdminPassword;

    @SerializedName("is_password_valid")
    private boolean mIsPasswordValid;

    @SerializedName("plan_config")
    private String mPlanConfig;

    @SerializedName("use_relative_quotas")
    private boolean mUseRelativeQuotas;

    @SerializedName("users")
    private List<UserResponse> mUsers;

    @SerializedName("last_modified")
    private String mLastModified;

    /* Getters */
    public String getAdminPassword() {
        return mAdminPassword;
    }
    public String getGroupId() { return mGroupId; }
    public String getGroupPin() { return mGroupPin; }
    public boolean isPasswordValid() { return mIsPasswordValid; }
    public String getLastModified() { return mLastModified; }
    public String getPinExpirationTimestamp() { return mPinExpirationTimestamp; }
    public String getPlanConfig() { return mPlanConfig; }
    public boolean isUseRelativeQuotas() { return mUseRelativeQuotas; }
    public List<UserResponse> getUsers() { return mUsers; }

    /* Return true if this object is considered empty (not initialized). */
    public boolean isEmpty() {
        // The two booleans are not checked, so a body carrying only is_password_valid or
        // use_relative_quotas still counts as empty; any single non-null string or users list
        // makes it non-empty.
        if (mGroupId == null &&
                mGroupPin == null &&
                mPinExpirationTimestamp == null &&
                mAdminPassword == null &&
                mPlanConfig == null &&
                mUsers == null &&
                mLastModified == null) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        // The admin password is masked, and use_relative_quotas is printed inside quotes, unlike
        // the other boolean.
        return "GroupResponse{" +
                "mGroupId='" + mGroupId + '\'' +
                ", mGroupPin='" + mGroupPin + '\'' +
                ", mPinExpirationTimestamp='" + mPinExpirationTimestamp + '\'' +
                ", mAdminPassword='" + (mAdminPassword == null ? null : "****") + '\'' +
                ", mIsPasswordValid=" + mIsPasswordValid +
                ", mPlanConfig='" + mPlanConfig + '\'' +
                ", mUseRelativeQuotas='" + mUseRelativeQuotas + '\'' +
                ", mUsers=" + mUsers +
                ", mLastModified='" + mLastModified + '\'' +
                '}';
    }
}
