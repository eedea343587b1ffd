/*
 * Request body naming a user display name within a group, serialized by Gson. Only the group id
 * and display name can be set, so the user id and admin password fields stay null here and Gson
 * omits them. If the password were ever set, toString would show it as ****.
 */
package app.usage.model;

import com.google.gson.annotations.SerializedName;

public class UserRequest {
    @SerializedName("group_id")
    private String mGroupId;

    @SerializedName("user_id")
    private String mUserId;

    @SerializedName("user_display_name")
    private String mUserDisplayName;

    @SerializedName("admin_password")
    private String mAdminPassword;

    public void setGroupId(String groupId) { mGroupId = groupId; }
    public void setUserDisplayName(String userDisplayName) { mUserDisplayName = userDisplayName;}

    @Override
    public String toString() {
        return "UserRequest{" +
                "mGroupId='" + mGroupId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mUserDisplayName='" + mUserDisplayName + '\'' +
                ", mAdminPassword='" + (mAdminPassword == null ? null : "****") + '\'' +
                '}';
    }
}
