/*
 * Adds an android.graphics.Path to a plain usage series. Parceling is left entirely to the base
 * series, so the path is null after unparceling.
 */
package com.velnovel.android.mdm.client.common.data;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import plans.Plan;

public class BarGraphSeries extends UsageSeries
{
    public static final Parcelable.Creator<BarGraphSeries> CREATOR = new Parcelable.Creator<BarGraphSeries>()
    {
        @Override
        public BarGraphSeries createFromParcel(Parcel in)
        {
            return new BarGraphSeries(in);
        }

        @Override
        public BarGraphSeries[] newArray(int size)
        {
            return new BarGraphSeries[size];
        }
    };
	
	/** Not written to the parcel. */
	public Path		path;

	public BarGraphSeries(Parcel in)
	{
		super(in);
	}

	public BarGraphSeries(Plan planConfig)
	{
		super(planConfig);
	}
}
