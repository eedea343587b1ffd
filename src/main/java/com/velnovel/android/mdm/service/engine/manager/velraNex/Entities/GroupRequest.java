/*
 * Models a group-level request that Gson writes as JSON, gathering in one object the fields for
 * group, user, device, plan and PIN operations. A caller sets only the fields its operation needs
 * and leaves the rest null or false. The admin password and its replacement travel side by side,
 * and toString masks both.
 */
package com.velnovel.android.mdm.service.engine.manager.velraNex.Entities;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GroupRequest {
	public String getAdminPassword() {
		return mAdminPassword;
	}
	public String getDeviceDisplayName() {
		return mDeviceDisplayName;
	}
	public String getDeviceId() {
		return mDeviceId;
	}
	/**
	 * Returns the map itself, not a copy, so changes made through it show up when the request is
	 * later serialized.
	 */
	public Map<String, Long> getDeviceQuotas() {
		return mDeviceQuotas;
	}
	public String getGroupId() {
		return mGroupId;
	}
	public String getGroupPin() {
		return mGroupPin;
	}
	public String getLastModified() {
		return mLastModified;
	}
	public String getNewAdminPassword() {
		return mNewAdminPassword;
	}
	public String getPinOperation() {
		return mPinOperation;
	}
	public String getPlanConfig() {
		return mPlanConfig;
	}
	public String getSimId() {
		return mSimId;
	}
	/**
	 * Defaults to false, and because it is a primitive Gson always writes it, even when it was
	 * never set.
	 */
	public boolean getUseRelativeQuotas() {
		return mUseRelativeQuotas;
	}
	public String getUserDisplayName() {
		return mUserDisplayName;
	}
	public void setAdminPassword(String adminPassword) {
		this.mAdminPassword = adminPassword;
	}
	public void setDeviceDisplayName(String deviceDisplayName) {
		this.mDeviceDisplayName = deviceDisplayName;
	}
	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}
	/**
	 * Keeps the caller's map by reference, so later changes to that map still reach the JSON.
	 */
	public void setDeviceQuotas(Map<String, Long> deviceQuotas) {
		this.mDeviceQuotas = deviceQuotas;
	}
	public void setGroupId(String groupId) {
		this.mGroupId = groupId;
	}
	public void setGroupPin(String groupPin) {
		this.mGroupPin = groupPin;
	}
	public void setLastModified(String lastModified) { this.mLastModified = lastModified; }
	public void setNewAdminPassword(String newAdminPassword) {
		this.mNewAdminPassword = newAdminPassword;
	}
	public void setPinOperation(String pinOperation) {
		this.mPinOperation = pinOperation;
	}
	public void setPlanConfig(String planConfig) {
		this.mPlanConfig = planConfig;
	}
	public void setSimId(String simId) {
		this.mSimId = simId;
	}
	public void setUseRelativeQuotas(boolean useRelativeQuotas) {
		this.mUseRelativeQuotas = useRelativeQuotas;
	}
	public void setUserDisplayName(String userDisplayName) {
		this.mUserDisplayName = userDisplayName;
	}
	@Override
	public String toString() {
		// Masks both passwords the same way; for example, a set admin password and an unset new
		// one print as '****' and 'null'. The quota map, the relative-quota flag, the PIN
		// operation and the last-modified value are not printed.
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
	@SerializedName("group_id")
	public String mGroupId;
	@SerializedName("admin_password")
	public String mAdminPassword;
	@SerializedName("user_display_name")
	public String mUserDisplayName;
	@SerializedName("device_id")
	public String mDeviceId;
	@SerializedName("sim_id")
	public String mSimId;
	@SerializedName("device_display_name")
	public String mDeviceDisplayName;
	/**
	 * Written as a JSON object whose keys are the map's string keys and whose values are numbers.
	 */
	@SerializedName("device_quotas")
	public Map<String, Long> mDeviceQuotas;
	@SerializedName("plan_config")
	public String mPlanConfig;
	@SerializedName("use_relative_quotas")
	public boolean mUseRelativeQuotas;
	@SerializedName("new_admin_password")
	public String mNewAdminPassword;
	@SerializedName("group_pin")
	public String mGroupPin;
	@SerializedName("pin_operation")
	public String mPinOperation;
	@SerializedName("last_modified")
	public String mLastModified;
}
