/*
 * Carries the result of a redeem request as an order state code and a message, layered on
 * DataBufferResponse. Parcelling writes the superclass fields, then the state int, then the
 * message string. readFromParcel reads them back in that order. getFields extends the superclass
 * list, so toString shows every field.
 */
package com.velnovel.android.mdm.common.sdk.entities.dataBuffer;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;
import app.hibernation.Logger;

import java.util.List;

public class DataBufferRedeemResponse extends DataBufferResponse implements Parcelable {

    @SuppressWarnings("unused")
    private static final String TAG = "DBRedeemResponse";

    /**
     * Codes for mOrderState, running from 0 for no result through 6. setOrderState accepts any
     * int, and 0 remains when nothing is set.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_INSUFFICIENT_BALANCE = 2;
    public static final int STATE_3RD_PARTY_REQUEST_FAILED = 3;
    public static final int STATE_ITEM_NOT_AVAILABLE = 4;
    public static final int STATE_ITEM_ORDER_LIMIT_REACHED = 5;
    public static final int STATE_ERROR = 6;

    private int mOrderState;
    private String mMessage;

    /**
     * The STATE_UNKNOWN default is replaced by whatever int was parcelled.
     */
    public DataBufferRedeemResponse(Parcel in) {
        this.mOrderState = STATE_UNKNOWN;
        readFromParcel(in);
    }

    public DataBufferRedeemResponse(DataBufferRequestTypeEnum requestType) {
        this.mOrderState = STATE_UNKNOWN;
        this.mRequestType = requestType;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public int getOrderState() {
        return mOrderState;
    }

    public void setOrderState(int orderState) {
        this.mOrderState = orderState;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mOrderState);
        // A null message is written, and read back, as null by writeString and readString.
        out.writeString(mMessage);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mOrderState = in.readInt();
        mMessage = in.readString();
    }

    public static final Creator<DataBufferRedeemResponse> CREATOR = new Creator<DataBufferRedeemResponse>() {
        public DataBufferRedeemResponse createFromParcel(Parcel in) {
            return new DataBufferRedeemResponse(in);
        }

        public DataBufferRedeemResponse[] newArray(int size) {
            return new DataBufferRedeemResponse[size];
        }
    };

    @Override
    protected List<String> getFields() {
        // Appends after the superclass entries, so those appear first in toString.
        List<String> fields = super.getFields();

        fields.add(Logger.format("mOrderState [%d]", mOrderState));
        fields.add(Logger.format("mMessage [%s]", mMessage));

        return fields;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }

}
