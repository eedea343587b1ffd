/*
 * Asks for usage stats for a group, device or SIM between two boundary values. All of these are
 * held as strings and mapped to JSON by Gson. No field is required or checked here, and a boundary
 * that is never set stays null.
 */
package com.velnovel.android.mdm.service.engine.manager.velraNex.Entities;

import com.google.gson.annotations.SerializedName;

public class StatsRequest {

	public String getDeviceId() {
		return mDeviceId;
	}
	public String getGroupId() {
		return mGroupId;
	}
	public String getLastModified() {
		return mLastModified;
	}
	public String getLowerBoundary() {
		return mLowerBoundary;
	}
	public String getSimId() {
		return mSimId;
	}
	public String getUpperBoundary() {
		return mUpperBoundary;
	}
	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}
	public void setGroupId(String groupId) {
		this.mGroupId = groupId;
	}
	public void setLastModified(String lastModified) {
		this.mLastModified = lastModified;
	}
	public void setLowerBoundary(String lowerBoundary) {
		this.mLowerBoundary = lowerBoundary;
	}
	public void setSimId(String simId) {
		this.mSimId = simId;
	}
	public void setUpperBoundary(String upperBoundary) {
		this.mUpperBoundary = upperBoundary;
	}
	@Override
	public String toString() {
		// Leaves out mLastModified, so two requests that differ only in that value print the same.
		return "StatsRequest{" +
				"mGroupId='" + mGroupId + '\'' +
				", mDeviceId='" + mDeviceId + '\'' +
				", mSimId='" + mSimId + '\'' +
				", mLowerBoundary='" + mLowerBoundary + '\'' +
				", mUpperBoundary='" + mUpperBoundary + '\'' +
				'}';
	}
	@SerializedName("group_id")
	public String mGroupId;
	@SerializedName("device_id")
	public String mDeviceId;
	@SerializedName("sim_id")
	public String mSimId;
	/**
	 * Both boundaries are plain strings; this class fixes neither their format nor whether the
	 * range includes its ends.
	 */
	@SerializedName("lower_boundary")
	public String mLowerBoundary;
	@SerializedName("upper_boundary")
	public String mUpperBoundary;
	@SerializedName("last_modified")
	public String mLastModified;
}
