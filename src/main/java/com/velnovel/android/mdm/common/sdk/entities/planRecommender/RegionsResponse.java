/*
 * Gson model pairing a default region, held as a plain string, with a list of available Region
 * objects. Either field stays null when its key is absent from the JSON.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegionsResponse {
    /**
     * Default region
     */
    @SerializedName("default_region")
    private String mDefaultRegion;

    /**
     * Available regions
     */
    @SerializedName("available_regions")
    private List<Region> mAvailableRegions;

    public String getDefaultRegion() {
        return mDefaultRegion;
    }

    public void setDefaultRegion(String defaultRegion) {
        this.mDefaultRegion = defaultRegion;
    }

    public List<Region> getAvailableRegions() {
        return mAvailableRegions;
    }

    public void setAvailableRegions(List<Region> availableRegions) {
        this.mAvailableRegions = availableRegions;
    }

    @Override
    public String toString() {
        // List entries print through Region's own toString.
        return "RegionsResponse{" + "mDefaultRegion='" + mDefaultRegion + '\'' + ", mAvailableRegions="
                + mAvailableRegions + '}';
    }
}
