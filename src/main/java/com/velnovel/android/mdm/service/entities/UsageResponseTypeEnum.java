/*
 * Lists the kinds of usage a response can carry, sends each value across a Parcel as its ordinal,
 * and rebuilds it by indexing values().
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

public enum UsageResponseTypeEnum implements Parcelable
{
    Empty,
    
    /**
     * No details. Just total usage.
     */
    TotalUsage,
    
    /**
     * Details by usage event.
     */
    RawUsage,

    /**
     * Combined usage.
     */
    CombinedUsage,

    /**
     * Usage by a specific application.
     */
    ApplicationUsage,
    
    /**
     * Usage by location.
     */
    LocationUsage;

    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the ordinal is written, so adding or reordering constants changes what parcelled
        // ints mean; LocationUsage goes out as 5.
        dest.writeInt(ordinal());
    }


    public static final Parcelable.Creator<UsageResponseTypeEnum> CREATOR = new Creator<UsageResponseTypeEnum>()
    {
        @Override
        public UsageResponseTypeEnum createFromParcel(Parcel source)
        {
            UsageResponseTypeEnum[] values = UsageResponseTypeEnum.values();
            // An int outside 0 to 5 throws ArrayIndexOutOfBoundsException here.
            return values[source.readInt()];
        }


        @Override
        public UsageResponseTypeEnum[] newArray(int size)
        {
            return new UsageResponseTypeEnum[size];
        }
    };
}
