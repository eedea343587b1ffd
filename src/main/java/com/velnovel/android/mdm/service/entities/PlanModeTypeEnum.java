/*
 * Lists the plan modes and maps each one to widget resource names, an icon name and a progress bar
 * suffix. It is parcelled as its ordinal, and the creator reads that number back as an index into
 * values().
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public enum PlanModeTypeEnum implements Parcelable, Serializable {
    /**
     * Keep this order: the parcel stores ordinals, so reordering or inserting constants changes
     * what an already written value reads back as.
     */
    Mobile,
    Roaming,
    Wifi,
    Unknown;

    /**
     * Return the widget icon name for this plan mode type
     *
     * @return the widget icon name for this plan mode type
     */
    public String getIconString() {
        String resource;
        switch (this) {
            case Wifi:
                resource = "ic_widget_wifi";
                break;
            case Roaming:
                resource = "ic_widget_roaming";
                break;
            case Mobile:
            // Unknown falls through here too, so it shows the mobile icon.
            default:
                resource = "ic_widget_mobile";
        }
        return resource;
    }

    public String getProgressBarWidgetSuffix() {
        switch (this) {
            case Wifi:
                return "_wifi";
            case Roaming:
                return "_roaming";
            // Covers both Mobile and Unknown, for example Unknown gives "_mobile".
            default:
                return "_mobile";
        }
    }

    /**
     * Required for Parcelable classes
     */
    public static final Parcelable.Creator<PlanModeTypeEnum> CREATOR = new Parcelable.Creator<PlanModeTypeEnum>() {
        public PlanModeTypeEnum createFromParcel(Parcel in) {
            // An int outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            return PlanModeTypeEnum.values()[in.readInt()];
        }

        public PlanModeTypeEnum[] newArray(int size) {
            return new PlanModeTypeEnum[size];
        }
    };

    /**
     * Required for Parcelable classes
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required for Parcelable classes
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
