/*
 * Gson model for the "data" JSON object that Plan maps into mData. It adds a zero-rated app list
 * and a best supported network string to the fields it inherits from Usage.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data extends Usage {

    @SerializedName("zero_rated_apps")
    private List<ZeroRatedApp> mZeroRatedApps;

    @SerializedName("best_supported_network")
    private String mBestSupportedNetwork;

    public List<ZeroRatedApp> getZeroRatedApps() {
        return mZeroRatedApps;
    }

    public void setZeroRatedApps(List<ZeroRatedApp> zeroRatedApps) {
        this.mZeroRatedApps = zeroRatedApps;
    }

    public String getBestSupportedNetwork() {
        return mBestSupportedNetwork;
    }

    public void setBestSupportedNetwork(String bestNetwork) {
        mBestSupportedNetwork = bestNetwork;
    }

    @Override
    public String toString() {
        // Reads the inherited Usage fields directly alongside its own two, so those fields must
        // stay visible to this subclass. Null lists or strings print as "null".
        return "Data{" + "mLimit=" + mLimit + ", mOverageCost=" + mOverageCost + ", mPlanCoveredRoaming="
                + mPlanCoveredRoaming + ", mRoaming=" + mRoaming + ", mRoamingDefaultCost=" + mRoamingDefaultCost
                + ", mZeroRatedTimeSlots=" + mZeroRatedTimeSlots + ", mZeroRatedApps=" + mZeroRatedApps
                + ", mRollOverCost=" + mRollOverCost + ", mBestSupportedNetwork='" + mBestSupportedNetwork + '\'' + '}';
    }
}
