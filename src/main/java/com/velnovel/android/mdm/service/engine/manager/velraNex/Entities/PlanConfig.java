/*
 * Describes a usage plan as a Gson-mapped bean. It holds an interface type, a usage limit with an
 * adjustment and the date that adjustment applies, and a period given by an interval type, an
 * interval count, a recurring flag and a start date. The numeric fields are primitives, so a
 * missing key reads as 0 or false rather than null, and an unset limit cannot be told apart from a
 * limit of zero.
 */
package com.velnovel.android.mdm.service.engine.manager.velraNex.Entities;

import com.google.gson.annotations.SerializedName;

public class PlanConfig {
	@Override
	public String toString() {
		// Prints every field, and none are masked.
		return "PlanConfig{" +
				"mInterfaceType='" + mInterfaceType + '\'' +
				", mUsageLimit=" + mUsageLimit +
				", mUsageLimitAdjustment=" + mUsageLimitAdjustment +
				", mUsageLimitAdjustmentDate='" + mUsageLimitAdjustmentDate + '\'' +
				", mIntervalType='" + mIntervalType + '\'' +
				", mIntervalCount=" + mIntervalCount +
				", mIsRecurring=" + mIsRecurring +
				", mStartDate='" + mStartDate + '\'' +
				'}';
	}

	public String getInterfaceType() {
		return mInterfaceType;
	}
	public int getIntervalCount() {
		return mIntervalCount;
	}
	public String getIntervalType() {
		return mIntervalType;
	}
	public boolean getIsRecurring() {
		return mIsRecurring;
	}
	public String getStartDate() {
		return mStartDate;
	}
	public long getUsageLimit() {
		return mUsageLimit;
	}
	public long getUsageLimitAdjustment() {
		return mUsageLimitAdjustment;
	}
	public String getUsageLimitAdjustmentDate() {
		return mUsageLimitAdjustmentDate;
	}
	public void setInterfaceType(String interfaceType) {
		this.mInterfaceType = interfaceType;
	}
	public void setIntervalCount(int intervalCount) {
		this.mIntervalCount = intervalCount;
	}
	public void setIntervalType(String intervalType) {
		this.mIntervalType = intervalType;
	}
	public void setIsRecurring(boolean isRecurring) {
		this.mIsRecurring = isRecurring;
	}
	public void setStartDate(String startDate) {
		this.mStartDate = startDate;
	}
	public void setUsageLimit(long usageLimit) {
		this.mUsageLimit = usageLimit;
	}
	public void setUsageLimitAdjustment(long usageLimitAdjustment) {
		this.mUsageLimitAdjustment = usageLimitAdjustment;
	}
	public void setUsageLimitAdjustmentDate(String usageLimitAdjustmentDate) {
		this.mUsageLimitAdjustmentDate = usageLimitAdjustmentDate;
	}
	/**
	 * A free string; no set of allowed values is checked here.
	 */
	@SerializedName("interface_type")
	public String mInterfaceType;
	@SerializedName("usage_limit")
	public long mUsageLimit;
	/**
	 * Stored as given, with no range enforced here, so the adjustment may be positive, negative or
	 * zero.
	 */
	@SerializedName("usage_limit_adjustment")
	public long mUsageLimitAdjustment;
	@SerializedName("usage_limit_adjustment_date")
	public String mUsageLimitAdjustmentDate;
	@SerializedName("interval_type")
	public String mIntervalType;
	/**
	 * An int, unlike the long limits, and read together with mIntervalType, which is likewise an
	 * unchecked string.
	 */
	@SerializedName("interval_count")
	public int mIntervalCount;
	@SerializedName("is_recurring")
	public boolean mIsRecurring;
	@SerializedName("start_date")
	public String mStartDate;
}
