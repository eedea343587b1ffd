/*
 * Gson model that reads plan_ids as a JSON array of strings. It is left null when the key is
 * absent, and toString prints the list in its bracketed form.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlansResponse {

    @SerializedName("plan_ids")
    private List<String> mPlanIds;

    public List<String> getPlanIds() {
        return mPlanIds;
    }

    public void setPlanIds(List<String> planIds) {
        this.mPlanIds = planIds;
    }

    @Override
    public String toString() {
        return "PlansResponse{" + "mPlanIds=" + mPlanIds + '}';
    }
}
