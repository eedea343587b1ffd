/*
 * Lists the kinds of shared-plan requests, one constant per request kind. The enum crosses Parcels
 * as its ordinal: writeToParcel writes the ordinal as an int, and CREATOR looks it up again in
 * values().
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Types of shared plan requests.
 */
public enum VelraNexRequestTypeEnum implements Parcelable {

    SendGroupSyncRequest,

    SendGroupFetchRequestWithPin,

    SendGroupFetchServerIdOnlyRequestWithPin,

    SendGroupUpdateRequest,

    SendGroupDeleteRequest,

    SendGroupCreateRequest,

    SendGroupPinUpdateRequest,

    SendGroupJoinRequest,

    SendDeviceRegisterRequest,

    SendDeviceDeletionRequest,

    SendCombinedJoinAndRegisterRequest,

    SendGroupLeaveRequest,

    SendStatsFetchRequest,

    SendStatsDetailFetchRequest,

    SendStatsReportRequest,

    FetchUsageForVelraNexUser,

    FetchUsageForVelraNexDevice,

    FetchUsageForVelraNexGroup,

    FetchAllVelraNexTriggeredAlerts;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so the declaration order of the constants is the wire
        // format, and inserting or reordering constants changes what a stored value means.
        dest.writeInt(this.ordinal());
    }

    /**
     * Parcelable.Creator that instantiates VelraNexRequestTypeEnum objects
     */
    public static final Creator<VelraNexRequestTypeEnum> CREATOR = new Creator<VelraNexRequestTypeEnum>() {
        public VelraNexRequestTypeEnum createFromParcel(Parcel in) {
            // An int outside 0 to values().length − 1 raises ArrayIndexOutOfBoundsException.
            return VelraNexRequestTypeEnum.values()[in.readInt()];
        }

        public VelraNexRequestTypeEnum[] newArray(int size) {
            return new VelraNexRequestTypeEnum[size];
        }
    };
}
