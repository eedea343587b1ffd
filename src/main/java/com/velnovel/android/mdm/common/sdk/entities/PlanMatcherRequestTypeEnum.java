/*
 * Names the kinds of plan-matcher request a response belongs to, and crosses a Parcel as its
 * ordinal.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enum to describe the different types of request a PlanMatcherResponse is associated to
 */
public enum PlanMatcherRequestTypeEnum implements Parcelable
{
    SendPlansRequest,
    SendPlanDetailsRequest,
    UpdatePlanPricesRequest,
    UpdatePlanOrderRequest;

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Only the ordinal is written, so reordering constants changes which request type a stored
        // int decodes to.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<PlanMatcherRequestTypeEnum> CREATOR = new Parcelable.Creator<PlanMatcherRequestTypeEnum>()
    {

        @Override
        public final PlanMatcherRequestTypeEnum createFromParcel(Parcel in)
        {
            // An int outside the range of values() throws ArrayIndexOutOfBoundsException.
            return PlanMatcherRequestTypeEnum.values()[in.readInt()];
        }

        @Override
        public final PlanMatcherRequestTypeEnum[] newArray(int size)
        {
            return new PlanMatcherRequestTypeEnum[size];
        }

    };
}
