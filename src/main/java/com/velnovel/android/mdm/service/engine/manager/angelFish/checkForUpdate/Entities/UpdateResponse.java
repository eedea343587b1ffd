/*
 * Carries the answer to an update check: Gson fills the two fields from the
 * latest_version_display_string and install_uri keys, and callers read them through the getters. A
 * key missing from the JSON leaves its field null, so readers must handle null.
 */
package com.velnovel.android.mdm.service.engine.manager.angelFish.checkForUpdate.Entities;

import com.google.gson.annotations.SerializedName;

public class UpdateResponse {

    @SerializedName("latest_version_display_string")
    private String mLatestVersionDisplayString;

    @SerializedName("install_uri")
    private String mInstallUri;

    /**
     * The empty constructor lets Gson or a caller create the object before any field is set.
     */
    public UpdateResponse() {

    }

    public String getLatestVersionDisplayString() {
        return mLatestVersionDisplayString;
    }

    public void setLatestVersionDisplayString(String latestVersionDisplayString) {
        mLatestVersionDisplayString = latestVersionDisplayString;
    }

    public String getInstallUri() {
        return mInstallUri;
    }

    public void setInstallUri(String installUri) {
        mInstallUri = installUri;
    }

    @Override
    public String toString() {
        return "UpdateResponse{" +
                "mLatestVersionDisplayString='" + mLatestVersionDisplayString + '\'' +
                ", mInstallUri='" + mInstallUri + '\'' +
                '}';
    }
}
