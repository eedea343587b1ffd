/*
 * Gson model that reads the plans JSON object into a map with String keys and String values, so
 * each value must be a JSON primitive, not a nested object.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PlanDetailsResponse {

    @SerializedName("plans")
    private Map<String, String> mPlans;

    public Map<String, String> getPlans() {
        return mPlans;
    }

    public void setPlans(Map<String, String> plans) {
        this.mPlans = plans;
    }

    @Override
    public String toString() {
        return "PlanDetailsResponse{" + "mPlans=" + mPlans + '}';
    }
}
