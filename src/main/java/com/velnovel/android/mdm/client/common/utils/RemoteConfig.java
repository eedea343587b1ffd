/*
 * Carries remote configuration values (a version, a url, a timeout and two flags) across Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, with each boolean encoded as the int 1 or 0.
 */
package com.velnovel.android.mdm.client.common.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for holding Remote Config info
 */

public class RemoteConfig implements Parcelable {

    public int version;
    public String url;
    public int timeout;
    public boolean cacheEnabled;
    public boolean active;

    /**
     * A fresh instance has version -1 and active true. The field defaults leave url null, timeout
     * 0 and cacheEnabled false.
     */
    public RemoteConfig() {
        version = -1;
        active = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        // writeString accepts null, so a null url comes back as null.
        dest.writeString(url);
        dest.writeInt(timeout);
        dest.writeInt(cacheEnabled ? 1 : 0);
        dest.writeInt(active ? 1 : 0);
    }

    public RemoteConfig(Parcel in) {
        version = in.readInt();
        url = in.readString();
        timeout = in.readInt();
        // Any int other than 1 reads back as false, which matches the 1 or 0 written above.
        cacheEnabled = in.readInt() == 1;
        active = in.readInt() == 1;
    }

    public static final Creator<RemoteConfig> CREATOR = new Creator<RemoteConfig>() {
        @Override
        public RemoteConfig createFromParcel(Parcel in) {
            return new RemoteConfig(in);
        }

        @Override
        public RemoteConfig[] newArray(int size) {
            return new RemoteConfig[size];
        }
    };
}
