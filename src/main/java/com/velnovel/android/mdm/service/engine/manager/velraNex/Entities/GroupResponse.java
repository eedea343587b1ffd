/*
 * Holds a group reply decoded by Gson. It carries the group's PIN and PIN expiry, the plan, a
 * password-validity flag, a relative-quota flag, and the users, which Gson decodes as nested
 * UserResponse objects. isEmpty reports whether any of the reference fields arrived.
 */
package com.velnovel.android.mdm.service.engine.manager.velraNex.Entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupResponse {
	public String getAdminPassword() {
		return mAdminPassword;
	}
	public String getGroupId() {
		return mGroupId;
	}
	public String getGroupPin() {
		return mGroupPin;
	}
	public boolean getIsPasswordValid() {
		return mIsPasswordValid;
	}
	public String getLastModified() {
		return mLastModified;
	}
	public String getPinExpirationTimestamp() {
		return mPinExpirationTimestamp;
	}
	public String getPlanConfig() {
		return mPlanConfig;
	}
	public boolean getUseRelativeQuotas() {
		return mUseRelativeQuotas;
	}
	/**
	 * Returns the decoded list itself; it is null when the reply had no users key.
	 */
	public List<UserResponse> getUsers() {
		return mUsers;
	}
	/**
	 * Tests only the seven reference fields. The two booleans are not consulted, because a missing
	 * key and an explicit false both leave them false, so a reply holding only is_password_valid
	 * set to true still counts as empty.
	 */
	public boolean isEmpty() {
		return mGroupId == null && mGroupPin == null && mPinExpirationTimestamp == null &&
				mAdminPassword == null && mPlanConfig == null && mUsers == null && mLastModified == null;
	}
	public void setAdminPassword(String adminPassword) {
		this.mAdminPassword = adminPassword;
	}
	public void setGroupId(String groupId) {
		this.mGroupId = groupId;
	}
	public void setGroupPin(String groupPin) {
		this.mGroupPin = groupPin;
	}
	public void setIsPasswordValid(boolean isPasswordValid) { this.mIsPasswordValid = isPasswordValid; }
	public void setLastModified(String lastModified) {
		this.mLastModified = lastModified;
	}
	public void setPinExpirationTimestamp(String pinExpirationTimestamp) {
		this.mPinExpirationTimestamp = pinExpirationTimestamp;
	}
	public void setPlanConfig(String planConfig) {
		this.mPlanConfig = planConfig;
	}
	public void setUseRelativeQuotas(boolean useRelativeQuotas) {
		this.mUseRelativeQuotas = useRelativeQuotas;
	}
	public void setUsers(List<UserResponse> users) {
		this.mUsers = users;
	}
	@Override
	public String toString() {
		// Unlike the request types, this prints the relative-quota flag inside quotes, and it
		// prints each user through that user's own toString via the list.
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
	@SerializedName("group_id")
	public String mGroupId;
	@SerializedName("group_pin")
	public String mGroupPin;
	@SerializedName("pin_expiration_timestamp")
	public String mPinExpirationTimestamp;
	@SerializedName("admin_password")
	public String mAdminPassword;
	@SerializedName("is_password_valid")
	public boolean mIsPasswordValid;
	@SerializedName("plan_config")
	public String mPlanConfig;
	@SerializedName("use_relative_quotas")
	public boolean mUseRelativeQuotas;
	/**
	 * Gson fills this with UserResponse objects, using that class's own field mappings.
	 */
	@SerializedName("users")
	public List<UserResponse> mUsers;
	@SerializedName("last_modified")
	public String mLastModified;
}
