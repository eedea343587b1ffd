/*
 * Carries the result of a plan-matcher request: which request type it answers, the server response
 * code, a success flag and the plans returned. The values are set through setters or the
 * request-type constructor, and the whole object crosses a Parcel using a fixed field order.
 * toString summarises the fields for logging, showing only the number of plans.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import app.hibernation.Logger;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for the response to a PlanMatcher request
 *
 */
public class PlanMatcherResponse implements Parcelable {
    private static final String TAG = "PlanMatcherResponse";

    private PlanMatcherRequestTypeEnum mRequestType;
    private ServerResponseCodeEnum mServerResponseCode;
    private boolean mWasSuccessful;
    private List<AvailablePlan> mAvailablePlans;

    public PlanMatcherResponse() {
    }

    /**
     * Only the request type is set here; the response code and plan list stay null and the success
     * flag stays false until their setters are called.
     */
    public PlanMatcherResponse(PlanMatcherRequestTypeEnum requestType) {
        mRequestType = requestType;
    }

    public PlanMatcherResponse(Parcel in) {
        readFromParcel(in);
    }

    public PlanMatcherRequestTypeEnum getRequestType() {
        return mRequestType;
    }

    public void setRequestType(PlanMatcherRequestTypeEnum requestType) {
        this.mRequestType = requestType;
    }

    public ServerResponseCodeEnum getServerResponseCode() {
        return mServerResponseCode;
    }

    public void setServerResponseCode(ServerResponseCodeEnum serverResponseCode) {
        this.mServerResponseCode = serverResponseCode;
    }

    public boolean getWasSuccessful() {
        return mWasSuccessful;
    }

    public void setWasSuccessful(boolean wasSuccessful) {
        this.mWasSuccessful = wasSuccessful;
    }

    public List<AvailablePlan> getAvailablePlans() {
        return mAvailablePlans;
    }

    public void setAvailablePlans(List<AvailablePlan> availablePlans) {
        this.mAvailablePlans = availablePlans;
    }

    /* Begin Parcelable interface methods */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Both enums are written with writeParcelable, so a null request type or response code is
        // parceled and read back as null.
        out.writeParcelable(mRequestType, 0);
        out.writeParcelable(mServerResponseCode, 0);
        // A boolean is written as byte 1 or 0, and readFromParcel treats only 1 as true.
        out.writeByte((byte) (mWasSuccessful ? 1 : 0));
        // The list is written with writeList, so its order matches readList in readFromParcel.
        out.writeList(mAvailablePlans);
    }

    private void readFromParcel(Parcel in) {
        // The list is created before reading because readList adds into an existing list; after
        // unparceling, mAvailablePlans is a fresh ArrayList and not the list that was written.
        mAvailablePlans = new ArrayList<AvailablePlan>();
        // Reads in the same order writeToParcel writes, passing each type's class loader so the
        // nested Parcelables can be found.
        mRequestType = in.readParcelable(PlanMatcherRequestTypeEnum.class.getClassLoader());
        mServerResponseCode = in.readParcelable(ServerResponseCodeEnum.class.getClassLoader());
        mWasSuccessful = in.readByte() == 1;
        in.readList(mAvailablePlans, AvailablePlan.class.getClassLoader());
    }

    public static final Parcelable.Creator<PlanMatcherResponse> CREATOR = new Parcelable.Creator<PlanMatcherResponse>() {

        @Override
        public final PlanMatcherResponse createFromParcel(Parcel in) {
            return new PlanMatcherResponse(in);
        }

        @Override
        public final PlanMatcherResponse[] newArray(int size) {
            return new PlanMatcherResponse[size];
        }

    };
    /* End Parcelable interface methods */

    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        // A null enum is passed through as null rather than calling name() on it.
        fields.add(Logger.format("mRequestType [%s]", (mRequestType == null ? null : mRequestType.name())));
        fields.add(Logger.format("mServerResponseCOde [%s]", (mServerResponseCode == null ? null : mServerResponseCode.name())));
        fields.add(Logger.format("mWasSuccessful [%s]", String.valueOf(mWasSuccessful)));
        // Only the plan count is logged, with 0 when the list is null, so the log does not include
        // each plan.
        fields.add(Logger.format("mAvailablePlans [%d]", (mAvailablePlans == null ? 0 : mAvailablePlans.size())));
        return fields;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }
}
