/*
 * Records that a survey was completed, stored by ORMLite in the completed_survey table and passed
 * between processes as a Parcelable. The fields travel through the parcel in the fixed order id,
 * survey id, timestamp.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.util.ListJoiner;
import app.hibernation.Logger;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "completed_survey")
public class CompletedSurvey implements Parcelable
{
    private static final String TAG = "CompletedSurvey";

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * Unique, so the table holds at most one completion row per survey id; inserting a second row
     * for the same survey is rejected by the database.
     */
    @DatabaseField(canBeNull = false, columnName = "survey_id", unique = true)
    private int mSurveyId;

    @DatabaseField(canBeNull = false, columnName = "timestamp")
    private long mTimestamp;

    public CompletedSurvey()
    {
        super();
    }

    public CompletedSurvey(Parcel in)
    {
        super();
        readFromParcel(in);
    }

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        this.mId = id;
    }

    public int getSurveyId()
    {
        return mSurveyId;
    }

    public void setSurveyId(int surveyId)
    {
        this.mSurveyId = surveyId;
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.mTimestamp = timestamp;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Must stay matched with readFromParcel: an int, an int, then a long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeInt(mSurveyId);
        dest.writeLong(mTimestamp);
    }

    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        mSurveyId = in.readInt();
        mTimestamp = in.readLong();
    }

    /**
     * Required by Parcelable; createFromParcel hands the parcel to the Parcel constructor, which
     * runs readFromParcel.
     */
    public static final Parcelable.Creator<CompletedSurvey> CREATOR = new Parcelable.Creator<CompletedSurvey>()
    {
        @Override
        public CompletedSurvey createFromParcel(Parcel in) { return new CompletedSurvey(in); }

        @Override
        public CompletedSurvey[] newArray(int size)
        {
            return new CompletedSurvey[size];
        }
    };

    /**
     * Feeds toString, which joins the three label-and-value strings with commas, for example mId
     * [1],mSurveyId [5],mTimestamp [0].
     */
    private List<String> getFields()
    {
        List<String> fieldsList = new ArrayList<String>();
        fieldsList.add(Logger.format("mId [%d]", mId));
        fieldsList.add(Logger.format("mSurveyId [%d]", mSurveyId));
        fieldsList.add(Logger.format("mTimestamp [%d]", mTimestamp));
        return fieldsList;
    }

    @Override
    public String toString()
    {
        return ListJoiner.join(getFields(), ",");
    }

    /**
     * Equal when both the row id and the survey id match; the timestamp is ignored. A
     * non-CompletedSurvey argument is logged together with its exception and gives false.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o == null)
        {
            return result;
        }
        CompletedSurvey other;
        try
        {
            other = (CompletedSurvey) o;
        }
        catch (ClassCastException e)
        {
            Logger.log(TAG, "Can't cast to CompletedSurvey", e);
            return result;
        }
        if (mId == other.mId && mSurveyId == other.mSurveyId)
        {
            result = true;
        }
        return result;
    }
}
