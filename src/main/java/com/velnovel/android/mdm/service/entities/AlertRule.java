/*
 * ORMLite entity and Parcelable for a usage alert rule tied to a PlanConfig. Its threshold is
 * either a percentage of the plan's usage limit or an absolute byte count, depending on the rule
 * type, and getThresholdAsByteCount turns it into bytes. The rule's period follows either the
 * plan's interval or its own, and clampToPeriodBoundary always anchors it to the plan's start
 * date. getAssociatedPlanAdjustmentValueAtTime passes on the plan's adjustment only when both
 * periods coincide. Equality uses database ids when both rules have them and otherwise compares
 * fields.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import app.hibernation.Logger;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.StringUtils;

import plans.UsageRule;
import plans.Plan;

@DatabaseTable(tableName = "alert_rule")
public class AlertRule
        implements Parcelable, UsageRule
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int           mId;
    @DatabaseField(columnName = "name")
    private String        mRuleName;
    /**
     * foreignAutoCreate inserts the plan when this rule is saved if the plan has no id yet.
     * foreignAutoRefresh loads the plan's columns when the rule is read. Most methods below
     * dereference this field, so a rule needs a plan before use.
     */
    @DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoCreate = true
                   , foreignAutoRefresh = true
    )
    private PlanConfig    mPlanConfig;
    @DatabaseField(columnName = "enabled")
    private boolean       mEnabled;
    /**
     * The interval count and type are only used for period boundaries when mIsAlignedToPlan is
     * false.
     */
    @DatabaseField(columnName = "interval_count")
    private int           mIntervalCount;
    @DatabaseField(columnName = "interval_type")
    private IntervalTypeEnum    mIntervalType;
    /**
     * This value is read as a percentage or as bytes according to mRuleType (see
     * getThresholdAsByteCount).
     */
    @DatabaseField(columnName = "threshold")
    private long          mThreshold;
    @DatabaseField(columnName = "rule_type")
    private RuleTypeEnum        mRuleType;
    @DatabaseField(columnName = "is_aligned_to_plan")
    private boolean       mIsAlignedToPlan;

    @Override
    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    @Override
    public String getRuleName()
    {
        return mRuleName;
    }

    @Override
    public void setRuleName(String ruleName)
    {
        mRuleName = ruleName;
    }

    @Override
    public Plan getPlanConfig()
    {
        return mPlanConfig;
    }

    @Override
    public void setPlanConfig(Plan planConfig)
    {
        // Any Plan passed in must be a PlanConfig, or the cast throws ClassCastException.
        mPlanConfig = (PlanConfig) planConfig;
    }

    @Override
    public boolean getEnabled()
    {
        return mEnabled;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    @Override
    public int getInterval()
    {
        return mIntervalCount;
    }

    @Override
    public void setInterval(int interval)
    {
        mIntervalCount = interval;
    }

    @Override
    public IntervalTypeEnum getIntervalType()
    {
        return mIntervalType;
    }

    @Override
    public void setIntervalType(IntervalTypeEnum intervalType)
    {
        mIntervalType = intervalType;
    }

    @Override
    public long getThreshold()
    {
        return mThreshold;
    }

    @Override
    public void setThreshold(long threshold)
    {
        mThreshold = threshold;
    }

    @Override
    public RuleTypeEnum getRuleType()
    {
        return mRuleType;
    }

    @Override
    public void setRuleType(RuleTypeEnum ruleType)
    {
        mRuleType = ruleType;
    }

    @Override
    public boolean getIsAlignedToPlan()
    {
        return mIsAlignedToPlan;
    }

    @Override
    public void setIsAlignedToPlan(boolean isAlignedToPlan)
    {
        mIsAlignedToPlan = isAlignedToPlan;
    }

    public AlertRule()
    {}

    /**
     * The write order must match readFromParcel exactly, so adding a field means changing both.
     * Booleans go as a single byte and enums as Parcelables.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(mId);
        out.writeString(mRuleName);
        out.writeParcelable(mPlanConfig, flags);
        out.writeByte((byte) (mEnabled ? 1 : 0));
        out.writeInt(mIntervalCount);
        out.writeParcelable(mIntervalType, flags);
        out.writeLong(mThreshold);
        out.writeParcelable(mRuleType, flags);
        out.writeByte((byte) (mIsAlignedToPlan ? 1 : 0));
    }

    /**
     * Copies every field except mId, so the target keeps its database identity. The plan reference
     * is shared, not cloned.
     */
    public void copyFrom(AlertRule other)
    {
        mRuleName        = other.mRuleName;
        mPlanConfig      = other.mPlanConfig;
        mEnabled         = other.mEnabled;
        mIntervalCount   = other.mIntervalCount;
        mIntervalType    = other.mIntervalType;
        mThreshold       = other.mThreshold;
        mRuleType        = other.mRuleType;
        mIsAlignedToPlan = other.mIsAlignedToPlan;
    }

    public AlertRule(Parcel in)
    {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in)
    {
        mId              = in.readInt();
        mRuleName        = in.readString();
        mPlanConfig      = in.readParcelable(PlanConfig.class.getClassLoader());
        // Only the byte 1 reads as true, matching the 1/0 that writeToParcel writes.
        mEnabled         = in.readByte() == 1;
        mIntervalCount   = in.readInt();
        mIntervalType    = in.readParcelable(IntervalTypeEnum.class.getClassLoader());
        mThreshold       = in.readLong();
        mRuleType        = in.readParcelable(RuleTypeEnum.class.getClassLoader());
        mIsAlignedToPlan = in.readByte() == 1;
    }

    public static final Creator<AlertRule> CREATOR = new Creator<AlertRule>()
    {
        public AlertRule createFromParcel(Parcel in)
        {
            return new AlertRule(in);
        }

        public AlertRule[] newArray(int size)
        {
            return new AlertRule[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || (obj instanceof AlertRule) == false)
            return false;

        boolean result = false;

        AlertRule other = (AlertRule) obj;
        // When both ids are nonzero (both rows saved), only the ids are compared. If either id is
        // 0, the name, plan, enabled flag, interval count, interval type and rule type decide, and
        // the threshold and plan alignment are ignored. For example, a saved rule with id 5 and an
        // unsaved copy with id 0 are compared by fields.
        if ((mId != 0) && (other.getId() != 0))
            result = (mId == other.getId());
        else
            result = (
                    mRuleName.equals(other.getRuleName()) &&
                        mPlanConfig.equals(other.getPlanConfig()) &&
                        (mEnabled == other.getEnabled()) &&
                        (mIntervalCount == other.getInterval()) &&
                        mIntervalType.equals(other.getIntervalType()) &&
                        mRuleType.equals(other.getRuleType())
                     );

        return result;
    }

    @Override
    public int hashCode()
    {
        // equals matches either by id or by fields, so a constant is the only consistent hash.
        return 0;
    }

    @Override
    public String toString()
    {
        return StringUtils.join(getFields(), ",");
    }

    @SuppressWarnings("boxing")
    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mId [%d]", mId));
        fields.add(Logger.format("mRuleName [%s]", mRuleName));
        fields.add(Logger.format("mPlanConfig[%d]", mPlanConfig.getId()));
        fields.add(Logger.format("mEnabled [%s]", String.valueOf(mEnabled)));
        fields.add(Logger.format("mIntervalCount [%d]", mIntervalCount));
        fields.add(Logger.format("mIntervalType [%s]", mIntervalType.name()));
        fields.add(Logger.format("mThreshold [%d]", mThreshold));
        fields.add(Logger.format("mRuleType [%s]", mRuleType.name()));
        fields.add(Logger.format("mIsAlignedToPLan [%s]", String.valueOf(mIsAlignedToPlan)));
        return fields;
    }

    /**
     * Matches on the plan id and rule name only, ignoring this rule's own id and settings.
     */
    public boolean isEquivalentForDatabaseMigration(AlertRule other)
    {
        return (
                (mPlanConfig.getId() == other.getPlanConfig().getId()) &&
                        mRuleName.equals(other.getRuleName()));
    }

    /**
     * Builds "<plan mode name>/<rule name>": plan mode X with rule name Y gives "X/Y".
     */
    public String getKey()
    {
        return String.format("%s/%s",
                             getPlanConfig().getPlanModeType().name(), getRuleName());
    }

    @Override
    public long getThresholdAsByteCount()
    {
        long thresholdInBytes = 0;

        // Any other rule type leaves the result at 0. For example, a threshold of 80 with a plan
        // limit of 1000000000 bytes gives 0.80 × 1000000000 = 800000000 bytes.
        switch (mRuleType) {
            case PercentageThreshold: {

                long adjustedPlanLimit = mPlanConfig.getUsageLimit();
                // A plan limit of -1 leaves the byte threshold at 0, and isActiveAtTime then
                // reports the rule as inactive.
                if (adjustedPlanLimit != -1) {
                    thresholdInBytes =
                            (long) (((float) mThreshold / 100.0f) * (float) adjustedPlanLimit);
                }
                break;
            }

            case AbsoluteThreshold:
                thresholdInBytes = mThreshold;
                break;
        }

        return thresholdInBytes;
    }

    @Override
    public boolean isActiveAtTime(Date date)
    {
        // A rule counts as active only if it is enabled, its byte threshold is positive, and its
        // plan is active at the date. A percentage rule on a plan whose limit is -1 is never
        // active.
        if (getEnabled())
            // If the rule is enabled
            if (getThresholdAsByteCount() > 0)
                // And its threshold in bytes is greater than zero
                return getPlanConfig().isActiveAtTime(date);
            else
                return false;
        else
            return false;
    }

    @Override
    public long getAssociatedPlanAdjustmentValueAtTime(Date date)
    {
        // If the rule's period differs from the plan's at either boundary on this date, the result
        // stays 0.
        long value = 0;

        // Only when this rule's period matches the plan's period at both boundaries
        if (this.clampToPeriodBoundary(date, PeriodBoundary.StartBoundary)
                .equals(mPlanConfig.clampToPeriodBoundary(date, PeriodBoundary.StartBoundary)) &&
                this.clampToPeriodBoundary(date, PeriodBoundary.EndBoundary)
                    .equals(mPlanConfig.clampToPeriodBoundary(date, PeriodBoundary.EndBoundary)))
            value = mPlanConfig.getPlanAdjustmentValueAtTime(date);

        return value;
    }

    @Override
    public Date clampToPeriodBoundary(Date date, PeriodBoundary boundary)
    {
        // A null date means now.
        Date anchorDate = date == null ? new Date() : date;
        // Aligned rules take the interval type and count from the plan, and other rules use their
        // own. Either way the plan's start date anchors the intervals.
        IntervalTypeEnum intervalType = mIsAlignedToPlan
                ? mPlanConfig.getIntervalType()
                : getIntervalType();
        int intervalCount = mIsAlignedToPlan ? mPlanConfig.getIntervalCount() : getInterval();
        Date planStartDate = mPlanConfig.getStartDate();

        return TimeUtils.clampDateToIntervalBoundary(anchorDate, intervalType,
                                                     intervalCount, planStartDate, boundary);
    }
}
