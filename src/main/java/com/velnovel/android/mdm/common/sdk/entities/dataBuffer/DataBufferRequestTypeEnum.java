/*
 * Twelve request kinds, each parcelled as its ordinal int and restored by indexing values().
 */
package com.velnovel.android.mdm.common.sdk.entities.dataBuffer;

import android.os.Parcel;
import android.os.Parcelable;

/** Enumeration of DataBuffer requests */
public enum DataBufferRequestTypeEnum implements Parcelable {

    /**
     * Order matters because the ordinal is what crosses the Parcel; inserting or reordering
     * constants changes how ints from other code decode.
     */
    PhoneNumberDisconnected, RegisterRequest, VerificationRequest, BalanceRequest, StoreRequest, SyncCompleted, RedeemRequest, GateChanged,
    CheckInRequest, CheckInMilestoneRequest, CollectCheckInMilestoneRequest, CollectBonusRequest;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<DataBufferRequestTypeEnum> CREATOR = new Parcelable.Creator<DataBufferRequestTypeEnum>() {
        public DataBufferRequestTypeEnum createFromParcel(Parcel in) {
            // An int outside 0 to 11 throws ArrayIndexOutOfBoundsException.
            return DataBufferRequestTypeEnum.values()[in.readInt()];
        }

        public DataBufferRequestTypeEnum[] newArray(int size) {
            return new DataBufferRequestTypeEnum[size];
        }
    };
}
