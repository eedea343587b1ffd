/*
 * Carries a guid, a content type, a timestamp and a usage category between Android components as a
 * Parcelable. writeToParcel and readFromParcel move the four values in one fixed order (string,
 * parcelable, long, parcelable), so the Parcel constructor, reached through CREATOR, rebuilds the
 * same state. The no-arg constructor plus setters builds one by hand.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class TimestampResponse implements Parcelable
{
	private String					 	 mGuid;
	private UsageResponseTypeEnum  	 mContentType;
	private long					 	 mTimestamp;
	private UsageCategoryEnum		 	 mUsageCategory;
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing only one side
	 * would misread every value after the change. Null enum references written by writeParcelable
	 * come back as null.
	 */
	private void readFromParcel(Parcel in)
	{
		setGuid(in.readString());
		setContentType((UsageResponseTypeEnum) in.readParcelable(UsageResponseTypeEnum.class.getClassLoader()));
		setTimestamp(in.readLong());
		setUsageCategory((UsageCategoryEnum) in.readParcelable(UsageCategoryEnum.class.getClassLoader()));
	}

	public static final Parcelable.Creator<TimestampResponse> CREATOR = new Parcelable.Creator<TimestampResponse>()
	{
		@Override
		public TimestampResponse createFromParcel(final Parcel in)
		{
			return new TimestampResponse(in);
		}

		@Override
		public TimestampResponse[] newArray(final int size)
		{
			return new TimestampResponse[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.mGuid);
		dest.writeParcelable(mContentType, flags);
		dest.writeLong(this.mTimestamp);
		dest.writeParcelable(this.mUsageCategory, flags);
	}
	
	public TimestampResponse()
	{
		
	}
	
	public TimestampResponse(final Parcel in)
	{
		this.readFromParcel(in);
	}
		
	public String getGuid()
	{
		return mGuid;
	}
	
	public long getTimestamp()
	{
		return mTimestamp;
	}
	
	public UsageCategoryEnum getUsageCategory()
	{
		return mUsageCategory;
	}
	
	public void setContentType(UsageResponseTypeEnum contentType)
	{
		this.mContentType = contentType;
	}
	
	public void setGuid(String guid)
	{
		this.mGuid = guid;
	}

	public void setTimestamp(long timestamp)
	{
		this.mTimestamp = timestamp;
	}

	public void setUsageCategory(UsageCategoryEnum usageCategory)
	{
		this.mUsageCategory = usageCategory;
	}
}
