/*
 * Describes a subscriber's usage plan: its identity, subscriber and group, start date, mode,
 * voice, text and usage limits with a usage category, cost, a dated limit adjustment, and
 * recurrence given by an interval type and count. Besides plain accessors it declares time queries
 * (activity now or at a given time, expiration, period duration, the adjustment value at a time)
 * and the clamping of dates to period boundaries. UsageRule refers back to a Plan through its plan
 * configuration.
 */
package plans;

import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;

import java.util.Date;

public interface Plan {
	public int getId();

	public void setId(int planId);

	public MobileSubscriber getSubscriber();

	public void setSubscriber(MobileSubscriber subscriberId);
	

	/**
	 * Group and shared flag are read-only here; there is no setter for either.
	 */
	public SubscriberGroup getGroup();

	public Date getStartDate();

	public void setStartDate(Date startDate);

	public PlanModeTypeEnum getPlanModeType();

	public void setPlanModeType(PlanModeTypeEnum planModeType);

	public int getVoiceLimit();

	public void setVoiceLimit(int voiceLimit);

	public int getTextLimit();

	public void setTextLimit(int textLimit);

	public UsageCategoryEnum getUsageCategory();

	public void setUsageCategory(UsageCategoryEnum usageCategory);
	
	/**
	 * The usage limit is a long, while voice and text limits are ints.
	 */
	public long getUsageLimit();

	public void setUsageLimit(long usageLimit);

	public boolean getIsShared();

	public float getCost();

	public void setCost(float cost);

	public long getUsageLimitAdjustment();

	public void setUsageLimitAdjustment(long usageLimitAdjustment);

	public Date getUsageLimitAdjustmentDate();

	public void setUsageLimitAdjustmentDate(Date usageLimitAdjustmentDate);

	public boolean getIsRoaming();

	public void setIsRoaming(boolean isRoaming);

	public boolean getIsRollover();

	public void setIsRollover(boolean isRollover);

	public boolean getIsConfigured();

	public void setIsConfigured(boolean isConfigured);

	public boolean getIsRecurring();

	public void setIsRecurring(boolean isRecurring);

	public IntervalTypeEnum getIntervalType();

	public void setIntervalType(IntervalTypeEnum intervalType);

	public int getIntervalCount();

	public void setIntervalCount(int intervalCount);

	public long getPlanPeriodDuration();

	/**
	 * Returns the expiration date as dictated by the plan and recurrence
	 */
	public Date getExpirationDate();

	public boolean isActive();
	public boolean isActiveAtTime(Date dateTime);
	
	
	/**
	 * Checks whether the state between two plans is equal.
	 * 
	 * @return boolean whether or not the state of each plan is the same
	 */
	public boolean isStateEqual(Plan plan);

	/**
	 * The two overloads differ only in the alignExpiration flag, which the shorter one does not
	 * take.
	 */
	public Date clampToPeriodBoundary(Date date, PeriodBoundary aligningTo,
			boolean alignExpiration);

	public Date clampToPeriodBoundary(Date date, PeriodBoundary aligningTo);

	public long getPlanAdjustmentValueAtTime(Date date);
}
