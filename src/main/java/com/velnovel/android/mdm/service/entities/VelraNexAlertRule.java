/*
 * Stores a usage alert rule as an ORMLite row linked to a shared plan configuration, and carries
 * it between processes as a Parcelable. A rule's threshold becomes a byte count, either taken
 * directly or as a percentage of the plan's usage limit. The rule counts as active only while it
 * is enabled, its byte threshold is positive and its plan is active. Period boundaries use the
 * plan's interval when the rule is aligned to it and a plan is attached, otherwise the rule's own
 * interval. Equality matches by database id once both ids are set, and otherwise by field values.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import app.hibernation.Logger;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.service.utils.TimeUtils;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import plans.Plan;
import plans.UsageRule;

import util.StringUtils;

@DatabaseTable(tableName = "shared_plan_alert_rule")
public class VelraNexAlertRule implements Parcelable, UsageRule {

    /////////////////////////////////////////////////////////////////////////
    // Fields
    /////////////////////////////////////////////////////////////////////////

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    @DatabaseField(columnName = "enabled")
    private boolean mEnabled;

    @DatabaseField(columnName = "interval_count")
    private int mIntervalCount;

    @DatabaseField(columnName = "interval_type")
    private IntervalTypeEnum mIntervalType;

    @DatabaseField(columnName = "name")
    private String mRuleName;

    /**
     * Foreign link to the owning plan config, refreshed on load and created on save if missing.
     * Percentage thresholds, alignment and the plan adjustment all depend on it being set.
     */
    @DatabaseField(columnName = "shared_plan_plan_config_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private VelraNexPlanConfig mVelraNexPlanConfig;

    /**
     * Interpreted by mRuleType: a byte count for AbsoluteThreshold, a percent of the plan's usage
     * limit for PercentageThreshold.
     */
    @DatabaseField(columnName = "threshold")
    private long mThreshold;

    @DatabaseField(columnName = "is_aligned_to_plan")
    private boolean mIsAlignedToPlan;

    @DatabaseField(columnName = "rule_type")
    private RuleTypeEnum mRuleType;

    /////////////////////////////////////////////////////////////////////////
    // Constructor(s)
    /////////////////////////////////////////////////////////////////////////

    public VelraNexAlertRule() {

    }

    public VelraNexAlertRule(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Copies the rule's values from any UsageRule but resets the id to 0, so the copy is stored as
     * a new row and compares by fields until it is saved.
     */
    public VelraNexAlertRule(VelraNexPlanConfig velraNexPlanConfig, UsageRule usageRule) {
        this.mId = 0;
        this.mVelraNexPlanConfig = velraNexPlanConfig;
        this.mEnabled = usageRule.getEnabled();
        this.mIntervalCount = usageRule.getInterval();
        this.mIntervalType = usageRule.getIntervalType();
        this.mRuleName = usageRule.getRuleName();
        this.mRuleType = usageRule.getRuleType();
        this.mThreshold = usageRule.getThreshold();
        this.mIsAlignedToPlan = usageRule.getIsAlignedToPlan();
    }

    /////////////////////////////////////////////////////////////////////////
    // Methods
    /////////////////////////////////////////////////////////////////////////

    private List<String> getFields() {
        // Builds the toString parts. It dereferences mIntervalType and mRuleType, so both must be
        // set before logging a rule.
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mId [%d]", mId));
        fields.add(Logger.format("mRuleName [%s]", mRuleName));
        fields.add(Logger.format("mVelraNexPlanConfig[%d]", mVelraNexPlanConfig == null ? -1 : mVelraNexPlanConfig.getId()));
        fields.add(Logger.format("mEnabled [%s]", String.valueOf(mEnabled)));
        fields.add(Logger.format("mIntervalCount [%d]", mIntervalCount));
        fields.add(Logger.format("mIntervalType [%s]", mIntervalType.name()));
        fields.add(Logger.format("mThreshold [%d]", mThreshold));
        fields.add(Logger.format("mRuleType [%s]", mRuleType.name()));
        fields.add(Logger.format("mIsAlignedToPLan [%s]", String.valueOf(mIsAlignedToPlan)));
        return fields;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; booleans travel as one
     * byte, where 1 means true.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mRuleName = in.readString();
        mVelraNexPlanConfig = in.readParcelable(VelraNexPlanConfig.class.getClassLoader());
        mEnabled = in.readByte() == (byte) 0x1;
        mIntervalCount = in.readInt();
        mIntervalType = in.readParcelable(IntervalTypeEnum.class.getClassLoader());
        mThreshold = in.readLong();
        mRuleType = in.readParcelable(RuleTypeEnum.class.getClassLoader());
        mIsAlignedToPlan = in.readByte() == (byte) 0x1;
    }

    /**
     * A null date means now. The date is then clamped through TimeUtils to the start or end of the
     * period containing it.
     */
    public Date clampToPeriodBoundary(Date specificDate, PeriodBoundary periodBoundary) {
        if (specificDate == null) {
            specificDate = new Date();
        }
        // Rules aligned to the Plan use the Plan's interval;
        // other rules use their own interval.

        IntervalTypeEnum intervalType = (mIsAlignedToPlan && mVelraNexPlanConfig != null) ? mVelraNexPlanConfig
                .getIntervalType() : getIntervalType();

        // Alignment only applies when a plan config is attached; without one, the rule's own count
        // and type are used even when mIsAlignedToPlan is true.
        int intervalCount = (mIsAlignedToPlan && mVelraNexPlanConfig != null) ? mVelraNexPlanConfig.getIntervalCount()
                : getInterval();

        // Whenever a plan is attached, its start date anchors the periods, aligned or not; with no
        // plan, the given date is its own reference.
        Date referenceDate = (mVelraNexPlanConfig != null) ? mVelraNexPlanConfig.getStartDate() : specificDate;

        return TimeUtils.clampDateToIntervalBoundary(specificDate, intervalType, intervalCount, referenceDate,
                periodBoundary);

    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (object != null && object instanceof VelraNexAlertRule) {
            VelraNexAlertRule aRule = (VelraNexAlertRule) object;

            // A rule with id 0, which means not yet saved, is compared by fields even against a
            // saved rule, so a fresh copy of a stored rule matches it.
            if (mId != 0 && aRule.getId() != 0) {
                // if the ids are both set, compare id
                // otherwise, compare the rule's fields
                isEqual = (mId == aRule.getId());
            } else {
                // Threshold and the alignment flag are not part of this comparison. This side's
                // name, interval type and rule type must be non-null.
                isEqual = mRuleName.equals(aRule.getRuleName())
                        && (mVelraNexPlanConfig == null ? aRule.getPlanConfig() == null : mVelraNexPlanConfig
                                .equals(aRule.getPlanConfig()))
                        && mEnabled == aRule.getEnabled()
                        && mIntervalCount == aRule.getInterval()
                        && mIntervalType.equals(aRule.getIntervalType())
                        && mRuleType.equals(aRule.getRuleType());
                // TODO check threshold
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // equals matches either by id or by fields, so two equal rules can differ in any one of
        // them. A constant is the only hash that stays consistent with equals.
        return 0;
    }
    
    /**
     * Returns the plan's adjustment only when the rule's period at this date has the same start
     * and the same end as the plan's period; otherwise the result is 0. The end boundaries are
     * only computed once the starts match, and with no plan the result is 0.
     */
    public long getAssociatedPlanAdjustmentValueAtTime(Date specificDate){
        long value = 0;
        
        if(mVelraNexPlanConfig != null){
            Date clampedSpecifiedDate = clampToPeriodBoundary(specificDate, PeriodBoundary.StartBoundary);
            Date clampedPlanDate = mVelraNexPlanConfig.clampToPeriodBoundary(specificDate, PeriodBoundary.StartBoundary);
            
            if(clampedSpecifiedDate.equals(clampedPlanDate)){
                clampedSpecifiedDate = clampToPeriodBoundary(specificDate, PeriodBoundary.EndBoundary);
                clampedPlanDate = mVelraNexPlanConfig.clampToPeriodBoundary(specificDate, PeriodBoundary.EndBoundary);
                
                if(clampedSpecifiedDate.equals(clampedPlanDate)){
                    value = mVelraNexPlanConfig.getPlanAdjustmentValueAtTime(specificDate);
                }
            }
            
        }
        
        return value;
    }
    
    /**
     * Forms a key of the plan mode type and the rule name, for example "X/name", so the rule must
     * have a plan config attached.
     */
    public String getKey(){
        return String.format("%s/%s", getPlanConfig().getPlanModeType().name(), getRuleName());
    }

    /**
     * Converts the threshold to bytes. For example, a PercentageThreshold of 80 with a usage limit
     * of 1000 gives (long)(0.8f * 1000) = 800. A usage limit of -1 or a missing plan yields 0, and
     * all other rule types yield 0.
     */
    public long getThresholdAsByteCount() {
        long value = 0;
        switch (mRuleType) {
            case AbsoluteThreshold:
                value = mThreshold;
                break;
            case PercentageThreshold:
                // The arithmetic is done in float, so very large usage limits can lose precision
                // before the cast back to long.
                value = (mVelraNexPlanConfig != null && mVelraNexPlanConfig.getUsageLimit() != -1) ? (long) ((((float) mThreshold / 100.00F) * (float) mVelraNexPlanConfig
                        .getUsageLimit())) : 0;
                break;
            default:
                value = 0;
                break;
        }

        return value;

    }

    @Override
    public boolean isActiveAtTime(Date specificDate) {
        // Parsed as (enabled && threshold > 0) ? plan active : false, so the plan is only
        // consulted for enabled rules with a positive byte threshold. For AbsoluteThreshold the
        // plan must then be non-null.
        return getEnabled() && getThresholdAsByteCount() > 0 ? getPlanConfig().isActiveAtTime(specificDate) : false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that readFromParcel follows field by
        // field.
        dest.writeInt(mId);
        dest.writeString(mRuleName);
        dest.writeParcelable(mVelraNexPlanConfig, flags);
        dest.writeByte((byte) (mEnabled ? 1 : 0));
        dest.writeInt(mIntervalCount);
        dest.writeParcelable(mIntervalType, flags);
        dest.writeLong(mThreshold);
        dest.writeParcelable(mRuleType, flags);
        dest.writeByte((byte) (mIsAlignedToPlan ? 1 : 0));
    }

    public boolean getEnabled() {
        return mEnabled;
    }

    public int getId() {
        return mId;
    }

    public int getInterval() {
        return mIntervalCount;
    }

    public IntervalTypeEnum getIntervalType() {
        return mIntervalType;
    }

    public boolean getIsAlignedToPlan() {
        return mIsAlignedToPlan;
    }

    public Plan getPlanConfig() {
        return mVelraNexPlanConfig;
    }

    public String getRuleName() {
        return mRuleName;
    }

    public RuleTypeEnum getRuleType() {
        return mRuleType;
    }

    public long getThreshold() {
        return mThreshold;
    }

    public void setEnabled(boolean mEnabled) {
        this.mEnabled = mEnabled;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setInterval(int mInterval) {
        mIntervalCount = mInterval;
    }

    public void setIntervalType(IntervalTypeEnum mIntervalType) {
        this.mIntervalType = mIntervalType;
    }

    public void setIsAlignedToPlan(boolean mIsAlignedToPlan) {
        this.mIsAlignedToPlan = mIsAlignedToPlan;
    }

    /**
     * Any Plan that is not a VelraNexPlanConfig throws ClassCastException.
     */
    public void setPlanConfig(Plan mPlanConfig) {
        this.mVelraNexPlanConfig = (VelraNexPlanConfig) mPlanConfig;
    }

    public void setRuleName(String mRuleName) {
        this.mRuleName = mRuleName;
    }

    public void setRuleType(RuleTypeEnum mRuleType) {
        this.mRuleType = mRuleType;
    }

    public void setThreshold(long mThreshold) {
        this.mThreshold = mThreshold;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Joins the field descriptions from getFields with commas.
        return StringUtils.join(getFields(), ",");
    }

    /////////////////////////////////////////////////////////////////////////
    // Properties
    /////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#CREATOR
     */
    public static final Parcelable.Creator<VelraNexAlertRule> CREATOR = new Parcelable.Creator<VelraNexAlertRule>() {

        @Override
        public VelraNexAlertRule createFromParcel(Parcel in) {
            return new VelraNexAlertRule(in);
        }

        @Override
        public VelraNexAlertRule[] newArray(int size) {
            return new VelraNexAlertRule[size];
        }
    };

}
