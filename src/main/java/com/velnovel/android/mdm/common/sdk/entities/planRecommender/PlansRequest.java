/*
 * Gson request body carrying a country ISO code under iso_country and a region name under region.
 * Absent values stay null. toString is inherited from Object, so it prints the class name and hash
 * code, not these fields.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

public class PlansRequest {

    /**
     * Country ISO code
     */
    @SerializedName("iso_country")
    private String mCountryIso;

    /**
     * Region name
     */
    @SerializedName("region")
    private String mRegion;

    public String getCountryIso() {
        return mCountryIso;
    }

    public void setCountryIso(String countryIso) {
        this.mCountryIso = countryIso;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        this.mRegion = region;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
