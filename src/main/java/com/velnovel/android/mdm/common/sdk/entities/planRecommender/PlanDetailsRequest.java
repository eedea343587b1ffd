/*
 * Gson request body that sends plan ids as one comma-separated string under plan_ids, for example
 * "a,b,c", rather than as a JSON array.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

public class PlanDetailsRequest {

    /**
     * Plan id csv
     */
    @SerializedName("plan_ids")
    private String mPlanIds;

    public String getPlanIds() {
        return mPlanIds;
    }

    public void setPlanIds(String planIds) {
        this.mPlanIds = planIds;
    }

    @Override
    public String toString() {
        return "PlansResponse{" + "mPlanIds=" + mPlanIds + '}';
    }
}
