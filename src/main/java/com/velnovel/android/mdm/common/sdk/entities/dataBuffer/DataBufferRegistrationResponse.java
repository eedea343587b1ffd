/*
 * Carries the outcome of a registration request as a state code and a message, stacked on
 * DataBufferResponse. Its Parcel form is the superclass fields followed by the state int and the
 * message. readFromParcel must read them in that order. toString joins the superclass field list
 * with these two entries.
 */
package com.velnovel.android.mdm.common.sdk.entities.dataBuffer;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;
import app.hibernation.Logger;

import java.util.List;

public class DataBufferRegistrationResponse extends DataBufferResponse implements Parcelable {

    @SuppressWarnings("unused")
    private static final String TAG = "DBRegistrationResponse";

    /**
     * Eleven codes, 0 to 10, for mRegistrationState. They cover code sending, verification
     * outcomes, invalid or already registered numbers, and rate limits; 0 remains when no result
     * is set.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_VERIFICATION_CODE_SENT = 1;
    public static final int STATE_PHONE_NUMBER_ALREADY_REGISTERED = 2;
    public static final int STATE_VERIFICATION_FAILED = 3;
    public static final int STATE_VERIFIED = 4;
    public static final int STATE_ERROR = 5;
    public static final int STATE_VERIFICATION_CODE_INVALID = 6;
    public static final int STATE_VERIFICATION_CODE_EXPIRED = 7;
    public static final int STATE_INVALID_PHONE_NUMBER = 8;
    public static final int STATE_SMS_RATE_LIMIT_REACHED = 9;
    public static final int STATE_PHONE_NUMBER_RATE_LIMIT_REACHED = 10;

    private int mRegistrationState;
    private String mMessage;

    /**
     * The default state is set first and then overwritten by the parcelled state in
     * readFromParcel.
     */
    public DataBufferRegistrationResponse(Parcel in) {
        this.mRegistrationState = STATE_UNKNOWN;
        readFromParcel(in);
    }

    public DataBufferRegistrationResponse(DataBufferRequestTypeEnum requestType) {
        this.mRegistrationState = STATE_UNKNOWN;
        // mRequestType belongs to DataBufferResponse and is the only superclass field this
        // constructor sets.
        this.mRequestType = requestType;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public int getRegistrationState() {
        return mRegistrationState;
    }

    public void setRegistrationState(int registrationState) {
        this.mRegistrationState = registrationState;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mRegistrationState);
        out.writeString(mMessage);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Must come before this class's reads, matching writeToParcel, which writes the superclass
        // fields first.
        super.readFromParcel(in);
        mRegistrationState = in.readInt();
        mMessage = in.readString();
    }

    public static final Creator<DataBufferRegistrationResponse> CREATOR = new Creator<DataBufferRegistrationResponse>() {
        public DataBufferRegistrationResponse createFromParcel(Parcel in) {
            return new DataBufferRegistrationResponse(in);
        }

        public DataBufferRegistrationResponse[] newArray(int size) {
            return new DataBufferRegistrationResponse[size];
        }
    };

    @Override
    protected List<String> getFields() {
        List<String> fields = super.getFields();

        fields.add(Logger.format("mRegistrationState [%d]", mRegistrationState));
        fields.add(Logger.format("mMessage [%s]", mMessage));

        return fields;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }

}
