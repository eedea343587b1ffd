/*
 * Carries the result of collecting a bonus: a state code, a message and a point count. These are
 * appended to the DataBufferResponse fields both when parcelled and when listed for toString. Both
 * constructors start with STATE_UNKNOWN and zero points. The Parcel constructor then replaces all
 * three fields with parcelled values, read after the superclass fields in the order writeToParcel
 * wrote them.
 */
package com.velnovel.android.mdm.common.sdk.entities.dataBuffer;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;
import app.hibernation.Logger;

import java.util.List;

public class DataBufferCollectBonusResponse extends DataBufferResponse implements Parcelable {

    @SuppressWarnings("unused")
    private static final String TAG = "DBCollectBonusResponse";

    /**
     * Only two codes are defined, but mCollectState holds any int passed to setCollectState, not
     * just these.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_SUCCESS = 1;

    private int mCollectState;
    private String mMessage;
    private int mPoints;

    public DataBufferCollectBonusResponse(Parcel in) {
        this.mCollectState = STATE_UNKNOWN;
        this.mPoints = 0;
        readFromParcel(in);
    }

    public DataBufferCollectBonusResponse(DataBufferRequestTypeEnum requestType) {
        this.mCollectState = STATE_UNKNOWN;
        this.mPoints = 0;
        // mMessage stays null until setMessage is called; writeString and readString carry that
        // null through a Parcel.
        this.mRequestType = requestType;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public int getCollectState() {
        return mCollectState;
    }

    public void setCollectState(int state) {
        this.mCollectState = state;
    }

    public int getPoints() {
        return mPoints;
    }

    public void setPoints(int points) {
        this.mPoints = points;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mCollectState);
        out.writeString(mMessage);
        out.writeInt(mPoints);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mCollectState = in.readInt();
        mMessage = in.readString();
        mPoints = in.readInt();
    }

    public static final Creator<DataBufferCollectBonusResponse> CREATOR = new Creator<DataBufferCollectBonusResponse>() {
        public DataBufferCollectBonusResponse createFromParcel(Parcel in) {
            return new DataBufferCollectBonusResponse(in);
        }

        public DataBufferCollectBonusResponse[] newArray(int size) {
            return new DataBufferCollectBonusResponse[size];
        }
    };

    @Override
    protected List<String> getFields() {
        // Starts from the superclass list and appends to it, so the superclass entries come first
        // in toString output.
        List<String> fields = super.getFields();

        fields.add(Logger.format("mCollectState [%d]", mCollectState));
        fields.add(Logger.format("mMessage [%s]", mMessage));
        fields.add(Logger.format("mPoints [%d]", mPoints));

        return fields;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }

}
