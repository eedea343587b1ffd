package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

/**
 * Region of a country as the plan recommender lists it: its code and its display name.
 */
public class Region {

    @SerializedName("code")
    private String mCode;

    @SerializedName("name")
    private String mName;

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "Region{" + "mCode='" + mCode + '\'' + ", mName='" + mName + '\'' + '}';
    }
}
