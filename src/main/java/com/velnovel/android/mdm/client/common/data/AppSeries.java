/*
 * Marks a usage series with one usage category. The category is written to a parcel right after
 * the base series fields and read back right after them, so it survives the trip across a parcel.
 */
package com.velnovel.android.mdm.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import plans.Plan;

public class AppSeries extends UsageSeries
{
	// Parcelable Implementation
	public static final Parcelable.Creator<AppSeries> CREATOR = new Parcelable.Creator<AppSeries>()
	{
		@Override
		public AppSeries createFromParcel(Parcel in)
		{
			return new AppSeries(in);
		}

		@Override
		public AppSeries[] newArray(int size)
		{
			return new AppSeries[size];
		}
	};
	
	// Fields
	public final UsageCategoryEnum	category;
	
	// Methods
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		
		dest.writeParcelable(category, flags);
	}
	
	public AppSeries(Parcel in)
	{
		super(in);
		
		// This read must come after super(in) consumes the base fields, because writeToParcel
		// writes the category after them. Reading it in any other order would shift every value
		// that follows.
		category = (UsageCategoryEnum) in.readParcelable(UsageCategoryEnum.class.getClassLoader());
	}

	public AppSeries(Plan planConfig, UsageCategoryEnum category)
	{
		super(planConfig);
		
		this.category = category;
	}
}
