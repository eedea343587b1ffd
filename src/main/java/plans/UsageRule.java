/*
 * Describes a usage rule tied to a Plan: its type, threshold, name, enabled flag and an interval
 * that may be aligned to the plan. Its time queries match those of Plan: activity at a time,
 * clamping to a period boundary, and the associated plan's adjustment value at a time.
 */
package plans;

import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.RuleTypeEnum;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;

import java.util.Date;

public interface UsageRule {

	public int getId();

	public Plan getPlanConfig();

	public void setPlanConfig(Plan planConfig);

	public RuleTypeEnum getRuleType();

	public void setRuleType(RuleTypeEnum ruleType);

	public long getThreshold();

	public void setThreshold(long threshold);

	public boolean getIsAlignedToPlan();

	public void setIsAlignedToPlan(boolean isAlignedToPlan);

	public int getInterval();

	public void setInterval(int interval);

	public IntervalTypeEnum getIntervalType();

	public void setIntervalType(IntervalTypeEnum intervalType);

	public String getRuleName();

	public void setRuleName(String ruleName);

	public boolean getEnabled();

	public void setEnabled(boolean enabled);

	public boolean isActiveAtTime(Date dateTime);

	public Date clampToPeriodBoundary(Date date, PeriodBoundary aligningTo);

	public long getAssociatedPlanAdjustmentValueAtTime(Date date);

	/**
	 * Gives the threshold as a byte count, apart from the raw value that getThreshold returns.
	 */
	public long getThresholdAsByteCount();
}
