/*
 * Maps one row of the usage_stat table, tying a plan config and an app version to a start and end
 * time, a last-used time, time in foreground, launch count, last event and interval type. ORMLite
 * fills the fields through the annotations, and callers set them through the setters. Equality and
 * hashing cover the stored values but not the generated id, so a stat built in memory can match
 * one read back from the table.
 */
package com.velnovel.android.mdm.service.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Objects;

@DatabaseTable(tableName = "usage_stat")
public class UsageStat
{
    /**
     * Generated by the database on insert; it stays 0 on an object that was never saved.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int                 mId;

    /**
     * Both foreign columns name usagestat_index, so ORMLite builds one index over the pair; a
     * foreign column stores only the referenced row's id.
     */
    @DatabaseField(columnName = "plan_config_id", foreign = true, indexName = "usagestat_index")
    private PlanConfig          mPlanConfig;

    @DatabaseField(columnName = "app_version_id", foreign = true, indexName = "usagestat_index")
    private AppVersion          mAppVersion;

    /**
     * DATE_LONG stores the date as epoch milliseconds in a long column.
     */
    @DatabaseField(columnName = "start_time", dataType = DataType.DATE_LONG)
    private Date                mStartTime;

    @DatabaseField(columnName = "end_time", dataType = DataType.DATE_LONG)
    private Date                mEndTime;

    @DatabaseField(columnName = "last_time_used", dataType = DataType.DATE_LONG)
    private Date                mLastUsedTime;

    @DatabaseField(columnName = "time_in_foreground")
    private long                mTimeInForeground;

    /**
     * ENUM_INTEGER stores the ordinal, so reordering IntervalTypeEnum constants changes what
     * stored rows mean.
     */
    @DatabaseField(columnName = "interval_type", dataType = DataType.ENUM_INTEGER)
    private IntervalTypeEnum    mIntervalType;

    @DatabaseField(columnName = "launch_count")
    private int                 mLaunchCount;

    @DatabaseField(columnName = "last_event")
    private int                 mLastEvent;


    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || !(o instanceof UsageStat))
        {
            return false;
        }
        UsageStat usageStat = (UsageStat) o;
        // Compares every persisted field except mId and mIntervalType, with Objects.equals letting
        // a null date or foreign object match only null; for example, two stats that differ only
        // in interval type are equal.
        return !(!Objects.equals(mPlanConfig, usageStat.mPlanConfig) ||
                 !Objects.equals(mAppVersion, usageStat.mAppVersion) ||
                 !Objects.equals(mStartTime, usageStat.mStartTime) ||
                 !Objects.equals(mEndTime, usageStat.mEndTime) ||
                 !Objects.equals(mLastUsedTime, usageStat.mLastUsedTime) ||
                 mTimeInForeground != usageStat.mTimeInForeground ||
                 mLaunchCount != usageStat.mLaunchCount ||
                 mLastEvent != usageStat.mLastEvent);
    }


    /**
     * Uses only the plain fields compared by equals. The foreign fields are left out, so their own
     * hashCode cannot make equal stats hash differently.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(mStartTime, mEndTime, mLastUsedTime, mTimeInForeground, mLaunchCount,
                            mLastEvent);
    }


    @Override
    public String toString()
    {
        // Unlike equals, this includes mId and mIntervalType, so two equal stats can print
        // differently.
        return "UsageStat{" +
               "mId=" + mId +
               ", mPlanConfig=" + mPlanConfig +
               ", mAppVersion=" + mAppVersion +
               ", mStartTime=" + mStartTime +
               ", mEndTime=" + mEndTime +
               ", mLastUsedTime=" + mLastUsedTime +
               ", mTimeInForeground=" + mTimeInForeground +
               ", mIntervalType=" + mIntervalType +
               ", mLaunchCount=" + mLaunchCount +
               ", mLastEvent=" + mLastEvent +
               '}';
    }

    
    public AppVersion getAppVersion()
    {
        return mAppVersion;
    }


    
    public Date getEndTime()
    {
        return mEndTime;
    }


    public int getId()
    {
        return mId;
    }
    

    public IntervalTypeEnum getIntervalType()
    {
        return mIntervalType;
    }


    
    public PlanConfig getPlanConfig()
    {
        return mPlanConfig;
    }

    
    public Date getStartTime()
    {
        return mStartTime;
    }
    

    public void setAppVersion(AppVersion appVersion)
    {
        mAppVersion = appVersion;
    }


    
    public void setEndTime(Date endTime)
    {
        mEndTime = endTime;
    }


    /**
     * Set by ORMLite after insert; changing it does not affect equals or hashCode.
     */
    public void setId(int id)
    {
        mId = id;
    }


    public void setIntervalType(IntervalTypeEnum intervalType)
    {
        mIntervalType = intervalType;
    }


    
    public void setPlanConfig(PlanConfig configuration)
    {
        mPlanConfig = configuration;
    }


    
    public void setStartTime(Date startTime)
    {
        mStartTime = startTime;
    }

    
    public void setLaunchCount(int launchCount)
    {
        this.mLaunchCount = launchCount;
    }

    
    public void setLastEvent(int lastEvent)
    {
        this.mLastEvent = lastEvent;
    }

    
    public void setlastUsedTime(Date lastTimeUsed)
    {
        this.mLastUsedTime = lastTimeUsed;
    }

    
    public void setTimeInForeground(long timeInForeground)
    {
        this.mTimeInForeground = timeInForeground;
    }
}
