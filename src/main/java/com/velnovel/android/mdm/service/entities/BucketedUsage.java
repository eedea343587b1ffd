/*
 * Holds one Usage per bucket in a map keyed by a Long bucket value, along with the grouping
 * interval type and count and a bucket epoch. It has the same fields and parcel layout as
 * BucketedAppUsage, except that each bucket maps to a single Usage instead of a list.
 */
package com.velnovel.android.mdm.service.entities;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * BucketedUsage.<p />
 * 
 * Value object that holds one Usage object per bucket.<p />
 */
public class BucketedUsage implements Parcelable, Serializable
{
	private long mBucketEpoch = 0;
	private IntervalTypeEnum mGroupingIntervalType;
	private int mGroupingIntervalCount;
	private HashMap<Long, Usage> mUsage;
	
	/**
	 * New instances start at epoch 0, type Unknown, count 0 and an empty map; lint's sparse-array
	 * suggestion is silenced because HashMap is kept.
	 */
	@SuppressLint("UseSparseArrays")
	public BucketedUsage()
	{
		mBucketEpoch = 0;
		mGroupingIntervalType = IntervalTypeEnum.Unknown;
		mUsage = new HashMap<Long, Usage>();
	}
	
	public HashMap<Long, Usage> getUsage()
	{
		return mUsage;
	}
	
	public void setUsage(HashMap<Long, Usage> usage)
	{
		mUsage = usage;
	}
	
	public boolean isEmpty()
	{
	  return mUsage.isEmpty();
	}
	
	public IntervalTypeEnum getGroupingIntervalType()
	{
		return (mGroupingIntervalType);
	}

	public void setGroupingIntervalType(IntervalTypeEnum groupingIntervalType)
	{
		mGroupingIntervalType = groupingIntervalType;
	}

	public int getGroupingIntervalCount()
	{
		return (mGroupingIntervalCount);
	}

	public void setGroupingIntervalCount(int groupingIntervalCount)
	{
		mGroupingIntervalCount = groupingIntervalCount;
	}

	public void add(Long key, Usage bucketUsage)
	{
		// A second add with the same key replaces the earlier Usage, so count stays at one for
		// that key.
		mUsage.put(key, bucketUsage);
	}
	
	public int count()
	{
		return mUsage.size();
	}
	
	public void setBucketEpoch(long bucketEpoch)
	{
		mBucketEpoch = bucketEpoch;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Must mirror readFromParcel: epoch, interval type, interval count, then the map.
		out.writeLong(mBucketEpoch);
		out.writeParcelable(mGroupingIntervalType, flags);
		out.writeInt(mGroupingIntervalCount);
		out.writeMap(mUsage);
	}

	private void readFromParcel(Parcel in)
	{
		mBucketEpoch = in.readLong();
		mGroupingIntervalType = (IntervalTypeEnum)in.readParcelable(IntervalTypeEnum.class.getClassLoader());
		mGroupingIntervalCount = in.readInt();

		mUsage.clear();
		// Usage's class loader lets the map values be rebuilt as Usage objects.
		in.readMap(mUsage, Usage.class.getClassLoader());
	}

	public BucketedUsage(Parcel in)
	{
		this();
		readFromParcel(in);
	}

	public static final Parcelable.Creator<BucketedUsage> CREATOR = new Parcelable.Creator<BucketedUsage>()
	{
		public BucketedUsage createFromParcel(Parcel in)
		{
			return new BucketedUsage(in);
		}

		public BucketedUsage[] newArray(int size)
		{
			return new BucketedUsage[size];
		}
	};
}
