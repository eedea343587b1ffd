/*
 * Carries a user-level request for Gson: the group and user IDs, a display name and the admin
 * password.
 */
package com.velnovel.android.mdm.service.engine.manager.velraNex.Entities;

import com.google.gson.annotations.SerializedName;

public class UserRequest {
	public String getAdminPassword() {
		return mAdminPassword;
	}
	public String getGroupId() {
		return mGroupId;
	}
	public String getUserDisplayName() {
		return mUserDisplayName;
	}
	public String getUserId() {
		return mUserId;
	}
	public void setAdminPassword(String adminPassword) {
		this.mAdminPassword = adminPassword;
	}
	public void setGroupId(String groupId) {
		this.mGroupId = groupId;
	}
	public void setUserDisplayName(String userDisplayName) {
		this.mUserDisplayName = userDisplayName;
	}
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	@Override
	public String toString() {
		// Prints the admin password as '****' when it is set and as 'null' when it is not, so this
		// output never contains the password itself.
		return "UserRequest{" +
				"mGroupId='" + mGroupId + '\'' +
				", mUserId='" + mUserId + '\'' +
				", mUserDisplayName='" + mUserDisplayName + '\'' +
				", mAdminPassword='" + (mAdminPassword == null ? null : "****") + '\'' +
				'}';
	}
	@SerializedName("group_id")
	public String mGroupId;
	@SerializedName("user_id")
	public String mUserId;
	@SerializedName("user_display_name")
	public String mUserDisplayName;
	/**
	 * Held as a plain String and serialized as given; only toString masks it.
	 */
	@SerializedName("admin_password")
	public String mAdminPassword;
}
