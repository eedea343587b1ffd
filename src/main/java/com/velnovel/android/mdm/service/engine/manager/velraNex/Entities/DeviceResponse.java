/*
 * Holds a device reply decoded by Gson; isEmpty tells a reply that carried none of its three keys
 * from one that did.
 */
package com.velnovel.android.mdm.service.engine.manager.velraNex.Entities;

import com.google.gson.annotations.SerializedName;

public class DeviceResponse {

	public String getDeviceDisplayName() {
		return mDeviceDisplayName;
	}
	public long getDeviceQuota() {
		return mDeviceQuota;
	}
	public String getLastUpdate() { return mLastUpdate; }
	/**
	 * True only when all three fields keep their initial values; a quota of 0, or any display
	 * name, makes it false.
	 */
	public boolean isEmpty() {
		return mDeviceDisplayName == null && mDeviceQuota == -1 && mLastUpdate == null;
	}
	public void setDeviceDisplayName(String deviceDisplayName) {
		this.mDeviceDisplayName = deviceDisplayName;
	}
	public void setDeviceQuota(long deviceQuota) {
		this.mDeviceQuota = deviceQuota;
	}
	public void setLastUpdate(String lastUpdate) { this.mLastUpdate = lastUpdate; }
	@Override
	public String toString() {
		return "DeviceResponse{" +
				"mDeviceDisplayName='" + mDeviceDisplayName + '\'' +
				", mDeviceQuota=" + mDeviceQuota +
				", mLastUpdate='" + mLastUpdate + '\'' +
				'}';
	}
	@SerializedName("device_display_name")
	public String mDeviceDisplayName;
	/**
	 * -1 marks a quota that never arrived: Gson runs the no-argument constructor, so this
	 * initializer survives when the key is missing.
	 */
	@SerializedName("device_quota")
	public long mDeviceQuota = -1;
	@SerializedName("last_update")
	public String mLastUpdate;
}
