/*
 * Holds the result of a data buffer request as an Android Parcelable: the request type, the server
 * response code and a success flag. The Parcel constructor and CREATOR rebuild an instance through
 * readFromParcel, which must read the three values in the same order that writeToParcel writes
 * them. getFields builds one formatted entry per field, and toString joins those entries with
 * commas. readFromParcel and getFields are protected, so a subclass can add its own values after
 * these three.
 */
package com.velnovel.android.mdm.common.sdk.entities.dataBuffer;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;
import app.hibernation.Logger;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;

import java.util.ArrayList;
import java.util.List;

public class DataBufferResponse implements Parcelable {
    protected DataBufferRequestTypeEnum mRequestType;
    protected ServerResponseCodeEnum mServerResponseCode;
    /**
     * Stays false until a setter or a parcel read assigns it.
     */
    protected boolean mWasSuccessful;

    public DataBufferResponse() {
    }

    public DataBufferResponse(DataBufferRequestTypeEnum requestTypeIn) {
        mRequestType = requestTypeIn;
    }

    // The below are used during the Parcelable implementation
    public DataBufferResponse(Parcel in) {
        // Delegates to the overridable readFromParcel, so a subclass override also runs here,
        // during construction.
        readFromParcel(in);
    }

    public static final Parcelable.Creator<DataBufferResponse> CREATOR = new Parcelable.Creator() {
        public DataBufferResponse createFromParcel(Parcel in) {
            return new DataBufferResponse(in);
        }

        public DataBufferResponse[] newArray(int size) {
            return new DataBufferResponse[size];
        }
    };

    /**
     * @return the requestType
     */
    public DataBufferRequestTypeEnum getRequestType() {
        return mRequestType;
    }

    /**
     * @param requestType
     *            the requestType to set
     */
    public void setRequestType(DataBufferRequestTypeEnum requestType) {
        this.mRequestType = requestType;
    }

    /**
     * @return the serverResponseCode
     */
    public ServerResponseCodeEnum getServerResponseCode() {
        return mServerResponseCode;
    }

    /**
     * @param serverResponseCode
     *            the serverResponseCode to set
     */
    public void setServerResponseCode(ServerResponseCodeEnum serverResponseCode) {
        this.mServerResponseCode = serverResponseCode;
    }

    /**
     * @return the wasSuccessful
     */
    public boolean getWasSuccessful() {
        return mWasSuccessful;
    }

    /**
     * @param wasSuccessful
     *            the wasSuccessful to set
     */
    public void setWasSuccessful(boolean wasSuccessful) {
        this.mWasSuccessful = wasSuccessful;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both enums are written as nested Parcelables. A null enum is recorded as null, and
        // readParcelable gives null back.
        dest.writeParcelable(mRequestType, 0);
        dest.writeParcelable(mServerResponseCode, 0);
        // The flag is written as a single byte: 1 for true, 0 for false.
        dest.writeByte((byte) (mWasSuccessful ? 1 : 0));
    }

    protected void readFromParcel(Parcel in) {
        // Each enum's class loader is passed so its CREATOR can be found. These reads must keep
        // the write order used in writeToParcel.
        mRequestType = in.readParcelable(DataBufferRequestTypeEnum.class.getClassLoader());
        mServerResponseCode = in.readParcelable(ServerResponseCodeEnum.class.getClassLoader());
        // Any byte other than 1 reads back as false.
        mWasSuccessful = in.readByte() == 1;
    }

    protected List<String> getFields() {
        ArrayList<String> fields = new ArrayList<String>();
        // A missing enum passes null to the formatter instead of calling name() on it.
        fields.add(Logger.format("mRequestType [%s]", mRequestType == null ? null : mRequestType.name()));
        fields.add(Logger.format("mServerResponseCode [%s]", mServerResponseCode != null ? mServerResponseCode.name() : null));
        fields.add(Logger.format("mWasSuccessful [%s]", String.valueOf(mWasSuccessful)));
        return fields;

    }

    private static final String TAG = "DBResponse";

    @Override
    public String toString() {
        // With all three fields set, the output is the three entries in field order, joined by
        // commas.
        return StringUtils.join(getFields(), ",");
    }
}
