/*
 * Maps numeric server response codes, mostly HTTP status values, to named constants and back, and
 * makes the constants Parcelable. fromCode turns a received code into a constant and falls back to
 * Unknown, while getCode gives the number back. Parceling writes the constant's ordinal rather
 * than its code.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

public enum ServerResponseCodeEnum implements Parcelable
{
    /**
     * Unknown is what fromCode falls back to for any code it does not recognise.
     */
    Unknown(-1),
    Ok(200),
    NoResponse(204),
    NotModified(304),
    BadRequest(400),
    Unauthorized(401),
    Forbidden(403),
    NotFound(404),
    Gone(410),
    InternalError(500),
    NotImplemented(501),
    /**
     * These two codes sit above any HTTP status. fromCode never returns them, so they only appear
     * when set directly.
     */
    DataIsRoamingOnly(10001),
    PendingServerResponse(10002);

    private final int mCode;

    ServerResponseCodeEnum(int Code)
    {
        mCode = Code;
    }

    public int getCode()
    {
        return mCode;
    }
    
    /**
     * Uses a switch over the HTTP values only. For example, 302 or 10001 both come back as
     * Unknown, so fromCode(getCode()) round-trips only for the HTTP constants.
     */
    public static ServerResponseCodeEnum fromCode(int Code)
    {
        // Default to unknown
        ServerResponseCodeEnum mResponseCode = Unknown;

        switch (Code)
        {
            case 200:
            {
                mResponseCode = Ok;
                break;
            }
            case 204:
            {
                mResponseCode = NoResponse;
                break;
            }
            case 304:
            {
                mResponseCode = NotModified;
                break;
            }
            case 400:
            {
                mResponseCode = BadRequest;
                break;
            }
            case 401:
            {
                mResponseCode = Unauthorized;
                break;
            }
            case 403:
            {
                mResponseCode = Forbidden;
                break;
            }
            case 404:
            {
                mResponseCode = NotFound;
                break;
            }
            case 410:
            {
                mResponseCode = Gone;
                break;
            }
            case 500:
            {
                mResponseCode = InternalError;
                break;
            }
            case 501:
            {
                mResponseCode = NotImplemented;
                break;
            }
        }

        return mResponseCode;
    }
    
    public static final Parcelable.Creator<ServerResponseCodeEnum> CREATOR = new Parcelable.Creator<ServerResponseCodeEnum>() {
        public ServerResponseCodeEnum createFromParcel(Parcel in)
        {
            // The parcel carries the ordinal, not mCode. For example, Ok is written as 1, not 200,
            // and values()[1] restores it.
            return ServerResponseCodeEnum.values()[in.readInt()];
        }

        public ServerResponseCodeEnum[] newArray(int size)
        {
            return new ServerResponseCodeEnum[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(ordinal());
    }
}
