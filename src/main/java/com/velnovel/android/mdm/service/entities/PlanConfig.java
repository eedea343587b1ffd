package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import plans.SubscriberGroup;
import plans.Plan;

/**
 * A data plan row stored in the "plan_config" table and passed between processes as a Parcelable.
 * Identity is the generated id alone: equals and hashCode ignore every other field.
 */
@DatabaseTable(tableName = "plan_config")
public class PlanConfig implements Parcelable, Serializable, Plan
{
	// ******************************************************************************************************************
	// Static Members
	// ******************************************************************************************************************
	private static final boolean IS_SHARED = false;

	/**
	 * Required by the Parcel interface for all Parcelable objects
	 */
	public static final Parcelable.Creator<PlanConfig> CREATOR = new Parcelable.Creator<PlanConfig>() {
		public PlanConfig createFromParcel(Parcel in) {
			return new PlanConfig(in);
		}

		public PlanConfig[] newArray(int size) {
			return new PlanConfig[size];
		}
	};

	// ******************************************************************************************************************
	// Private Members
	// ******************************************************************************************************************
	/**
	 * The id of the plan
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int mId;

	/**
	 * The subscriber this plan belongs to
	 */
	@DatabaseField(columnName = "mobile_subscriber_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private MobileSubscriber	mSubscriber;

	/**
	 * The plan mode type
	 */
	@DatabaseField(columnName = "plan_mode_type")
	private PlanModeTypeEnum mPlanModeType;

	/**
	 * The usage category
	 */
	@DatabaseField(columnName = "usage_category")
	private UsageCategoryEnum	mUsageCategory;

	/**
	 * The total amount of data that is included in this plan
	 */
	@DatabaseField(columnName = "usage_limit")
	private long mUsageLimit;

	/**
	 * The total number of text messages that is included in this plan
	 */
	@DatabaseField(columnName = "text_limit")
	private int mTextLimit;

	/**
	 * The total number of voice minutes that is included in this plan
	 */
	@DatabaseField(columnName = "voice_limit")
	private int mVoiceLimit;

	/**
	 * The amount of data that has been included in this plan as an adjustment
	 */
	@DatabaseField(columnName = "usage_limit_adjustment")
	private long mUsageLimitAdjustment;

	/**
	 * The date at which the usage limit adjustment was applied.
	 */
	@DatabaseField(columnName = "usage_limit_adjustment_date", dataType = DataType.DATE_LONG)
	private Date				mUsageLimitAdjustmentDate;

	/**
	 * The date interval type (according to the IntervalTypeEnum)
	 */
	@DatabaseField(columnName = "interval_type", dataType = DataType.ENUM_INTEGER)
	private IntervalTypeEnum mIntervalType;

	/**
	 * How many intervals make up one plan period
	 */
	@DatabaseField(columnName = "interval_count")
	private int				mIntervalCount;

	/**
	 * Whether the plan is recurring or not (e.g. will it continue to occur for the next interval)
	 */
	@DatabaseField(columnName = "is_recurring")
	private boolean				mIsRecurring;

	/**
	 * The date at which the plan becomes active
	 */
	@DatabaseField(columnName = "start_date", dataType = DataType.DATE_LONG)
	private Date				mStartDate;

	/**
	 * Flag that specifies whether or not the current plan has been configured by the user
	 */
	@DatabaseField(columnName = "is_configured")
	private boolean				mIsConfigured;

	/**
	 * Flag that specifies whether or not the current plan has roaming enabled
	 */
	@DatabaseField(columnName = "is_roaming")
	private boolean				mIsRoaming;

	/**
	 * Flag that specifies whether or not the current plan has rollover enabled
	 */
	@DatabaseField(columnName = "is_rollover")
	private boolean				mIsRollover;

	/**
	 * The cost of the plan
	 */
	@DatabaseField(columnName = "cost")
	private float mCost;

	// ********************************************************************************************************************
	// Constructors
	// ********************************************************************************************************************

	public PlanConfig(PlanConfig copyFrom) {
		copyFrom(copyFrom);
	}

	public PlanConfig(Parcel parcel) {
		readFromParcel(parcel);
	}

	// ******************************************************************************************************************
	// Public Parcelable Interface Methods
	// ******************************************************************************************************************
	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel holds no field names, so this write order must match readFromParcel step for
	 * step. Adding, removing or reordering a field here without the same change there shifts every
	 * later value.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mId);
		parcel.writeParcelable(mSubscriber, flags);
		parcel.writeParcelable(mPlanModeType, flags);
		parcel.writeParcelable(mUsageCategory, flags);
		parcel.writeLong(mUsageLimit);
		parcel.writeInt(mTextLimit);
		parcel.writeInt(mVoiceLimit);
		parcel.writeLong(mUsageLimitAdjustment);
		// A missing adjustment date is written as 0 and read back as null. A date lying exactly at
		// epoch millisecond 0 therefore also comes back as null.
		parcel.writeLong(mUsageLimitAdjustmentDate == null ? 0 : mUsageLimitAdjustmentDate.getTime());
		parcel.writeParcelable(mIntervalType, flags);
		parcel.writeInt(mIntervalCount);
		parcel.writeByte((byte) (mIsRecurring ? 1 : 0));
		// The start date is written without a null check, so it must be set before the plan is
		// parcelled.
		parcel.writeLong(mStartDate.getTime());
		parcel.writeByte((byte) (mIsConfigured ? 1 : 0));
		parcel.writeByte((byte) (mIsRoaming ? 1 : 0));
		parcel.writeByte((byte) (mIsRollover ? 1 : 0));
		parcel.writeFloat(mCost);
	}

	// ******************************************************************************************************************
	// Private Parcelable Interface Methods
	// ******************************************************************************************************************
	private void readFromParcel(Parcel parcel) {
		// Reads in the same order writeToParcel writes.
		mId = parcel.readInt();
		// Each nested Parcelable is re-created with its own class loader so the reader can resolve
		// the concrete type.
		mSubscriber = (MobileSubscriber) parcel.readParcelable(MobileSubscriber.class.getClassLoader());
		mPlanModeType = (PlanModeTypeEnum) parcel.readParcelable(PlanModeTypeEnum.class.getClassLoader());
		mUsageCategory = (UsageCategoryEnum) parcel.readParcelable(UsageCategoryEnum.class.getClassLoader());
		mUsageLimit = parcel.readLong();
		mTextLimit = parcel.readInt();
		mVoiceLimit = parcel.readInt();
		mUsageLimitAdjustment = parcel.readLong();
		final long dateTime = parcel.readLong();
		mUsageLimitAdjustmentDate = dateTime == 0 ? null : new Date(dateTime);
		mIntervalType = (IntervalTypeEnum) parcel.readParcelable(IntervalTypeEnum.class.getClassLoader());
		mIntervalCount = parcel.readInt();
		// Booleans travel as one byte each, where 1 means true and 0 means false.
		mIsRecurring = parcel.readByte() == 1;
		mStartDate = new Date(parcel.readLong());
		mIsConfigured = parcel.readByte() == 1;
		mIsRoaming = parcel.readByte() == 1;
		mIsRollover = parcel.readByte() == 1;
		mCost = parcel.readFloat();
	}

	// ******************************************************************************************************************
	// Private Methods
	// ******************************************************************************************************************

	private List<String> getFields() {
		final List<String> result = new ArrayList<>();
		result.add(Logger.format("mId [%d]", mId));
		result.add(Logger.format("mSubscriber [%d]", mSubscriber.getId()));
		result.add(Logger.format("mPlanModeType [%s]", mPlanModeType.name()));
		result.add(Logger.format("mUsageCategory [%s]", mUsageCategory.name()));
		result.add(Logger.format("mUsageLimit [%d]", mUsageLimit));
		result.add(Logger.format("mTextLimit [%d]", mTextLimit));
		result.add(Logger.format("mVoiceLimit [%d]", mVoiceLimit));
		result.add(Logger.format("mUsageLimitAdjustment [%d]", mUsageLimitAdjustment));
		result.add(Logger.format("mUsageLimitAdjustmentDate [%d]", mUsageLimitAdjustmentDate == null ? 0 : mUsageLimitAdjustmentDate.getTime()));
		result.add(Logger.format("mIntervalType [%s]", mIntervalType.name()));
		result.add(Logger.format("mIntervalCount [%d]", mIntervalCount));
		result.add(Logger.format("mIsRecurring [%s]", String.valueOf(mIsRecurring)));
		result.add(Logger.format("mStartDate [%d]", mStartDate != null ? mStartDate.getTime() : 0));
		result.add(Logger.format("mIsConfigured [%s]", String.valueOf(mIsConfigured)));
		result.add(Logger.format("mIsRoaming [%s]", String.valueOf(mIsRoaming)));
		result.add(Logger.format("mIsRollover [%s]", String.valueOf(mIsRollover)));
		result.add(Logger.format("mCost [%f]", mCost));
		return result;
	}

	//*********************************************************************************************************************
	//Public Methods
	//*********************************************************************************************************************
	public PlanConfig() {
	}

	public boolean isActive() {
		return isActiveAtTime(null);
	}
	
	/**
	 * An unconfigured plan is never active, and a null test date means now. A recurring plan is
	 * active from its start date onward with no end. A non-recurring plan is active over the
	 * half-open range [start, expiration). Expiration is non-null here because the plan is both
	 * configured and non-recurring.
	 */
	public boolean isActiveAtTime(Date testDate) {
		if (getIsConfigured() == false) {
			return false;
		}

		if (testDate == null) {
			testDate = new Date();
		}

		if (this.getIsRecurring()) {
			// There is no end date for recurring plans, so as long
			// as the testDate has passed the beginning of the
			// start date
			return testDate.getTime() >= this.getStartDate().getTime();
		} else {
			// There is an end date for non-recurring plans, so we
			// we need to check to see if we've passed the beginning
			// of the start date, but have NOT passed the end-date
			return
			// We've passed the start date
					(testDate.getTime() >= this.getStartDate().getTime()) &&
							// But we're still before the expiration date
							testDate.getTime() < this.getExpirationDate().getTime();
		}
	}

	/**
	 * Only the subscriber, plan mode and roaming flag are compared. Limits, dates and the interval
	 * are ignored, so plans with different billing settings can still match.
	 */
	public boolean isEquivalentForDatabaseMigration(PlanConfig compareToPlan) {
		return mSubscriber.equals(compareToPlan.getSubscriber()) && mPlanModeType.equals(compareToPlan.getPlanModeType()) &&
				mIsRoaming == compareToPlan.getIsRoaming();
	}

	/**
	 * The id check through equals comes first. It returns false for anything that is not a
	 * PlanConfig, so the cast below cannot fail. The subscriber is not compared, and cost is
	 * compared with exact float equality.
	 */
	public boolean isStateEqual(Plan compareToObject) {
		if (!equals(compareToObject)) {
			return false;
		}

		// Casting Object to PlanConfig
		PlanConfig objPlanConfig = (PlanConfig) compareToObject;

		// Both toString calls dereference the subscriber, so logging here requires it on both
		// plans.
		Logger.debug("PlanConfig", String.format(Locale.ENGLISH, "This: %s \n That: %s", toString(), objPlanConfig.toString()));

		return mPlanModeType.equals(objPlanConfig.mPlanModeType) && mUsageCategory.equals(objPlanConfig.mUsageCategory) &&
				mUsageLimit == objPlanConfig.mUsageLimit &&
				mTextLimit == objPlanConfig.mTextLimit &&
				mVoiceLimit == objPlanConfig.mVoiceLimit &&
				mUsageLimitAdjustment == objPlanConfig.mUsageLimitAdjustment &&
				(mUsageLimitAdjustmentDate == null ? objPlanConfig.mUsageLimitAdjustmentDate == null : mUsageLimitAdjustmentDate
						.equals(objPlanConfig.mUsageLimitAdjustmentDate)) && mIntervalType.equals(objPlanConfig.mIntervalType) &&
				mIntervalCount == objPlanConfig.mIntervalCount &&
				mIsRecurring == objPlanConfig.mIsRecurring &&
				(mStartDate == null ? objPlanConfig.mStartDate == null : mStartDate.equals(objPlanConfig.mStartDate)) &&
				mIsConfigured == objPlanConfig.mIsConfigured &&
				mIsRoaming == objPlanConfig.mIsRoaming &&
				mIsRollover == objPlanConfig.mIsRollover &&
				mCost == objPlanConfig.mCost;
	}

	public void copyFrom(PlanConfig copyFrom) {
		copy(copyFrom, this);
	}

	/**
	 * Utility method to copy the values from one plan object to another.
	 * 
	 * @param fromPlan
	 * @param toPlan
	 */
	public static void copy(Plan fromPlan, Plan toPlan) {
		toPlan.setId(fromPlan.getId());
		toPlan.setSubscriber(fromPlan.getSubscriber());
		toPlan.setPlanModeType(fromPlan.getPlanModeType());
		toPlan.setUsageCategory(fromPlan.getUsageCategory());
		toPlan.setUsageLimit(fromPlan.getUsageLimit());
		toPlan.setUsageLimitAdjustment(fromPlan.getUsageLimitAdjustment());
		toPlan.setTextLimit(fromPlan.getTextLimit());
		toPlan.setVoiceLimit(fromPlan.getVoiceLimit());
		if (fromPlan.getUsageLimitAdjustmentDate() == null) {
			toPlan.setUsageLimitAdjustmentDate(null);
		} else {
			toPlan.setUsageLimitAdjustmentDate(new Date(fromPlan.getUsageLimitAdjustmentDate().getTime()));
		}
		toPlan.setIntervalType(fromPlan.getIntervalType());
		toPlan.setIntervalCount(fromPlan.getIntervalCount());
		toPlan.setIsRecurring(fromPlan.getIsRecurring());
		if (fromPlan.getStartDate() == null) {
			toPlan.setStartDate(null);
		} else {
			toPlan.setStartDate(new Date(fromPlan.getStartDate().getTime()));
		}
		toPlan.setIsConfigured(fromPlan.getIsConfigured());
		toPlan.setIsRoaming(fromPlan.getIsRoaming());
		toPlan.setIsRollover(fromPlan.getIsRollover());
		toPlan.setCost(fromPlan.getCost());
	}
	
	/**
	 * The copy keeps the same id, so it equals this plan and has the same hash code.
	 */
	public Plan copy() {
		return new PlanConfig(this);
	}
	//*********************************************************************************************************************
	//Plan implementation
	//*********************************************************************************************************************

	public Date clampToPeriodBoundary(Date clampThis,
			PeriodBoundary periodBoundary) {
		// Non-explicit form: an unconfigured plan is clamped as a one-month interval with no
		// anchor date.
		return clampToPeriodBoundary(clampThis, periodBoundary,
				false);
	}

	/**
	 * Only a configured plan, or a call with explicit set, uses this plan's own interval and start
	 * date. That path requires a non-null start date.
	 */
	public Date clampToPeriodBoundary(Date clampThis,
			PeriodBoundary periodBoundary,
			boolean explicit) {

		IntervalTypeEnum intervalType = IntervalTypeEnum.Monthly;
		int intervalCount = 1;
		Date startDate = null;

		// A non-recurring plan has a single period, so every input date is replaced by the start
		// date. Any time then clamps to that one period.
		if (this.getIsConfigured() || explicit) {
			intervalType = this.getIntervalType();
			intervalCount = this.getIntervalCount();
			startDate = this.getStartDate();

			// Use the plan's start date if it is later than the provided
			// date, or whenever the plan is NOT recurring
			if (startDate.after(clampThis) || !getIsRecurring())
				clampThis = startDate;
		}

		return TimeUtils.clampDateToIntervalBoundary(
				clampThis,
				intervalType,
				intervalCount,
				startDate,
				periodBoundary);
	}

	/**
	 * Returns false for a null or unconfigured plan, for any difference in recurrence, interval
	 * type or interval count, and when either plan is Wifi. Otherwise the two period starts are
	 * compared to the millisecond.
	 */
	public boolean isBillingPeriodEquivalentTo(Plan otherPlan) {
		if (otherPlan == null || getIsConfigured() == false || otherPlan.getIsConfigured() == false ||
				getIsRecurring() != otherPlan.getIsRecurring() || getIntervalType() != otherPlan.getIntervalType() ||
				(getIntervalCount() != otherPlan.getIntervalCount())
				||
				(getPlanModeType() == PlanModeTypeEnum.Wifi || otherPlan.getPlanModeType() == PlanModeTypeEnum.Wifi)) {
			// This plan is either null / unconfigured or
			// This plan is configured differently enough
			// that the billing periods cannot be equivalent
			return false;
		}

		// Both plans are clamped against the same instant, so a boundary passing between the two
		// calls cannot split them.
		final Date now = new Date();
		final Date thisPeriodStart, otherPeriodStart;

		if (getIsRecurring()) {
			// Get the start dates for the periods each plan represent
			thisPeriodStart = TimeUtils.clampDateToIntervalBoundary(
					now,
					getIntervalType(),
					getIntervalCount(),
					getStartDate(),
					PeriodBoundary.StartBoundary);

			otherPeriodStart = TimeUtils.clampDateToIntervalBoundary(
					now,
					otherPlan.getIntervalType(),
					otherPlan.getIntervalCount(),
					otherPlan.getStartDate(),
					PeriodBoundary.StartBoundary);

		} else {

			// Get the hour-hour boundaries for the plans
			thisPeriodStart = TimeUtils.getStartOfHour(getStartDate());
			otherPeriodStart = TimeUtils.getStartOfHour(otherPlan.getStartDate());
		}

		return thisPeriodStart.getTime() == otherPeriodStart.getTime();
	}

	/**
	 * The adjustment counts only inside the plan period that contains its adjustment date. Before
	 * that period, and once a later period begins, the value is 0. A null time means now. An
	 * unconfigured plan or a missing adjustment date always gives 0.
	 */
	public long getPlanAdjustmentValueAtTime(Date time) {

		Date adjustmentDate = getUsageLimitAdjustmentDate();
		if (adjustmentDate == null || getIsConfigured() == false)
			return 0;

		if (time == null)
			time = new Date();

		// Is the given date within the same plan period
		// as this plan's adjustment date?
		Date adjustmentPeriod = clampToPeriodBoundary(adjustmentDate, PeriodBoundary.StartBoundary);
		Date comparisonPeriod = clampToPeriodBoundary(time, PeriodBoundary.StartBoundary);
		if (comparisonPeriod.getTime() == adjustmentPeriod.getTime()) {
			// The given date is in the same plan period as the
			// plan's adjustment date, so return the adjustment value
			return getUsageLimitAdjustment();
		} else {
			// The given date occurs BEFORE the plan's adjustment date, or the
			// plan's adjustment date has expired in favor of a new plan period.
			return 0;
		}
	}

	/**
	 * Returns milliseconds. A month is taken as 31 days, so 2 monthly intervals give 2 ×
	 * 2,678,400,000 = 5,356,800,000 ms. That is past the int range, so the count is widened to
	 * long before multiplying. For an interval type not listed below, the raw count is returned
	 * unscaled.
	 */
	public long getPlanPeriodDuration() {
		final long intervalMillis;
		final long intervalCount = getIntervalCount();

		switch (getIntervalType()) {
			case Hourly:
				intervalMillis = TimeUnit.HOURS.toMillis(1);
				break;
			case Daily:
				intervalMillis = TimeUnit.DAYS.toMillis(1);
				break;
			case Weekly:
				intervalMillis = TimeUnit.DAYS.toMillis(7);
				break;
			case Monthly:
				intervalMillis = TimeUnit.DAYS.toMillis(31);
				break;
			default:
				return intervalCount;
		}

		return intervalCount * intervalMillis;
	}

	/**
	 * This plan type never reports a group, so callers must handle null.
	 */
	public SubscriberGroup getGroup() {
		return null;
	}

	/**
	 * Hashes by id alone to stay consistent with equals. Plans that have not yet been given an id
	 * share the default int value and compare equal to each other.
	 */
	public int hashCode() {
		return mId;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof PlanConfig))
			return false;
		PlanConfig comparePlan = (PlanConfig) obj;

		return mId == comparePlan.mId;
	}

	public String toString() {
		return StringUtils.join(getFields(), ",");
	}

	/**
	 * Follow getter and setter methods
	 */
	public void setTextLimit(int textLimit) {
		mTextLimit = textLimit;
	}

	public int getTextLimit() {
		return mTextLimit;
	}

	public void setVoiceLimit(int voiceLimit) {
		mVoiceLimit = voiceLimit;
	}

	public int getVoiceLimit() {
		return mVoiceLimit;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setSubscriber(MobileSubscriber subscriber) {
		mSubscriber = subscriber;
	}

	public MobileSubscriber getSubscriber() {
		return mSubscriber;
	}

	public void setPlanModeType(PlanModeTypeEnum planType) {
		mPlanModeType = planType;
	}

	public PlanModeTypeEnum getPlanModeType() {
		return mPlanModeType;
	}

	public void setUsageCategory(UsageCategoryEnum usageCategory) {
		mUsageCategory = usageCategory;
	}

	public UsageCategoryEnum getUsageCategory() {
		return mUsageCategory;
	}

	public void setUsageLimit(long usageLimit) {
		mUsageLimit = usageLimit;
	}

	public long getUsageLimit() {
		return mUsageLimit;
	}

	public void setUsageLimitAdjustment(long usageLimitAdjustment) {
		mUsageLimitAdjustment = usageLimitAdjustment;
	}

	public long getUsageLimitAdjustment() {
		return mUsageLimitAdjustment;
	}

	public void setUsageLimitAdjustmentDate(Date usageLimitAdjustmentDate) {
		mUsageLimitAdjustmentDate = usageLimitAdjustmentDate;
	}

	public Date getUsageLimitAdjustmentDate() {
		return mUsageLimitAdjustmentDate;
	}

	public void setIntervalType(IntervalTypeEnum intervalType) {
		mIntervalType = intervalType;
	}

	public IntervalTypeEnum getIntervalType() {
		return mIntervalType;
	}

	public void setIntervalCount(int intervalCount) {
		mIntervalCount = intervalCount;
	}

	public int getIntervalCount() {
		return mIntervalCount;
	}

	public void setIsRecurring(boolean isRecurring) {
		mIsRecurring = isRecurring;
	}

	public boolean getIsRecurring() {
		return mIsRecurring;
	}

	public void setStartDate(Date startDate) {
		mStartDate = startDate;
	}

	public Date getStartDate() {
		return mStartDate;
	}

	public void setIsConfigured(boolean isConfigured) {
		mIsConfigured = isConfigured;
	}

	public boolean getIsConfigured() {
		return mIsConfigured;
	}

	public void setIsRoaming(boolean isRoaming) {
		mIsRoaming = isRoaming;
	}

	public boolean getIsRoaming() {
		return mIsRoaming;
	}

	public void setCost(float cost) {
		mCost = cost;
	}

	public float getCost() {
		return mCost;
	}

	public void setIsRollover(boolean isRollover) {
		mIsRollover = isRollover;
	}

	public boolean getIsRollover() {
		return mIsRollover;
	}

	public boolean getIsShared() {
		return IS_SHARED;
	}

	/**
	 * Only a configured, non-recurring plan has an expiration. It is the end boundary of the one
	 * period anchored at its own start date. Every other plan returns null.
	 */
	public Date getExpirationDate() {
		Date expirationDate = null;

		if (!this.getIsRecurring() && this.getIsConfigured()) {
			expirationDate = TimeUtils.clampDateToIntervalBoundary(
					this.getStartDate(),
					this.getIntervalType(),
					this.getIntervalCount(),
					this.getStartDate(),
					PeriodBoundary.EndBoundary);
		}

		return expirationDate;
	}

}
