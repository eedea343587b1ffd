/*
 * Carries the result of a check-in request: a state code, a message, a check-in count and a
 * countdown, on top of the fields DataBufferResponse parcels and lists. In a Parcel the superclass
 * fields go first and this class's four fields follow. readFromParcel consumes them in that same
 * order, so the two methods must change together. toString relies on getFields, which extends the
 * superclass list rather than replacing it.
 */
package com.velnovel.android.mdm.common.sdk.entities.dataBuffer;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;
import app.hibernation.Logger;

import java.util.List;

public class DataBufferCheckInResponse extends DataBufferResponse implements Parcelable {

    @SuppressWarnings("unused")
    private static final String TAG = "DBRedeemResponse";

    /**
     * Codes for mCheckInState; 0 remains when no result has been set.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ON_COOLDOWN = 2;

    private int mCheckInState;
    private String mMessage;
    private int mCheckInCount;
    /**
     * A long, unlike the other numbers here; it is written with writeLong and read with readLong,
     * so its width must match on both sides.
     */
    private long mCheckInCountdown;

    /**
     * Sets STATE_UNKNOWN before reading, but readFromParcel then overwrites it with the parcelled
     * value.
     */
    public DataBufferCheckInResponse(Parcel in) {
        this.mCheckInState = STATE_UNKNOWN;
        readFromParcel(in);
    }

    public DataBufferCheckInResponse(DataBufferRequestTypeEnum requestType) {
        this.mCheckInState = STATE_UNKNOWN;
        // mRequestType is inherited from DataBufferResponse and is assigned directly here.
        this.mRequestType = requestType;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public int getCheckInState() {
        return mCheckInState;
    }

    public void setCheckInState(int checkInState) {
        this.mCheckInState = checkInState;
    }

    public int getCheckInCount() {
        return mCheckInCount;
    }

    public void setCheckInCount(int checkInCount) {
        this.mCheckInCount = checkInCount;
    }

    public long getCheckInCountdown() {
        return mCheckInCountdown;
    }

    public void setCheckInCountdown(long checkInCountdown) {
        this.mCheckInCountdown = checkInCountdown;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mCheckInState);
        out.writeString(mMessage);
        out.writeInt(mCheckInCount);
        out.writeLong(mCheckInCountdown);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mCheckInState = in.readInt();
        mMessage = in.readString();
        mCheckInCount = in.readInt();
        mCheckInCountdown = in.readLong();
    }

    public static final Creator<DataBufferCheckInResponse> CREATOR = new Creator<DataBufferCheckInResponse>() {
        public DataBufferCheckInResponse createFromParcel(Parcel in) {
            return new DataBufferCheckInResponse(in);
        }

        public DataBufferCheckInResponse[] newArray(int size) {
            return new DataBufferCheckInResponse[size];
        }
    };

    @Override
    protected List<String> getFields() {
        List<String> fields = super.getFields();

        fields.add(Logger.format("mCheckInState [%d]", mCheckInState));
        fields.add(Logger.format("mMessage [%s]", mMessage));
        fields.add(Logger.format("mCheckInCount [%d]", mCheckInCount));
        fields.add(Logger.format("mCheckInCountdown [%d]", mCheckInCountdown));

        return fields;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }

}
