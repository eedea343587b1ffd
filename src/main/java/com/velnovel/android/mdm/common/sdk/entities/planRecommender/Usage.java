/*
 * Base model for priced usage types: a numeric limit, overage and roaming prices, zero-rated time
 * slots and a rollover cost, each mapped from a JSON key by Gson. Telephony extends it, and Voice
 * and Text print these fields in their own toString, since this class defines none.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class Usage {

    /**
     * Has no initializer, so it is 0 when the JSON omits "limit".
     */
    @SerializedName(value = "limit")
    protected long mLimit;

    @SerializedName(value = "overage_cost")
    protected UsageBucket mOverageCost;

    @SerializedName(value = "plan_covered_roaming")
    protected List<String> mPlanCoveredRoaming;

    /**
     * Per-country roaming entries; mRoamingDefaultCost below is a separate bucket kept beside
     * them.
     */
    @SerializedName(value = "roaming")
    protected List<Roaming> mRoaming;

    @SerializedName(value = "roaming_default_cost")
    protected UsageBucket mRoamingDefaultCost;

    @SerializedName(value = "zero_rated_time_slots")
    protected List<ZeroRatedTime> mZeroRatedTimeSlots;

    /**
     * The only field here with a non-zero start; -1 stays unless the JSON or setRollOverCost
     * supplies another value.
     */
    @SerializedName(value = "roll_over_cost")
    protected float mRollOverCost = -1;

    public long getLimit() {
        return mLimit;
    }

    public void setLimit(long mLimit) {
        this.mLimit = mLimit;
    }

    public UsageBucket getOverageCost() {
        return mOverageCost;
    }

    public void setOverageCost(UsageBucket mOverageCost) {
        this.mOverageCost = mOverageCost;
    }

    public List<String> getPlanCoveredRoaming() {
        return mPlanCoveredRoaming;
    }

    public void setPlanCoveredRoaming(List<String> mPlanCoveredRoaming) {
        this.mPlanCoveredRoaming = mPlanCoveredRoaming;
    }

    public List<Roaming> getRoaming() {
        return mRoaming;
    }

    public void setRoaming(List<Roaming> mRoaming) {
        this.mRoaming = mRoaming;
    }

    public UsageBucket getRoamingDefaultCost() {
        return mRoamingDefaultCost;
    }

    public void setRoamingDefaultCost(UsageBucket mRoamingDefaultCost) {
        this.mRoamingDefaultCost = mRoamingDefaultCost;
    }

    /**
     * Getters return and setters store the list references themselves, with no copy.
     */
    public List<ZeroRatedTime> getZeroRatedTimeSlots() {
        return mZeroRatedTimeSlots;
    }

    public void setZeroRatedTimeSlots(List<ZeroRatedTime> mZeroRatedTimeSlots) {
        this.mZeroRatedTimeSlots = mZeroRatedTimeSlots;
    }

    public float getRollOverCost() {
        return mRollOverCost;
    }

    public void setRollOverCost(float mRollOverCost) {
        this.mRollOverCost = mRollOverCost;
    }

}
