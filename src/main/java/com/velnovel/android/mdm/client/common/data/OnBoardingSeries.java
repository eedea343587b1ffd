/*
 * Ties a usage series to one target date that is never earlier than its plan's start. The date is
 * parceled as epoch milliseconds after the base fields, and -1 stands in for a null date.
 */
package com.velnovel.android.mdm.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import plans.Plan;

public class OnBoardingSeries extends UsageSeries implements Parcelable
{
    /** Creator for Parcelable implementation. */
    public static final Parcelable.Creator<OnBoardingSeries> CREATOR = new Parcelable.Creator<OnBoardingSeries>()
            {
        @Override
        public OnBoardingSeries createFromParcel(Parcel in)
        {
            return new OnBoardingSeries(in);
        }

        @Override
        public OnBoardingSeries[] newArray(int size)
        {
            return new OnBoardingSeries[size];
        }
    };

    /** The date this series is targeted to */
    public Date     date;

    public OnBoardingSeries(Parcel in)
    {
        super(in);

        long readLong = in.readLong();

        date = (readLong != -1) ? new Date(readLong) : null;
    }

    public OnBoardingSeries(Plan planConfig, Date date)
    {
        super(planConfig);

        // Keeps the later of the two instants, so a date of 1000 ms against a plan start of 5000
        // ms stores 5000 ms. A null date, or a plan with a null start date, throws here.
        this.date = new Date(Math.max(date.getTime(), planConfig.getStartDate().getTime()));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeLong((date != null) ? date.getTime() : -1);
    }
}
