/*
 * Three carrier constants made Parcelable by writing each constant's ordinal as a single int.
 */
package com.velnovel.android.mdm.common.sdk.entities.dataBuffer;

import android.os.Parcel;
import android.os.Parcelable;

public enum CarrierEnum implements Parcelable {
    ChinaUnicom, ChinaTelecom, ChinaMobile;
    public static final Parcelable.Creator<CarrierEnum> CREATOR = new Parcelable.Creator<CarrierEnum>() {
        public CarrierEnum createFromParcel(Parcel in) {
            // Indexes values() with the int that was read, so the constant order must match the
            // writer's; an int outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return CarrierEnum.values()[in.readInt()];
        }

        public CarrierEnum[] newArray(int size) {
            return new CarrierEnum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int arg1) {
        parcel.writeInt(this.ordinal());
    }
}
