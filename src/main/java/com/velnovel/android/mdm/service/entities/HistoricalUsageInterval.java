/*
 * Describes a span of usage history as an interval type plus a count, read from and written to
 * JSON through Gson names and passed between processes as a Parcelable. Two instances are equal
 * when type and count match, and toDays turns the span into a whole number of days.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HistoricalUsageInterval 
implements Parcelable
{
  /**
   * Gson reads and writes this field under the JSON name interval_type.
   */
  @SerializedName("interval_type")
  private IntervalTypeEnum mIntervalType;
  
  @SerializedName("interval_count")
  private int              mIntervalCount;
  
  public HistoricalUsageInterval(IntervalTypeEnum intervalType, int intervalCount)
  {
    mIntervalType = intervalType;
    mIntervalCount = intervalCount;
  }
  
  public IntervalTypeEnum getIntervalType()
  {
    return(mIntervalType);
  }

  public void setIntervalType(IntervalTypeEnum intervalType)
  {
    mIntervalType = intervalType;
  }

  public int getIntervalCount()
  {
    return(mIntervalCount);
  }

  public void setIntervalCount(int intervalCount)
  {
    mIntervalCount = intervalCount;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    boolean equal = true;
    
    if(this == obj) return true;
    if((obj == null) || (getClass() != obj.getClass())) return false;
    HistoricalUsageInterval that = (HistoricalUsageInterval) obj;
    if((mIntervalCount != that.mIntervalCount) || (mIntervalType != that.mIntervalType)) equal = false;
    
    return equal;
  }
  
  @Override
  public int hashCode()
  {
    // Combines the same two fields that equals compares, so equal intervals hash alike.
    int result = (mIntervalType != null ? mIntervalType.hashCode() : 0);
    result = 31 * result + mIntervalCount;
    return result;
  }
  
  /**
   * Multiplies the count by a fixed day length per type and truncates: 3 Weekly gives 21, 2
   * Monthly gives 60, and 23 Hourly gives about 0.96, which truncates to 0. A count of zero or
   * less returns Integer.MAX_VALUE, and a type outside the four cases gives 0 for any positive
   * count.
   */
  public int toDays() {
    float daysPerInterval = 0.0f;
    switch (mIntervalType) {
      case Hourly:
        daysPerInterval = 0.041666668f;
        break;
      case Daily:
        daysPerInterval = 1.0f;
        break;
      case Weekly:
        daysPerInterval = 7.0f;
        break;
      case Monthly:
        daysPerInterval = 30.0f;
        break;
      default:
        break;
    }
    
    int days = Integer.MAX_VALUE;
    if (mIntervalCount > 0) {
      days = (int)(mIntervalCount * daysPerInterval);  
    }
    return days;
  }
  
  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    // The type travels as its ordinal, so sender and receiver need the same IntervalTypeEnum
    // order.
    out.writeInt(mIntervalType.ordinal());
    out.writeInt(mIntervalCount);
  }

  private void readFromParcel(Parcel in)
  {
    // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here.
    mIntervalType = IntervalTypeEnum.values()[in.readInt()];
    mIntervalCount = in.readInt();
  }
  
  public HistoricalUsageInterval(Parcel in)
  {
    readFromParcel(in);
  }

  public static final Parcelable.Creator<HistoricalUsageInterval> CREATOR = new Parcelable.Creator<HistoricalUsageInterval>()
  {
    @Override
    public HistoricalUsageInterval createFromParcel(Parcel in)
    {
      return (new HistoricalUsageInterval(in));
    }

    @Override
    public HistoricalUsageInterval[] newArray(int size)
    {
      return new HistoricalUsageInterval[size];
    }
  };
}
