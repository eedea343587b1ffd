/*
 * Adds call and message pricing on top of Usage: free numbers, a free incoming cost and
 * long-distance lists with a default bucket, and both Voice and Text extend it. Being abstract, it
 * is filled by Gson only through a concrete subclass, whose implicit constructor runs these field
 * initializers first.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class Telephony extends Usage {

    @SerializedName(value = "free_numbers")
    protected int mFreeNumbers = 0;

    /**
     * Starts at -1, and mFreeNumbers at 0; Gson replaces a field only when its key appears in the
     * JSON, so absent keys keep these values.
     */
    @SerializedName(value = "free_incoming_cost")
    protected float mFreeIncomingCost = -1;

    @SerializedName(value = "plan_covered_long_distance")
    protected List<String> mPlanCoveredLongDistance;

    @SerializedName(value = "long_distance")
    protected List<LongDistance> mLongDistance;

    @SerializedName(value = "long_distance_default_cost")
    protected UsageBucket mLongDistanceDefaultCost;

    public int getFreeNumbers() {
        return mFreeNumbers;
    }

    public void setFreeNumbers(int mFreeNumbers) {
        this.mFreeNumbers = mFreeNumbers;
    }

    public float getFreeIncomingCost() {
        return mFreeIncomingCost;
    }

    public void setFreeIncomingCost(float mFreeIncomingCost) {
        this.mFreeIncomingCost = mFreeIncomingCost;
    }

    /**
     * The lower-case l in this accessor pair is part of its name, and callers must use it as
     * spelled.
     */
    public List<String> getPlanCoveredlongDistance() {
        return mPlanCoveredLongDistance;
    }

    public void setPlanCoveredlongDistance(List<String> mPlanCoveredLongDistance) {
        this.mPlanCoveredLongDistance = mPlanCoveredLongDistance;
    }

    public List<LongDistance> getLongDistance() {
        return mLongDistance;
    }

    public void setLongDistance(List<LongDistance> mLongDistance) {
        this.mLongDistance = mLongDistance;
    }

    public UsageBucket getLongDistanceDefaultCost() {
        return mLongDistanceDefaultCost;
    }

    public void setLongDistanceDefaultCost(UsageBucket mLongDistanceDefaultCost) {
        this.mLongDistanceDefaultCost = mLongDistanceDefaultCost;
    }

}
