/*
 * Names one app by display name, Android package and iOS bundle id, each a String read by Gson
 * from its JSON key; a field stays null when its key is absent.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

public class ZeroRatedApp {

    @SerializedName(value = "name")
    private String mName;

    @SerializedName(value = "android_package")
    private String mAndroidPackage;

    @SerializedName(value = "ios_bundle_id")
    private String mIosBundleId;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getAndroidPackage() {
        return mAndroidPackage;
    }

    public void setAndroidPackage(String mAndroidPackage) {
        this.mAndroidPackage = mAndroidPackage;
    }

    public String getIosBundleId() {
        return mIosBundleId;
    }

    public void setIosBundleId(String mIosBundleId) {
        this.mIosBundleId = mIosBundleId;
    }

    @Override
    public String toString() {
        // Wraps each string in single quotes, so name "x" prints as mName='x' while a null name
        // prints as mName='null', quotes included.
        return "ZeroRatedApp{" +
                "mName='" + mName + '\'' +
                ", mAndroidPackage='" + mAndroidPackage + '\'' +
                ", mIosBundleId='" + mIosBundleId + '\'' +
                '}';
    }

}
