/*
 * Three gate states that pass through Parcels as their ordinal. writeToParcel writes ordinal(),
 * and CREATOR indexes values() with the int it reads, so reordering or inserting constants changes
 * what a parcel decodes to.
 */
package com.velnovel.android.mdm.common.sdk.entities.dataBuffer;

import android.os.Parcel;
import android.os.Parcelable;

public enum GateStateEnum implements Parcelable {
    Available, Gated, Unsupported;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<GateStateEnum> CREATOR = new Parcelable.Creator() {
        public GateStateEnum createFromParcel(Parcel in) {
            // An int outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return GateStateEnum.values()[in.readInt()];
        }

        public GateStateEnum[] newArray(int size) {
            return new GateStateEnum[size];
        }
    };
}
