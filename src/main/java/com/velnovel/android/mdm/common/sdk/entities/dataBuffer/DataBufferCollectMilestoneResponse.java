/*
 * Carries the result of collecting a check-in milestone as a state code, a message and a point
 * count, layered on DataBufferResponse. Parcelling writes the superclass fields first and then
 * these three. readFromParcel reads them back in that same sequence. toString shows every field
 * because getFields extends the superclass list.
 */
package com.velnovel.android.mdm.common.sdk.entities.dataBuffer;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;
import app.hibernation.Logger;

import java.util.List;

public class DataBufferCollectMilestoneResponse extends DataBufferResponse implements Parcelable {

    @SuppressWarnings("unused")
    private static final String TAG = "DBCollectResponse";

    /**
     * Codes for mCollectState: success, already collected, or too few check-ins. 0 remains until a
     * result is set.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ALREADY_COLLECTED = 2;
    public static final int STATE_INSUFFICIENT_CHECKINS = 3;

    private int mCollectState;
    private String mMessage;
    private int mPoints;

    /**
     * The defaults set here do not survive, because readFromParcel overwrites the state and points
     * with parcelled values.
     */
    public DataBufferCollectMilestoneResponse(Parcel in) {
        this.mCollectState = STATE_UNKNOWN;
        this.mPoints = 0;
        readFromParcel(in);
    }

    public DataBufferCollectMilestoneResponse(DataBufferRequestTypeEnum requestType) {
        this.mCollectState = STATE_UNKNOWN;
        this.mPoints = 0;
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

    public static final Creator<DataBufferCollectMilestoneResponse> CREATOR = new Creator<DataBufferCollectMilestoneResponse>() {
        public DataBufferCollectMilestoneResponse createFromParcel(Parcel in) {
            return new DataBufferCollectMilestoneResponse(in);
        }

        public DataBufferCollectMilestoneResponse[] newArray(int size) {
            return new DataBufferCollectMilestoneResponse[size];
        }
    };

    @Override
    protected List<String> getFields() {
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
