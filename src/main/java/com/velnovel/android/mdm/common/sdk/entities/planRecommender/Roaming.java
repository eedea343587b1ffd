/*
 * Holds one roaming entry of a plan as Gson reads it from JSON: a list of country strings plus two
 * UsageBucket prices, one under "cost" and one under "overage_cost". Usage keeps a list of these
 * beside its own roaming default cost.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Roaming {

    @SerializedName(value = "countries")
    private List<String> mCountries;

    @SerializedName(value = "cost")
    private UsageBucket mCost;

    @SerializedName(value = "overage_cost")
    private UsageBucket mOverageCost;

    /**
     * Returns the stored list reference itself, so edits made by the caller change this object.
     */
    public List<String> getCountries() {
        return mCountries;
    }

    public void setCountries(List<String> mCountries) {
        this.mCountries = mCountries;
    }

    public UsageBucket getCost() {
        return mCost;
    }

    public void setCost(UsageBucket mCost) {
        this.mCost = mCost;
    }

    public UsageBucket getOverageCost() {
        return mOverageCost;
    }

    public void setOverageCost(UsageBucket mOverageCost) {
        this.mOverageCost = mOverageCost;
    }

    @Override
    public String toString() {
        return "Roaming{" +
                "mCountries=" + mCountries +
                ", mCost=" + mCost +
                ", mOverageCost=" + mOverageCost +
                '}';
    }

}
