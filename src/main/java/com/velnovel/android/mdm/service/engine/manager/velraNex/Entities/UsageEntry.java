/*
 * Pairs a last-update string with mobile, Wi-Fi and roaming usage counts; it is the value type in
 * the entry maps of StatsReportRequest and StatsResponse.
 */
package com.velnovel.android.mdm.service.engine.manager.velraNex.Entities;

import com.google.gson.annotations.SerializedName;

public class UsageEntry {
	public String getLastUpdate() {
		return mLastUpdate;
	}
	public long getMobileUsage() {
		return mMobileUsage;
	}
	public long getRoamingUsage() {
		return mRoamingUsage;
	}
	public long getWifiUsage() {
		return mWifiUsage;
	}
	public void setLastUpdate(String lastUpdate) {
		this.mLastUpdate = lastUpdate;
	}
	public void setMobileUsage(long mobileUsage) {
		this.mMobileUsage = mobileUsage;
	}
	public void setRoamingUsage(long roamingUsage) {
		this.mRoamingUsage = roamingUsage;
	}
	public void setWifiUsage(long wifiUsage) {
		this.mWifiUsage = wifiUsage;
	}
	@Override
	public String toString() {
		return "UsageEntry{" +
				"mLastUpdate='" + mLastUpdate + '\'' +
				", mMobileUsage=" + mMobileUsage +
				", mWifiUsage=" + mWifiUsage +
				", mRoamingUsage=" + mRoamingUsage +
				'}';
	}
	@SerializedName("last_update")
	public String mLastUpdate;
	/**
	 * Primitive longs default to 0, so a missing key reads as zero usage; there is no -1 marker
	 * here as there is in StatsResponse.
	 */
	@SerializedName("mobile_usage")
	public long mMobileUsage;
	@SerializedName("wifi_usage")
	public long mWifiUsage;
	@SerializedName("roaming_usage")
	public long mRoamingUsage;
}
