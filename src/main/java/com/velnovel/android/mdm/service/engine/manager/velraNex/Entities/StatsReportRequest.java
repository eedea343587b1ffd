/*
 * Carries a usage report for Gson to serialize: the group, device and SIM it belongs to, plus a
 * map of UsageEntry objects written as a nested JSON object.
 */
package com.velnovel.android.mdm.service.engine.manager.velraNex.Entities;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class StatsReportRequest {

	public String getDeviceId() {
		return mDeviceId;
	}
	/**
	 * Returns the live map, so entries added through it are included when the request is later
	 * serialized.
	 */
	public Map<String, UsageEntry> getEntries() {
		return mEntries;
	}
	public String getGroupId() {
		return mGroupId;
	}
	public String getSimId() {
		return mSimId;
	}
	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}
	public void setEntries(Map<String, UsageEntry> entries) {
		this.mEntries = entries;
	}
	public void setGroupId(String groupId) {
		this.mGroupId = groupId;
	}
	public void setSimId(String simId) {
		this.mSimId = simId;
	}
	@Override
	public String toString() {
		return "StatsReportRequest{" +
				"mGroupId='" + mGroupId + '\'' +
				", mDeviceId='" + mDeviceId + '\'' +
				", mSimId='" + mSimId + '\'' +
				", mEntries=" + mEntries +
				'}';
	}
	@SerializedName("group_id")
	public String mGroupId;
	@SerializedName("device_id")
	public String mDeviceId;
	@SerializedName("sim_id")
	public String mSimId;
	/**
	 * Map keys become JSON object keys, and each value is written with UsageEntry's field names.
	 */
	@SerializedName("entries")
	public Map<String, UsageEntry> mEntries;
}
