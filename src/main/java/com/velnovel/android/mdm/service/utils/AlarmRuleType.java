/*
 * Lists the kinds of alarm rule, each tied to a name suffix. getAlarmName builds an alarm name
 * from a plan mode name, an underscore and the suffix. fromAlarmName maps a name back to a type by
 * checking how it ends. isAutomaticAlarm uses that mapping to separate the automatic types from
 * the legacy ones and UNKNOWN.
 */
package com.velnovel.android.mdm.service.utils;

import android.text.TextUtils;

import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import plans.Plan;

public enum AlarmRuleType {
    // @formatter:off
    UNKNOWN                             (""),
    
    // Legacy rules
    LEGACY_RULE_DAILY                   ("Legacy_Daily"),
    /**
     * The legacy suffixes are capitalized, and endsWith is case-sensitive, so a name ending in
     * "legacy_daily" resolves to UNKNOWN.
     */
    LEGACY_RULE_PLAN_LOWER              ("Legacy_Plan_Lower"),
    LEGACY_RULE_PLAN_UPPER              ("Legacy_Plan_Upper"),
    
    // Automatic rules
    AUTOMATIC_RULE_DAILY                ("automatic_rule_daily"),
    AUTOMATIC_RULE_PLAN                 ("automatic_rule_plan"),
    AUTOMATIC_RULE_PLAN_THRESHOLD       ("automatic_rule_plan_threshold"),
    AUTOMATIC_RULE_PLAN_FORECAST        ("automatic_rule_plan_forecast"),
    AUTOMATIC_RULE_PLAN_LOTS_OF_DATA    ("automatic_rule_plan_lots_of_data"),
    AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY  ("automatic_rule_plan_billing_cycle_summary");
    // @formatter:on

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = "AlarmTypeEnum";

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    private String              mAlarmNameSuffix;

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor(s)
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    AlarmRuleType(String alarmNameSuffix) {
        mAlarmNameSuffix = alarmNameSuffix;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static AlarmRuleType fromAlarmName(String alarmName) {
        // Null, empty and unmatched names all return this default.
        AlarmRuleType matchingType = AlarmRuleType.UNKNOWN;
        
        if (!TextUtils.isEmpty(alarmName)) {
            // The first suffix that matches wins; automatic types are checked before legacy ones.
            // None of the current suffixes ends with another, so the order does not change any
            // result today. A new suffix that ends with an existing one would have to be checked
            // before it.
            if (alarmName.endsWith(AlarmRuleType.AUTOMATIC_RULE_DAILY.getAlarmNameSuffix())) {
                matchingType = AUTOMATIC_RULE_DAILY;
            }
            else if (alarmName.endsWith(AlarmRuleType.AUTOMATIC_RULE_PLAN.getAlarmNameSuffix())) {
                matchingType = AUTOMATIC_RULE_PLAN;
            }
            else if (alarmName.endsWith(AlarmRuleType.AUTOMATIC_RULE_PLAN_THRESHOLD.getAlarmNameSuffix())) {
                matchingType = AUTOMATIC_RULE_PLAN_THRESHOLD;
            }
            else if (alarmName.endsWith(AlarmRuleType.AUTOMATIC_RULE_PLAN_FORECAST.getAlarmNameSuffix())) {
                matchingType = AUTOMATIC_RULE_PLAN_FORECAST;
            }
            else if (alarmName.endsWith(AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA.getAlarmNameSuffix())) {
                matchingType = AUTOMATIC_RULE_PLAN_LOTS_OF_DATA;
            }
            else if (alarmName.endsWith(AlarmRuleType.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY.getAlarmNameSuffix())) {
                matchingType = AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY;
            }
            else if (alarmName.endsWith(AlarmRuleType.LEGACY_RULE_DAILY.getAlarmNameSuffix())) {
                matchingType = LEGACY_RULE_DAILY;
            }
            else if (alarmName.endsWith(AlarmRuleType.LEGACY_RULE_PLAN_LOWER.getAlarmNameSuffix())) {
                matchingType = LEGACY_RULE_PLAN_LOWER;
            }
            else if (alarmName.endsWith(AlarmRuleType.LEGACY_RULE_PLAN_UPPER.getAlarmNameSuffix())) {
                matchingType = LEGACY_RULE_PLAN_UPPER;
            }
        }
        
        return matchingType;
    }
    
    public static String getAlarmName(PlanModeTypeEnum mode, AlarmRuleType alarmType) {
        // For example, mode Mobile with AUTOMATIC_RULE_PLAN gives "Mobile_automatic_rule_plan",
        // which fromAlarmName maps back to AUTOMATIC_RULE_PLAN.
        return String.format("%s_%s", mode.name(), alarmType.getAlarmNameSuffix());
    }

    public static String getAlarmName(Plan plan, AlarmRuleType alarmType) {
        // Uses the plan's own mode as the prefix.
        return getAlarmName(plan.getPlanModeType(), alarmType);
    }

    public static boolean isAutomaticAlarm(String name) {
        boolean isAutomatic;
        // The six automatic types return true; the three legacy types and UNKNOWN fall to the
        // default and return false.
        switch (AlarmRuleType.fromAlarmName(name)) {
            case AUTOMATIC_RULE_DAILY:
            case AUTOMATIC_RULE_PLAN:
            case AUTOMATIC_RULE_PLAN_THRESHOLD:
            case AUTOMATIC_RULE_PLAN_FORECAST:
            case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
            case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
                isAutomatic = true;
                break;
            default:
                isAutomatic = false;
        }
        return isAutomatic;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public final String getAlarmNameSuffix() {
        return mAlarmNameSuffix;
    }
}
