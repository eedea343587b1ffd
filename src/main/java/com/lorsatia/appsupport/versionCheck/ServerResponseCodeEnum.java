/*
 * Server response codes that can be passed through a Parcel, written and read as the constant's
 * ordinal.
 */
package com.lorsatia.appsupport.versionCheck;

import android.os.Parcel;
import android.os.Parcelable;

public enum ServerResponseCodeEnum implements Parcelable {
    Unknown,
    Ok,
    NoResponse,
    NotModified,
    BadRequest,
    Unauthorized,
    Forbidden,
    NotFound,
    Gone,
    InternalError,
    NotImplemented,
    DataIsRoamingOnly,
    PendingServerResponse;


    public static final Creator<ServerResponseCodeEnum> CREATOR = new Creator<ServerResponseCodeEnum>() {
        @Override
        public final ServerResponseCodeEnum createFromParcel(Parcel in) {
            // Reads back the ordinal written by writeToParcel, so reordering or inserting
            // constants changes what stored parcels decode to. An out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            return ServerResponseCodeEnum.values()[in.readInt()];
        }

        @Override
        public final ServerResponseCodeEnum[] newArray(int size) {
            return new ServerResponseCodeEnum[size];
        }
    };

    @Override
    public final int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
