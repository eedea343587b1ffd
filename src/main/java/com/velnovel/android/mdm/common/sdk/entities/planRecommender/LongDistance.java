/*
 * Gson model for a long distance zone: a display name, the ISO country codes it covers, and two
 * UsageBucket values for cost and overage cost. Any key missing from the JSON leaves its field
 * null.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LongDistance {
    @SerializedName("zone_display_name")
    private String mZoneDisplayName;

    /**
     * The key iso_country is singular but maps to a list, so the JSON must send an array. A bare
     * string makes Gson fail with a syntax error.
     */
    @SerializedName("iso_country")
    private List<String> mCountryISOs;

    @SerializedName("cost")
    private UsageBucket mCost;

    @SerializedName("overage_cost")
    private UsageBucket mOverageCost;

    public String getZoneDisplayName() {
        return mZoneDisplayName;
    }

    public void setZoneDisplayName(String zoneDisplayName) {
        this.mZoneDisplayName = zoneDisplayName;
    }

    public List<String> getCountryISOs() {
        return mCountryISOs;
    }

    public void setCountryISOs(List<String> countryISOs) {
        this.mCountryISOs = countryISOs;
    }

    public UsageBucket getCost() {
        return mCost;
    }

    public void setCost(UsageBucket cost) {
        this.mCost = cost;
    }

    public UsageBucket getOverageCost() {
        return mOverageCost;
    }

    public void setOverageCost(UsageBucket overageCost) {
        this.mOverageCost = overageCost;
    }

    @Override
    public String toString() {
        // mZoneDisplayName is left out of this text form. Nested buckets print through
        // UsageBucket's own toString.
        return "LongDistance{" + "mCountryISOs=" + mCountryISOs + ", mCost=" + mCost + ", mOverageCost=" + mOverageCost
                + '}';
    }
}
