package com.velnovel.android.mdm.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

public class MissingData implements Parcelable
{
	// Parcelable Implementation
	public static final Parcelable.Creator<MissingData> CREATOR = new Parcelable.Creator<MissingData>()
	{
		@Override
		public MissingData createFromParcel(Parcel in)
		{
			return new MissingData(in);
		}

		@Override
		public MissingData[] newArray(int size)
		{
			return new MissingData[size];
		}
	};

	// Fields
	public long	startTime;
	public long	endTime;
	
	// Methods
	
	/**
	 * @return the number of days for the length of this interval of missing data, or -1 if this interval is not longer than 24 hours
	 */
	public int getDurationInDays()
	{
	    int result = -1;
	    
	    // Only intervals strictly longer than one day count, and the division truncates. For
	    // example, 36 hours gives 1, while exactly 24 hours gives -1.
	    long milliSecondsDiff = endTime - startTime;
	    if (milliSecondsDiff > TimeUnit.DAYS.toMillis(1))
	    {
	        result = (int) (milliSecondsDiff / TimeUnit.DAYS.toMillis(1));
	    }
	    
	    return result;
	}

	public MissingData()
	{
		// Both bounds start equal, so a new instance has zero length and reports -1 days.
		startTime = Long.MAX_VALUE;
		endTime = Long.MAX_VALUE;
	}
	
	public MissingData(Parcel in)
	{
		// This read order must match writeToParcel: startTime, then endTime.
		startTime = in.readLong();
		endTime = in.readLong();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(startTime);
		dest.writeLong(endTime);
	}
}
