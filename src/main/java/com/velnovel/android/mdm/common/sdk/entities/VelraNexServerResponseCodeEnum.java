/*
 * Server response codes as a Parcelable enum. Each constant carries its numeric code, and fromCode
 * maps an incoming HTTP status back to a constant. Parcels carry the constant's ordinal rather
 * than its code, and createFromParcel indexes values() with that ordinal to rebuild it.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

public enum VelraNexServerResponseCodeEnum implements Parcelable
{
    Unknown(-1),
    Ok(200),
    NoResponse(204),
    BadRequest(400),
    Unauthorized(401),
    Forbidden(403),
    NotFound(404),
    Gone(410),
    InternalError(500),
    NotImplemented(501),
    DataIsRoamingOnly(10001),
    PendingServerResponse(10002),
    ;

    private final int _code;

    private VelraNexServerResponseCodeEnum(final int code)
    {
        this._code = code;
    }

    /**
     * The switch lists only the HTTP statuses, so -1 and the custom codes 10001 and 10002 all
     * return Unknown. For example, fromCode(10002) gives Unknown and fromCode(410) gives Gone.
     */
    public static VelraNexServerResponseCodeEnum fromCode(final int code)
    {
        VelraNexServerResponseCodeEnum result;
        switch (code)
        {
        case 200:
            result = Ok;
            break;
        case 204:
            result = NoResponse;
            break;
        case 400:
            result = BadRequest;
            break;
        case 401:
            result = Unauthorized;
            break;
        case 403:
            result = Forbidden;
            break;
        case 404:
            result = NotFound;
            break;
        case 410:
            result = Gone;
            break;
        case 500:
            result = InternalError;
            break;
        case 501:
            result = NotImplemented;
            break;
        default:
            result = Unknown;
            break;
        }
        return result;
    }

    // *** Parcelable implementation ***
    public static final Parcelable.Creator<VelraNexServerResponseCodeEnum> CREATOR = new Parcelable.Creator<VelraNexServerResponseCodeEnum>()
    {
        public VelraNexServerResponseCodeEnum createFromParcel(final Parcel source)
        {
            // The int read here is the ordinal written by writeToParcel, so both sides must share
            // the same declaration order; Gone, for example, arrives as 7, not 410.
            return values()[source.readInt()];
        }

        public VelraNexServerResponseCodeEnum[] newArray(final int size)
        {
            return new VelraNexServerResponseCodeEnum[size];
        }
    };

    @Override
    public int describeContents()
    {
        // The enum holds no file descriptors, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        // The ordinal is written instead of _code, which keeps the read side a direct array index
        // into values().
        out.writeInt(ordinal());
    }
}
