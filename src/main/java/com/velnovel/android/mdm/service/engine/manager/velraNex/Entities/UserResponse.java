/*
 * Holds one user record that Gson fills from the JSON keys user_id, user_display_name and devices,
 * with devices keyed by string. The fields are public and also reachable through plain getters and
 * setters. Any key missing from the JSON leaves its field null.
 */
package com.velnovel.android.mdm.service.engine.manager.velraNex.Entities;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class UserResponse {

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("user_display_name")
    public String mUserDisplayName;

    @SerializedName("devices")
            public Map<String, DeviceResponse> mDevices;

    public Map<String, DeviceResponse> getDevices() {
        return mDevices;
    }

    public void setDevices(Map<String, DeviceResponse> mDevices) {
        this.mDevices = mDevices;
    }

    public String getUserDisplayName() {
        return mUserDisplayName;
    }

    public void setUserDisplayName(String mUserDisplayName) {
        this.mUserDisplayName = mUserDisplayName;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * True only when all three fields are null; a user with an empty devices map still counts as
     * non-empty.
     */
    public boolean isEmpty(){
        return (mUserId == null && mUserDisplayName == null && mDevices== null);
    }

    @Override
    public String toString() {
        // The devices map is printed through the map's own toString.
        return "UserResponse{" +
                "mUserId='" + mUserId + '\'' +
                ", mUserDisplayName='" + mUserDisplayName + '\'' +
                ", mDevices=" + mDevices +
                '}';
    }
}
