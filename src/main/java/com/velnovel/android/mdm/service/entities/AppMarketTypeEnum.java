/*
 * Categories for where an app came from, each with a label used in reports. Unknown, Store and
 * Pseudo share the label "U/A", so a label does not identify its constant. Values are parcelled by
 * ordinal.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

public enum AppMarketTypeEnum
        implements Parcelable
{

    Unknown("U/A"),

    System("System"),

    Oem("System OEM"),

    Store("U/A"),

    SideLoaded("Sideload"),

    Pseudo("U/A");

    private String mReportingLabel;

    AppMarketTypeEnum(String reportingLabel)
    {
        mReportingLabel = reportingLabel;
    }

    public String getReportingLabel()
    {
        return mReportingLabel;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the ordinal is written, so reordering or inserting constants changes what a parcel
        // decodes to. An int outside the range makes values()[...] throw
        // ArrayIndexOutOfBoundsException.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<AppMarketTypeEnum> CREATOR =
            new Creator<AppMarketTypeEnum>()
            {
                public AppMarketTypeEnum createFromParcel(Parcel in)
                {
                    return AppMarketTypeEnum.values()[in.readInt()];
                }

                public AppMarketTypeEnum[] newArray(int size)
                {
                    return new AppMarketTypeEnum[size];
                }
            };
}
