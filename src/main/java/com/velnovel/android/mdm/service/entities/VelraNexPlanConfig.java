/*
 * Holds one shared plan's settings: its limits, cost, billing interval and start date, plus the
 * VelraNexGroup it belongs to. The fields are stored through ORMLite, passed between components as
 * a Parcelable, and printed by toString. The period logic (period boundaries, expiry, whether the
 * plan is active, adjustment values) is built on TimeUtils.clampDateToIntervalBoundary. An
 * unconfigured plan falls back to a one-month period with no anchor date. Identity (equals,
 * hashCode) uses only the database id, while isStateEqual compares the settings themselves.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import app.hibernation.Logger;
import util.StringUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import plans.Plan;
import plans.SubscriberGroup;

/**
 * Plan configuration for a shared plan.
 */
@DatabaseTable(tableName = "shared_plan_plan_config")
public class VelraNexPlanConfig implements Parcelable, Serializable, Plan {

    /**
     * Returned by getIsShared, so every instance reports itself as shared.
     */
    private static final boolean IS_SHARED = true;

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * Foreign key to the owning group; ORMLite creates the group row if it is missing and reloads
     * the group whenever this row is read.
     */
    @DatabaseField(columnName = "shared_plan_group_id", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private VelraNexGroup mVelraNexGroup;

    @DatabaseField(columnName = "plan_mode_type")
    private PlanModeTypeEnum mPlanModeType;

    @DatabaseField(columnName = "usage_category")
    private UsageCategoryEnum mUsageCategory;

    @DatabaseField(columnName = "usage_limit")
    private long mUsageLimit;

    @DatabaseField(columnName = "text_limit")
    private int mTextLimit;

    @DatabaseField(columnName = "voice_limit")
    private int mVoiceLimit;

    @DatabaseField(columnName = "usage_limit_adjustment")
    private long mUsageLimitAdjustment;

    @DatabaseField(columnName = "usage_limit_adjustment_date", dataType = DataType.DATE_LONG)
    private Date mUsageLimitAdjustmentDate;

    /**
     * Stored as the enum's ordinal, so reordering IntervalTypeEnum constants changes how rows
     * already stored are read back.
     */
    @DatabaseField(columnName = "interval_type", dataType = DataType.ENUM_INTEGER)
    private IntervalTypeEnum mIntervalType;

    @DatabaseField(columnName = "interval_count")
    private int mIntervalCount;

    @DatabaseField(columnName = "is_recurring")
    private boolean mIsRecurring;

    @DatabaseField(columnName = "start_date", dataType = DataType.DATE_LONG)
    private Date mStartDate;

    @DatabaseField(columnName = "is_configured")
    private boolean mIsConfigured;

    @DatabaseField(columnName = "is_roaming")
    private boolean mIsRoaming;

    @DatabaseField(columnName = "cost")
    private float mCost;

    public VelraNexPlanConfig() {
    }

    public VelraNexPlanConfig(VelraNexPlanConfig rhs) {
        copyFrom(rhs);
    }

    public VelraNexPlanConfig(Parcel in) {
        readFromParcel(in);
    }

    public Plan copy() {
        return new VelraNexPlanConfig(this);
    }

    /**
     * Fields common to plans are delegated to PlanConfig.copy; the group is then assigned by
     * reference, so the copy and the source point at the same VelraNexGroup object.
     */
    private void copyFrom(VelraNexPlanConfig rhs) {
        PlanConfig.copy(rhs, this);
        setVelraNexGroup(rhs.getVelraNexGroup());
    }

    /**
     * Used by toString. It dereferences the group and the three enums, so those must be set before
     * printing; null dates print as 0.
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mId [%d]", mId));
        fields.add(Logger.format("mVelraNexGroup [%d]", mVelraNexGroup.getId()));
        fields.add(Logger.format("mPlanModeType [%s]", mPlanModeType.name()));
        fields.add(Logger.format("mUsageCategory [%s]", mUsageCategory.name()));
        fields.add(Logger.format("mUsageLimit [%d]", mUsageLimit));
        fields.add(Logger.format("mTextLimit [%d]", mTextLimit));
        fields.add(Logger.format("mVoiceLimit [%d]", mVoiceLimit));
        fields.add(Logger.format("mUsageLimitAdjustment [%d]", mUsageLimitAdjustment));
        fields.add(Logger.format("mUsageLimitAdjustmentDate [%d]", mUsageLimitAdjustmentDate == null ? 0 : mUsageLimitAdjustmentDate.getTime()));
        fields.add(Logger.format("mIntervalType [%s]", mIntervalType.name()));
        fields.add(Logger.format("mIntervalCount [%d]", mIntervalCount));
        fields.add(Logger.format("mIsRecurring [%s]", String.valueOf(mIsRecurring)));
        fields.add(Logger.format("mStartDate [%d]", mStartDate != null ? mStartDate.getTime() : 0));
        fields.add(Logger.format("mIsConfigured [%s]", String.valueOf(mIsConfigured)));
        fields.add(Logger.format("mIsRoaming [%s]", String.valueOf(mIsRoaming)));
        fields.add(Logger.format("mCost [%f]", mCost));
        return fields;
    }

    /**
     * Must read values in exactly the order writeToParcel writes them. A stored date of 0 means
     * null, so a date at the epoch itself would come back as null.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mVelraNexGroup = in.readParcelable(VelraNexGroup.class.getClassLoader());
        mPlanModeType = in.readParcelable(PlanModeTypeEnum.class.getClassLoader());
        mUsageCategory = in.readParcelable(UsageCategoryEnum.class.getClassLoader());
        mUsageLimit = in.readLong();
        mTextLimit = in.readInt();
        mVoiceLimit = in.readInt();
        mUsageLimitAdjustment = in.readLong();
        long usageLimitAdjustmentDate = in.readLong();
        mUsageLimitAdjustmentDate = usageLimitAdjustmentDate == 0 ? null : new Date(usageLimitAdjustmentDate);
        mIntervalType = in.readParcelable(IntervalTypeEnum.class.getClassLoader());
        mIntervalCount = in.readInt();
        mIsRecurring = in.readByte() == 1;
        long startDate = in.readLong();
        mStartDate = startDate == 0 ? null : new Date(startDate);
        mIsConfigured = in.readByte() == 1;
        mIsRoaming = in.readByte() == 1;
        mCost = in.readFloat();
    }

    @Override
    public Date clampToPeriodBoundary(Date d, PeriodBoundary boundary) {
        return clampToPeriodBoundary(d, boundary, false);
    }

    /**
     * When the plan is not configured and ignoreConfiguration is false, the date is clamped with a
     * monthly, single-count interval and no start date. Otherwise the plan's own interval is used
     * and its start date must be non-null.
     */
    @Override
    public Date clampToPeriodBoundary(Date d, PeriodBoundary boundary, boolean ignoreConfiguration) {
        IntervalTypeEnum intervalType = IntervalTypeEnum.Monthly;
        int intervalCount = 1;
        Date startDate = null;
        if (getIsConfigured() || ignoreConfiguration) {
            intervalType = getIntervalType();
            intervalCount = getIntervalCount();
            startDate = getStartDate();
            // If the plan has not started yet, or it runs only once, the only period is the one
            // that begins at the start date. The start date is therefore clamped in place of d.
            if (startDate.after(d) || !getIsRecurring()) {
                d = startDate;
            }
        }
        return TimeUtils.clampDateToIntervalBoundary(d, intervalType, intervalCount, startDate, boundary);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof VelraNexPlanConfig)) {
            return false;
        }
        VelraNexPlanConfig that = (VelraNexPlanConfig) o;
        // Equality is by database id alone, which matches hashCode; use isStateEqual to compare
        // settings.
        return mId == that.mId;
    }

    @Override
    public Date getExpirationDate() {
        // Only a configured, one-off plan expires: the result is the end boundary of the single
        // interval anchored at its start date. Recurring or unconfigured plans return null.
        Date expirationDate = null;
        if (!getIsRecurring()) {
            if (getIsConfigured()) {
                expirationDate = TimeUtils.clampDateToIntervalBoundary(this.getStartDate(), this.getIntervalType(), this.getIntervalCount(), this.getStartDate(), PeriodBoundary.EndBoundary);
            }
        }
        return expirationDate;
    }

    @Override
    public long getPlanAdjustmentValueAtTime(Date time) {
        long planAdjustmentValue = 0;
        Date planAdjustmentDate = this.getUsageLimitAdjustmentDate();
        if (planAdjustmentDate != null && this.getIsConfigured()) {
            if (time == null) {
                time = new Date();
            }
            // Both dates are clamped to their period start, so millisecond equality means they
            // fall in the same period.
            if (clampToPeriodBoundary(time, PeriodBoundary.StartBoundary).getTime() == clampToPeriodBoundary(planAdjustmentDate, PeriodBoundary.StartBoundary).getTime()) {
                planAdjustmentValue = this.getUsageLimitAdjustment();
            }
        }
        return planAdjustmentValue;
    }

    @Override
    public long getPlanPeriodDuration() {
        long duration = getIntervalCount();
        switch (getIntervalType()) {
            case Hourly:
                duration *= TimeUnit.HOURS.toMillis(1);
                break;
            case Daily:
                duration *= TimeUnit.DAYS.toMillis(1);
                break;
            case Weekly:
                duration *= TimeUnit.DAYS.toMillis(7);
                break;
            case Monthly:
                duration *= TimeUnit.DAYS.toMillis(31);
                break;
        }
        return duration;
    }

    @Override
    public MobileSubscriber getSubscriber() {
        // Shared plans keep no subscriber of their own; the value comes from the group, and null
        // is returned when there is no group.
        SubscriberGroup group = getGroup();
        return (group == null) ? null : group.getMobileSubscriber();
    }

    @Override
    public boolean isActive() {
        return isActiveAtTime(null);
    }

    @Override
    public boolean isActiveAtTime(Date now) {
        if (!getIsConfigured()) {
            return false;
        }
        if (now == null) {
            now = new Date();
        }
        // A recurring plan stays active forever once its start date passes. A one-off plan is
        // active only in the half-open range from the start date up to its expiration date. That
        // expiration date is non-null here because the plan is configured and not recurring.
        if (getIsRecurring()) {
            return now.getTime() >= getStartDate().getTime();
        } else {
            return (now.getTime() >= getStartDate().getTime()) && (now.getTime() < getExpirationDate().getTime());
        }
    }

    /**
     * Two plans count as equivalent only when both are configured, both recur or both do not,
     * their interval type and count match, and neither uses Wifi mode. Recurring plans are then
     * compared by the start of the period containing the current time. One-off plans are compared
     * by their start dates truncated to the hour.
     */
    public boolean isBillingPeriodEquivalentTo(Plan that) {
        boolean ret = false;
        if (that != null && getIsConfigured() && that.getIsConfigured() && (this.getIsRecurring() == that.getIsRecurring())) {
            if (getIntervalType() == that.getIntervalType() && getIntervalCount() == that.getIntervalCount()) {
                if ((this.getPlanModeType() != PlanModeTypeEnum.Wifi) && (that.getPlanModeType() != PlanModeTypeEnum.Wifi)) {
                    Date thisNextUpdateTime = null;
                    Date thatNextUpdateTime = null;
                    Date now = new Date();

                    if (this.getIsRecurring()) {
                        thisNextUpdateTime = TimeUtils.clampDateToIntervalBoundary(now, getIntervalType(), getIntervalCount(), getStartDate(), PeriodBoundary.StartBoundary);
                        thatNextUpdateTime = TimeUtils.clampDateToIntervalBoundary(now, that.getIntervalType(), that.getIntervalCount(), that.getStartDate(), PeriodBoundary.StartBoundary);
                    } else {
                        thisNextUpdateTime = TimeUtils.getStartOfHour(this.getStartDate());
                        thatNextUpdateTime = TimeUtils.getStartOfHour(that.getStartDate());
                    }

                    ret = thisNextUpdateTime.getTime() == thatNextUpdateTime.getTime();
                }
            }
        }
        return ret;
    }

    @Override
    public boolean isStateEqual(Plan that) {
        if (!equals(that)) {
            return false;
        }
        VelraNexPlanConfig otherConfig = (VelraNexPlanConfig) that;
        Logger.debug("VelraNexConfig", String.format(Locale.ENGLISH, "This: %s \n That: %s", this.toString(), otherConfig.toString()));
        // Start dates are compared by day of month only
        if (mStartDate != null) {
            if (otherConfig.mStartDate == null) {
                return false;
            }
            // Calendar.getInstance uses the default time zone, so the day of month is taken in
            // local time.
            Calendar thisCal = Calendar.getInstance();
            thisCal.setTime(mStartDate);
            Calendar thatCal = Calendar.getInstance();
            thatCal.setTime(otherConfig.mStartDate);
            if (thisCal.get(Calendar.DAY_OF_MONTH) != thatCal.get(Calendar.DAY_OF_MONTH)) {
                return false;
            }
        } else {
            if (otherConfig.mStartDate != null) {
                return false;
            }
        }
        // The cost is compared with float ==, so it must match exactly.
        return Objects.equals(this.mPlanModeType, otherConfig.mPlanModeType)
                && Objects.equals(this.mUsageCategory, otherConfig.mUsageCategory)
                && mUsageLimit == otherConfig.mUsageLimit
                && mTextLimit == otherConfig.mTextLimit
                && mVoiceLimit == otherConfig.mVoiceLimit
                && mUsageLimitAdjustment == otherConfig.mUsageLimitAdjustment
                && Objects.equals(this.mUsageLimitAdjustmentDate, otherConfig.mUsageLimitAdjustmentDate)
                && Objects.equals(this.mIntervalType, otherConfig.mIntervalType)
                && mIntervalCount == otherConfig.mIntervalCount
                && mIsRecurring == otherConfig.mIsRecurring
                && mIsConfigured == otherConfig.mIsConfigured
                && mIsRoaming == otherConfig.mIsRoaming
                && Objects.equals(this.mVelraNexGroup, otherConfig.mVelraNexGroup)
                && mCost == otherConfig.mCost;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeParcelable(mVelraNexGroup, flags);
        dest.writeParcelable(mPlanModeType, flags);
        dest.writeParcelable(mUsageCategory, flags);
        dest.writeLong(mUsageLimit);
        dest.writeInt(mTextLimit);
        dest.writeInt(mVoiceLimit);
        dest.writeLong(mUsageLimitAdjustment);
        dest.writeLong(mUsageLimitAdjustmentDate == null ? 0 : mUsageLimitAdjustmentDate.getTime());
        dest.writeParcelable(mIntervalType, flags);
        dest.writeInt(mIntervalCount);
        dest.writeByte((byte) (mIsRecurring ? 1 : 0));
        dest.writeLong(mStartDate != null ? mStartDate.getTime() : 0);
        dest.writeByte((byte) (mIsConfigured ? 1 : 0));
        dest.writeByte((byte) (mIsRoaming ? 1 : 0));
        dest.writeFloat(mCost);
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public SubscriberGroup getGroup() {
        return mVelraNexGroup;
    }

    public VelraNexGroup getVelraNexGroup() {
        return mVelraNexGroup;
    }

    @Override
    public PlanModeTypeEnum getPlanModeType() {
        return mPlanModeType;
    }

    @Override
    public UsageCategoryEnum getUsageCategory() {
        return mUsageCategory;
    }

    @Override
    public long getUsageLimit() {
        return mUsageLimit;
    }

    @Override
    public int getTextLimit() {
        return mTextLimit;
    }

    @Override
    public int getVoiceLimit() {
        return mVoiceLimit;
    }

    @Override
    public long getUsageLimitAdjustment() {
        return mUsageLimitAdjustment;
    }

    @Override
    public Date getUsageLimitAdjustmentDate() {
        return mUsageLimitAdjustmentDate;
    }

    @Override
    public IntervalTypeEnum getIntervalType() {
        return mIntervalType;
    }

    @Override
    public int getIntervalCount() {
        return mIntervalCount;
    }

    @Override
    public boolean getIsRecurring() {
        return mIsRecurring;
    }

    @Override
    public Date getStartDate() {
        return mStartDate;
    }

    @Override
    public boolean getIsConfigured() {
        return mIsConfigured;
    }

    @Override
    public boolean getIsRoaming() {
        return mIsRoaming;
    }

    @Override
    public float getCost() {
        return mCost;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public boolean getIsRollover() {
        return false;
    }

    @Override
    public void setId(int id) {
        mId = id;
    }

    @Override
    public void setSubscriber(MobileSubscriber subscriber) {
        // Unsupported operation for SharedPlans
    }

    @Override
    public void setPlanModeType(PlanModeTypeEnum planModeType) {
        mPlanModeType = planModeType;
    }

    @Override
    public void setUsageCategory(UsageCategoryEnum usageCategory) {
        mUsageCategory = usageCategory;
    }

    @Override
    public void setUsageLimit(long usageLimit) {
        mUsageLimit = usageLimit;
    }

    @Override
    public void setTextLimit(int textLimit) {
        mTextLimit = textLimit;
    }

    @Override
    public void setVoiceLimit(int voiceLimit) {
        mVoiceLimit = voiceLimit;
    }

    @Override
    public void setUsageLimitAdjustment(long usageLimitAdjustment) {
        mUsageLimitAdjustment = usageLimitAdjustment;
    }

    @Override
    public void setUsageLimitAdjustmentDate(Date usageLimitAdjustmentDate) {
        mUsageLimitAdjustmentDate = usageLimitAdjustmentDate;
    }

    @Override
    public void setIntervalType(IntervalTypeEnum intervalType) {
        mIntervalType = intervalType;
    }

    @Override
    public void setIntervalCount(int intervalCount) {
        mIntervalCount = intervalCount;
    }

    @Override
    public void setIsRecurring(boolean isRecurring) {
        mIsRecurring = isRecurring;
    }

    @Override
    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    @Override
    public void setIsConfigured(boolean isConfigured) {
        mIsConfigured = isConfigured;
    }

    @Override
    public void setIsRoaming(boolean isRoaming) {
        mIsRoaming = isRoaming;
    }

    @Override
    public void setIsRollover(boolean isRollover) {
    }

    @Override
    public void setCost(float cost) {
        mCost = cost;
    }

    @Override
    public boolean getIsShared() {
        return IS_SHARED;
    }

    public void setVelraNexGroup(VelraNexGroup velraNexGroup) {
        mVelraNexGroup = velraNexGroup;
    }

    /**
     * Rebuilds instances through the Parcel constructor, which calls readFromParcel.
     */
    public static final Creator<VelraNexPlanConfig> CREATOR = new Creator<VelraNexPlanConfig>() {
        public VelraNexPlanConfig createFromParcel(Parcel in) {
            return new VelraNexPlanConfig(in);
        }

        public VelraNexPlanConfig[] newArray(int size) {
            return new VelraNexPlanConfig[size];
        }
    };
}
