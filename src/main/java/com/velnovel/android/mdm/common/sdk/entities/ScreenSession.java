/*
 * Maps one screen session, a start and an end instant each with its own time zone offset, to a row
 * of the ORMLite table screen_session, and also passes it between Android components as a
 * Parcelable. ORMLite fills the generated id when the row is created and stores both Dates as long
 * milliseconds. Parcel copies carry the same five values in the order id, start time, start
 * offset, end time, end offset. Both Dates must be set before writeToParcel or toString, since
 * each calls getTime on them.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.util.ListJoiner;
import app.hibernation.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Model class for a specific screen session
 */
@DatabaseTable(tableName = "screen_session")
public class ScreenSession implements Parcelable
{
    /*
     * Public Static Members
     */

    public static final Parcelable.Creator<ScreenSession> CREATOR   = new Parcelable.Creator()
    {
        public ScreenSession createFromParcel(Parcel in)
        {
            return new ScreenSession(in);
        }

        public ScreenSession[] newArray(int size)
        {
            return new ScreenSession[size];
        }
    };

    /*
     * Data Members
     */

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * DATE_LONG keeps the Date as epoch milliseconds in a long column, and canBeNull=false
     * declares that column not null.
     */
    @DatabaseField(columnName = "start_time", dataType = DataType.DATE_LONG, canBeNull = false)
    private Date mStartTime;

    @DatabaseField(columnName = "end_time", dataType = DataType.DATE_LONG, canBeNull = false)
    private Date mEndTime;

    /**
     * Start and end offsets are separate columns, so a session can carry a different offset at
     * each end.
     */
    @DatabaseField(columnName = "start_time_zone_offset", canBeNull = false)
    private int mStartTimeZoneOffset;

    @DatabaseField(columnName = "end_time_zone_offset", canBeNull = false)
    private int mEndTimeZoneOffset;

    // ------------------------------------------------------------------------------------------------------------------------------------------------------------------ //
    /*
     * Constructors
     */

    // No-argument constructor required by ORMLite
    public ScreenSession()
    {
    }

    public ScreenSession(Parcel in)
    {
        readFromParcel(in);
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------------------ //
    /*
     * Getters/Setters
     */

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public Date getStartTime()
    {
        return mStartTime;
    }

    public void setStartTime(Date startTime)
    {
        mStartTime = startTime;
    }

    public Date getEndTime()
    {
        return mEndTime;
    }

    public void setEndTime(Date endTime)
    {
        mEndTime = endTime;
    }

    public int getStartTimeZoneOffset()
    {
        return mStartTimeZoneOffset;
    }

    public void setStartTimeZoneOffset(int startTimeZoneOffset)
    {
        mStartTimeZoneOffset = startTimeZoneOffset;
    }

    public int getEndTimeZoneOffset()
    {
        return mEndTimeZoneOffset;
    }

    public void setEndTimeZoneOffset(int endTimeZoneOffset)
    {
        mEndTimeZoneOffset = endTimeZoneOffset;
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------------------ //
    /*
     * Parcelable Implementation
     */

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(mId);
        // Dates travel as millisecond longs and are rebuilt with new Date on read, so the copy
        // holds new Date objects for the same instants.
        out.writeLong(mStartTime.getTime());
        out.writeInt(mStartTimeZoneOffset);
        out.writeLong(mEndTime.getTime());
        out.writeInt(mEndTimeZoneOffset);
    }

    /**
     * Reads in writeToParcel order, which pairs each time with its offset rather than following
     * the field declaration order.
     */
    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        mStartTime = new Date(in.readLong());
        mStartTimeZoneOffset = in.readInt();
        mEndTime = new Date(in.readLong());
        mEndTimeZoneOffset = in.readInt();
    }

    private List<String> getFields()
    {
        List<String> fieldList = new ArrayList<String>();

        fieldList.add(Logger.format("mId [%d]", mId));
        // Logs raw millisecond values, so a start at the epoch gives "mStartTime [0]".
        fieldList.add(Logger.format("mStartTime [%d]", mStartTime.getTime()));
        fieldList.add(Logger.format("mStartTimeZoneOffset [%d]", mStartTimeZoneOffset));
        fieldList.add(Logger.format("mEndTime [%d]", mEndTime.getTime()));
        fieldList.add(Logger.format("mEndTimeZoneOffset [%d]", mEndTimeZoneOffset));

        return fieldList;
    }

    @Override
    public String toString()
    {
        return ListJoiner.join(getFields(), ",");
    }

}
