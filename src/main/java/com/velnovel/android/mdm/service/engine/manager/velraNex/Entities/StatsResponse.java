/*
 * Holds the usage totals and per-key UsageEntry details decoded from a stats reply. A -1 in any
 * total marks a key that was absent, which lets isEmpty spot a reply that carried nothing.
 */
package com.velnovel.android.mdm.service.engine.manager.velraNex.Entities;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class StatsResponse {
	public Map<String, UsageEntry> getEntries() {
		return mEntries;
	}
	public String getLastModified() {
		return mLastModified;
	}
	public long getTotalMobileUsage() {
		return mTotalMobileUsage;
	}
	public long getTotalRoamingUsage() {
		return mTotalRoamingUsage;
	}
	public long getTotalWifiUsage() {
		return mTotalWifiUsage;
	}
	/**
	 * Needs all five fields at their initial values; for example, a reply with only
	 * total_wifi_usage set to 0 is not empty, since 0 differs from -1.
	 */
	public boolean isEmpty() {
		return mTotalMobileUsage == -1 && mTotalWifiUsage == -1 &&
				mTotalRoamingUsage == -1 && mEntries == null && mLastModified == null;
	}
	public void setEntries(Map<String, UsageEntry> entries) {
		this.mEntries = entries;
	}
	public void setLastModified(String lastModified) {
		this.mLastModified = lastModified;
	}
	public void setTotalMobileUsage(long totalMobileUsage) {
		this.mTotalMobileUsage = totalMobileUsage;
	}
	public void setTotalRoamingUsage(long totalRoamingUsage) {
		this.mTotalRoamingUsage = totalRoamingUsage;
	}
	public void setTotalWifiUsage(long totalWifiUsage) {
		this.mTotalWifiUsage = totalWifiUsage;
	}
	@Override
	public String toString() {
		// The last-modified value is not printed.
		return "StatsResponse{" +
				"mTotalMobileUsage=" + mTotalMobileUsage +
				", mTotalWifiUsage=" + mTotalWifiUsage +
				", mTotalRoamingUsage=" + mTotalRoamingUsage +
				", mEntries=" + mEntries +
				'}';
	}
	@SerializedName("total_mobile_usage")
	public long mTotalMobileUsage = -1;
	@SerializedName("total_wifi_usage")
	public long mTotalWifiUsage = -1;
	@SerializedName("total_roaming_usage")
	public long mTotalRoamingUsage = -1;
	@SerializedName("entries")
	public Map<String, UsageEntry> mEntries;
	@SerializedName("last_modified")
	public String mLastModified;
}
