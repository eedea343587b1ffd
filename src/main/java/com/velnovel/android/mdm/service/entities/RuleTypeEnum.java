/*
 * Lists the kinds of usage rule (threshold, location, time and availability) and makes them
 * Parcelable by writing only each constant's ordinal.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

public enum RuleTypeEnum implements Parcelable
{
    // Threshold based rules
    AbsoluteThreshold,
    PercentageThreshold,
    CostThreshold,

    // Location based rules
    Location,

    // Time based rules
    Time,

    // Availability rules
    Availability;

    public static final Parcelable.Creator<RuleTypeEnum> CREATOR = new Parcelable.Creator<RuleTypeEnum>() {
        public RuleTypeEnum createFromParcel(Parcel in) {
            // Reads back the ordinal that writeToParcel wrote, so reordering or inserting
            // constants changes what an older parcel decodes to, and an out-of-range index throws
            // ArrayIndexOutOfBoundsException.
            return RuleTypeEnum.values()[in.readInt()];
        }

        public RuleTypeEnum[] newArray(int size) {
            return new RuleTypeEnum[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
