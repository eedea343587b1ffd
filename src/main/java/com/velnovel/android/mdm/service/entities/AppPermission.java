/*
 * Pairs each tracked permission with its AppOpsManager operation name and its manifest permission
 * name, and is parcelled by ordinal. fromPermissionName maps a manifest permission string back to
 * its constant.
 */
package com.velnovel.android.mdm.service.entities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.os.Parcel;
import android.os.Parcelable;

public enum AppPermission
        implements Parcelable
{
    /**
     * InlinedApi is suppressed because these string constants are copied into the app at compile
     * time, so they are available even on API levels that lack the fields.
     */
    @SuppressLint("InlinedApi")
    UsageAccess(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Manifest.permission.PACKAGE_USAGE_STATS),
    @SuppressLint("InlinedApi")
    ReadPhoneState(AppOpsManager.OPSTR_READ_PHONE_STATE,
                   Manifest.permission.READ_PHONE_STATE),
    @SuppressLint("InlinedApi")
    ExternalStorage(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private String mAppOpName;
    private String mPermissionName;

    AppPermission(String appOpName, String permissionName)
    {
        mAppOpName = appOpName;
        mPermissionName = permissionName;
    }

    public String getAppOpName()
    {
        return mAppOpName;
    }

    public String getPermissionName()
    {
        return mPermissionName;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the ordinal is written, so the order of the three constants must stay fixed for
        // parcels to decode correctly.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<AppPermission> CREATOR = new Creator<AppPermission>()
    {
        public AppPermission createFromParcel(Parcel in)
        {
            return AppPermission.values()[in.readInt()];
        }

        public AppPermission[] newArray(int size)
        {
            return new AppPermission[size];
        }
    };

    /**
     * Scans the three constants in order and returns the first whose permission name matches. It
     * returns null when none matches, and permissionName must not be null because equals is called
     * on it.
     */
    public static AppPermission fromPermissionName(String permissionName)
    {
        for (AppPermission permission : values())
        {
            if (permissionName.equals(permission.getPermissionName()))
            {
                return permission;
            }
        }
        return null;
    }
}
