/*
 * Stores a recurring zero-rated time window for a plan: a start time and a duration in seconds
 * into the day, plus a bitmask of weekdays. getIsTimeInSlot turns a Date into a weekday bit and a
 * seconds-into-day count, then hands both to getIsInTimeSlot. That helper checks the day with
 * isDay and the time against the half-open range from start to getEndTime. The slot is persisted
 * through ORMLite with a non-null foreign PlanConfig and is Parcelable. The Parcel read and write
 * order must stay the same: id, plan config, start, duration, days.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.StringUtils;

import app.hibernation.Logger;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@DatabaseTable(tableName = "zero_rated_time_slot")
public class ZeroRatedTimeSlot implements Parcelable {

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final Creator<ZeroRatedTimeSlot> CREATOR = new Creator<ZeroRatedTimeSlot>() {
        @Override
        public ZeroRatedTimeSlot createFromParcel(Parcel source) {
            return new ZeroRatedTimeSlot(source);
        }

        @Override
        public ZeroRatedTimeSlot[] newArray(int size) {
            return new ZeroRatedTimeSlot[size];
        }
    };
    /**
     * There is one bit per weekday, from Sunday in the lowest bit up to Saturday at 0x40, matching
     * 1 << (Calendar.DAY_OF_WEEK - 1). Days combine with OR; for example, MONDAY | FRIDAY gives
     * 0x22.
     */
    public final static int SUNDAY    = 0x01;
    public final static int MONDAY    = 0x02;
    public final static int TUESDAY   = 0x04;
    public final static int WEDNESDAY = 0x08;
    public final static int THURSDAY  = 0x10;
    public final static int FRIDAY    = 0x20;
    public final static int SATURDAY  = 0x40;

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////

    // @formatter:off
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * The plan config must be set before saving, because the column is not nullable; it is created
     * and loaded along with the slot.
     */
    @DatabaseField(columnName = "plan_config_id", foreign = true, canBeNull = false, foreignAutoCreate = true, foreignAutoRefresh = true)
    private PlanConfig mPlanConfig;

    /**
     * Seconds since the start of the day at which the slot opens, as compared in getIsInTimeSlot.
     */
    @DatabaseField(columnName = "start_time", index = false)
    private int mStartTime;

    /**
     * Length of the slot in seconds; it is added to the start time to get the exclusive end.
     */
    @DatabaseField(columnName = "duration", index = false)
    private int mDuration;

    /**
     * Weekday bitmask built from the constants above; 0 means the slot matches no day.
     */
    @DatabaseField(columnName = "days", index = false)
    private int mDays;
    // @formatter:on

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor(s)
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public ZeroRatedTimeSlot() {
        super();
    }

    public ZeroRatedTimeSlot(Parcel parcel) {
        super();
        readFromParcel(parcel);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    private List<String> getFields() {
        // toString lists the id, start, duration and days; the plan config is not included.
        ArrayList<String> fieldStrings = new ArrayList<String>();
        fieldStrings.add(Logger.format("", mId));
        fieldStrings.add(Logger.format("mStartTime [%d]", mStartTime));
        fieldStrings.add(Logger.format("mDuration [%d]", mDuration));
        fieldStrings.add(Logger.format("mDays [%d]", mDays));
        return fieldStrings;
    }

    /**
     * The range is half-open. Example: start 3600 and duration 1800 give an end of 5400, so 3600
     * and 5399 match but 5400 does not. secondsIntoDay is measured within a single day, so any
     * part of a slot that runs past 86400 is never reached from the next day.
     */
    private boolean getIsInTimeSlot(int day, long secondsIntoDay) {
        // Check for a match on the day of the week
        if (isDay(day)) {
            // Start and end time of the slot, in seconds into the day.
            int startTime = getStartTime();
            int endTime = getEndTime();

            // Check time constraints
            if (secondsIntoDay >= startTime && secondsIntoDay < endTime) {
                return true;
            }
        }

        return false;
    }

    private void readFromParcel(Parcel parcel) {
        mId = parcel.readInt();
        mPlanConfig = parcel.readParcelable(PlanConfig.class.getClassLoader());
        // The order of these reads must match writeToParcel.
        mStartTime = parcel.readInt();
        mDuration = parcel.readInt();
        mDays = parcel.readInt();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Non-Overriding Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean getIsTimeInSlot(Date time) {
        // -- Initialize parameters --
        // Days of week, 1 is Sunday.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // Calendar reports Sunday as 1 through Saturday as 7, in the default time zone.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Seconds into day.
        Calendar midnight = Calendar.getInstance();
        midnight.setTime(time);
        // seconds into the day are measured from this second calendar after
        // TimeUtils.truncateToDay is applied to it.
        TimeUtils.truncateToDay(midnight);

        // Integer division drops the milliseconds; for example, 01:00:00.999 gives 3600. The
        // weekday is then shifted into a bit: Wednesday is 4, so 1 << 3 gives 0x08, which is
        // WEDNESDAY.
        long secondsIntoDay = (time.getTime() - midnight.getTimeInMillis()) / TimeUnit.SECONDS.toMillis(1);

        // Convert day of week into binary representation, so we can compare
        // it faster, and shift to Sunday = 1.
        int dayOfWeekAsBinary = 1 << (dayOfWeek - 1);

        // -- Call helper method to do actual work --
        return getIsInTimeSlot(dayOfWeekAsBinary, secondsIntoDay);
    }

    public void toggleDays(int days) {
        // XOR flips each given day. With mDays at 0x22 (Monday and Friday), toggleDays(MONDAY)
        // leaves 0x20, and calling it again restores 0x22.
        mDays ^= days;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Overriding Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match readFromParcel.
        dest.writeInt(mId);
        dest.writeParcelable(mPlanConfig, flags);
        dest.writeInt(mStartTime);
        dest.writeInt(mDuration);
        dest.writeInt(mDays);
    }

    @NonNull
    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public int getDays() {
        return mDays;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * The value can exceed 86400 when a slot crosses midnight; see getIsInTimeSlot.
     */
    public int getEndTime() {
        return mStartTime + mDuration;
    }

    public int getId() {
        return mId;
    }

    public PlanConfig getPlanConfig() {
        return mPlanConfig;
    }

    public int getStartTime() {
        return mStartTime;
    }

    /**
     * Returns true when any bit overlaps. A mask such as SATURDAY | SUNDAY matches if either day
     * is set, and a day of 0 never matches.
     */
    public boolean isDay(int day) {
        // A binary "and" between the two should be > 0 if the day is in the slot.
        return (day & mDays) > 0;
    }

    /**
     * Replaces the whole mask, whereas toggleDays flips only the given bits.
     */
    public void setDays(int days) {
        mDays = days;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setPlanConfig(PlanConfig planConfig) {
        mPlanConfig = planConfig;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }
}
