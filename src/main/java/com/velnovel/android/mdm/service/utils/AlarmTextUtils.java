/*
 * Builds the title and message text for a triggered alert, based on its rule type, which is parsed
 * from the rule name, and on its plan. getAlarmTitle chooses a string resource name depending on
 * whether the plan is shared, looks that name up, and for lots-of-data alerts fills in a label for
 * the plan mode. formatAlarmMessage fills a pattern passed in by the caller with the alert
 * threshold as readable byte text. For lots-of-data alerts it also adds the end date of the plan
 * period.
 */
package com.velnovel.android.mdm.service.utils;

import android.content.Context;

import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import plans.Alert;
import plans.Plan;
import plans.UsageRule;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AlarmTextUtils {

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static String formatAlarmMessage(Context context, Alert alert, String stringResourceName, long alertThresholdInBytes) {
        // stringResourceName is used directly as the format pattern; it is not looked up as a
        // resource here.
        String returnMsg;

        UsageRule rule = alert.getAlertRule();
        // The rule type comes only from the rule name's suffix; see AlarmRuleType.fromAlarmName.
        AlarmRuleType ruleType = AlarmRuleType.fromAlarmName(rule.getRuleName());

        Plan plan = rule.getPlanConfig();

        if (AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA == ruleType) {
            String total = BinaryUnitType.byteCountToString(context, alertThresholdInBytes);
            // The cast requires the rule's plan to be a PlanConfig; any other Plan type throws
            // ClassCastException here.
            Date endDate = TimeUtils.getPeriodEnd((PlanConfig) plan);
            // Formats with the default locale and uppercases the result, for example "MAR 5" in an
            // English locale.
            String date = new SimpleDateFormat("MMM d").format(endDate).toUpperCase();

            // The pattern takes two arguments: the size text first, then the date.
            returnMsg = String.format(stringResourceName, total, date);
        }
        else if(AlarmRuleType.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY == ruleType){
            // This branch and the final else format the same way, with the size text as the only
            // argument.
            String dataUsed = BinaryUnitType.byteCountToString(context, alertThresholdInBytes);
            returnMsg = String.format(stringResourceName, dataUsed);
        }
        else {
            String data = BinaryUnitType.byteCountToString(context, alertThresholdInBytes);
            returnMsg = String.format(stringResourceName, data);
        }
        return returnMsg;
    }

    public static String getAlarmTitle(Context context, Alert alert) {

        String stringResourceName = "";

        UsageRule rule = alert.getAlertRule();

        String ruleName = rule.getRuleName();

        Plan plan = rule.getPlanConfig();

        // Shared plans get the _Group variants of most titles; lots-of-data and billing-summary
        // titles are the same for both plan kinds.
        boolean isShared = plan.getIsShared();

        AlarmRuleType alarmRuleType = AlarmRuleType.fromAlarmName(ruleName);
        PlanModeTypeEnum planModeTypeEnum = plan.getPlanModeType();
        // @formatter:off
        if (isShared) {
            // -- Get Title Resource name (Group) --
            switch (alarmRuleType) {
                case AUTOMATIC_RULE_DAILY:
                    stringResourceName = "AutoTriggeredNotification_Title_DailyBudget_Group";
                    break;
                
                case AUTOMATIC_RULE_PLAN:
                    stringResourceName = "AutoTriggeredNotification_Title_PlanLimit_Group";
                    break;
    
                case AUTOMATIC_RULE_PLAN_THRESHOLD:
                    stringResourceName = "AutoTriggeredNotification_Title_PlanCritical_Group";
                    break;
            
                case AUTOMATIC_RULE_PLAN_FORECAST:
                    stringResourceName = "AutoTriggeredNotification_Title_ForecastUsage_Group";
                    break;

                case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
                    stringResourceName = "Alarm_Title_LotsOfDataLeft";
                    break;
    
                case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
                    // Only Mobile gets the mobile title; every other mode, Wifi included, gets the
                    // roaming title.
                    if (planModeTypeEnum == PlanModeTypeEnum.Mobile) {
                        stringResourceName = "AlarmsScreen_Title_MobileBillCycleSummary";
                    }
                    else {
                        stringResourceName = "AlarmsScreen_Title_RoamingBillCycleSummary";
                    }
                    break;
                   
                default:
                    // The default covers the legacy types and UNKNOWN; the choice depends on
                    // whether the rule is aligned to the plan.
                    if (rule.getIsAlignedToPlan()) {
                        stringResourceName = "RuleTriggeredNotification_Title_Plan_Group";
                    }
                    else {
                        stringResourceName = "RuleTriggeredNotification_Title_Daily_Group";
                    }
            }
        }
        else {
            // -- Get Title Resource name (Individual) --
            switch (alarmRuleType) {
                case AUTOMATIC_RULE_DAILY:
                    stringResourceName = "AutoTriggeredNotification_Title_DailyBudget";
                    break;
            
                case AUTOMATIC_RULE_PLAN:
                    stringResourceName = "Alarm_Title_PlanLimitExceeded";
                    break;
    
                case AUTOMATIC_RULE_PLAN_THRESHOLD:
                    stringResourceName = "AlarmsScreen_Title_90PercentOfLimit";
                    break;
            
                case AUTOMATIC_RULE_PLAN_FORECAST:
                    stringResourceName = "AutoTriggeredNotification_Title_ForecastUsage";
                    break;

                case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
                    stringResourceName = "Alarm_Title_LotsOfDataLeft";
                    break;
                
                case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
                    if (planModeTypeEnum == PlanModeTypeEnum.Mobile) {
                        stringResourceName = "AlarmsScreen_Title_MobileBillCycleSummary";
                    }
                    else {
                        stringResourceName = "AlarmsScreen_Title_RoamingBillCycleSummary";
                    }
                    break;

                default:
                    if (rule.getIsAlignedToPlan()) {
                        stringResourceName = "Notification_UsageThresholdExceeded";
                    }
                    else {
                        stringResourceName = "RuleTriggeredNotification_Title_Daily";
                    }
            }
        }
        // @formatter:on
        // Lookup by name in the Android resource system...
        String alarmTitle = ResourceUtil.getStringByName(context, stringResourceName);
        
        // The lots-of-data title resource is itself a pattern, filled with a localized label for
        // the plan's mode.
        if(AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA == alarmRuleType){
            
            String type = "";
            
            switch (planModeTypeEnum) {
            case Mobile:
                type = ResourceUtil.getStringByName(context,"Title_Mobile");
                break;
            case Roaming:
                type = ResourceUtil.getStringByName(context,"Title_Roaming");
                break;
            case Wifi:
                type = ResourceUtil.getStringByName(context,"Title_Wifi");
                break;                
            // Any mode other than these three keeps the initial value of type.
            default:
                break;
            }
            
            alarmTitle = String.format(alarmTitle, type);
        }

        return alarmTitle;
    }
}
