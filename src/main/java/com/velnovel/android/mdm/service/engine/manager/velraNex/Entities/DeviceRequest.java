/*
 * Carries a device-level request as a mutable bean that Gson maps to and from JSON, using the
 * snake_case key in each field's @SerializedName. The fields are public, so callers may set them
 * directly or through the setters. Nothing is validated, and a field left unset stays null.
 */
package com.velnovel.android.mdm.service.engine.manager.velraNex.Entities;

import com.google.gson.annotations.SerializedName;

public class DeviceRequest {
	public String getAdminPassword() {
		return mAdminPassword;
	}
	public String getDeviceDisplayName() {
		return mDeviceDisplayName;
	}
	public String getDeviceId() {
		return mDeviceId;
	}
	public String getGroupId() {
		return mGroupId;
	}
	public String getSimId() {
		return mSimId;
	}
	public String getUserId() {
		return mUserId;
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
	public void setGroupId(String groupId) {
		this.mGroupId = groupId;
	}
	public void setSimId(String simId) {
		this.mSimId = simId;
	}
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	@Override
	public String toString() {
		// Masks the admin password: a set value prints as '****' and an unset one as 'null', so
		// this output shows whether a password was given without showing it.
		return "DeviceRequest{" +
				"mGroupId='" + mGroupId + '\'' +
				", mUserId='" + mUserId + '\'' +
				", mAdminPassword='" + (mAdminPassword == null ? null : "****") + '\'' +
				", mDeviceId='" + mDeviceId + '\'' +
				", mSimId='" + mSimId + '\'' +
				", mDeviceDisplayName='" + mDeviceDisplayName + '\'' +
				'}';
	}
	/**
	 * The annotation alone fixes the JSON key, so a Java field can be renamed without changing the
	 * wire format, but editing the annotation changes it.
	 */
	@SerializedName("group_id")
	public String mGroupId;
	@SerializedName("user_id")
	public String mUserId;
	@SerializedName("admin_password")
	public String mAdminPassword;
	@SerializedName("device_id")
	public String mDeviceId;
	@SerializedName("sim_id")
	public String mSimId;
	@SerializedName("device_display_name")
	public String mDeviceDisplayName;
}
