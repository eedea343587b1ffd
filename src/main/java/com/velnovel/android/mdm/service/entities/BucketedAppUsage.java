/*
 * Holds usage records grouped by bucket: a map from a Long bucket key to the list of Usage objects
 * in that bucket, plus the grouping interval type and count and a bucket epoch. Callers fill it
 * through add or setUsage and read it through get or getUsage. The Parcel constructor rebuilds all
 * four fields in the order writeToParcel wrote them.
 */
package com.velnovel.android.mdm.service.entities;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * BucketedAppUsage represents a map, on a per-bucket basis, of a List of Usage objects.
 */

public class BucketedAppUsage implements Parcelable, Serializable
{
  private long                  mBucketEpoch;

  private IntervalTypeEnum      mGroupingIntervalType;

  private int                   mGroupingIntervalCount;
  
  /**
   * One list per Long bucket key.
   */
  private HashMap<Long, List<Usage>> mUsage;

  /**
   * Lint's UseSparseArrays warning is silenced because a HashMap with Long keys is kept; new
   * instances start with type Unknown, count 0 and an empty map.
   */
  @SuppressLint("UseSparseArrays")
  public BucketedAppUsage()
  {
    mGroupingIntervalType = IntervalTypeEnum.Unknown;
    mUsage = new HashMap<Long, List<Usage>>();
  }

  public HashMap<Long, List<Usage>> getUsage()
  {
    // Returns the live map, so changes a caller makes to it show up here.
    return mUsage;
  }

  public void setUsage(HashMap<Long, List<Usage>> usage)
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

  public List<Usage> get(Long bucketMetric)
  {
    // Returns null when the bucket has no entry.
    return mUsage.get(bucketMetric);
  }
  
  public void add(Long key, List<Usage> usage)
  {
    // Replaces, rather than appends to, any list already stored under the key.
    mUsage.put(key, usage);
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
    out.writeLong(mBucketEpoch);
    out.writeParcelable(mGroupingIntervalType, flags);
    out.writeInt(mGroupingIntervalCount);
    // readMap later restores each key with its list in the same pairing.
    out.writeMap(mUsage);
  }

  private void readFromParcel(Parcel in)
  {
    mBucketEpoch = in.readLong();
    mGroupingIntervalType = in.readParcelable(IntervalTypeEnum.class.getClassLoader());
    mGroupingIntervalCount = in.readInt();

    // Clears the map made by this() before filling it from the parcel.
    mUsage.clear();
    in.readMap(mUsage, Usage.class.getClassLoader());
  }

  public BucketedAppUsage(Parcel in)
  {
    this();
    readFromParcel(in);
  }

  public static final Parcelable.Creator<BucketedAppUsage> CREATOR = new Parcelable.Creator<BucketedAppUsage>()
  {
    public BucketedAppUsage createFromParcel(Parcel in)
    {
      return new BucketedAppUsage(in);
    }

    public BucketedAppUsage[] newArray(int size)
    {
      return new BucketedAppUsage[size];
    }
  };
}
