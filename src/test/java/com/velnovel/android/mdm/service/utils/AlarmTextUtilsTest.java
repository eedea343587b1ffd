package com.velnovel.android.mdm.service.utils;

import android.content.Context;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.TriggeredAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmTextUtilsTest {

    /** The "lots of data left" alarm tells the day the plan's period ends. */
    @Test
    public void lotsOfDataMessageNamesThePeriodEnd() {
        Context app = RuntimeEnvironment.getApplication();
        PlanConfig plan = new PlanConfig();
        plan.setIntervalType(IntervalTypeEnum.Monthly);
        plan.setIntervalCount(1);
        plan.setIsRecurring(true);
        plan.setIsConfigured(true);
        plan.setStartDate(new Date(System.currentTimeMillis() - 86400000L));
        AlertRule rule = new AlertRule();
        rule.setRuleName(AlarmRuleType.getAlarmName(PlanModeTypeEnum.Mobile, AlarmRuleType.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA));
        rule.setPlanConfig(plan);
        TriggeredAlert alert = new TriggeredAlert();
        alert.setAlertRule(rule);

        String message = AlarmTextUtils.formatAlarmMessage(app, alert,
                app.getString(R.string.Notification_LotsOfDataLeft_Format), 3L * 1024 * 1024 * 1024);
        assertTrue(message, message.matches(".* until [A-Z]{3} \\d{1,2}\\."));
    }

    /** A shared-plan server's 14-digit timestamp (PIN expiry, last update) is read as UTC. */
    @Test
    public void compactTimestampIsReadAsUtc() {
        Calendar expected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        expected.clear();
        expected.set(2026, Calendar.DECEMBER, 16, 18, 30, 5);
        assertEquals(expected.getTime(), TimeUtils.parseCompactDate("20261216183005"));
    }
}
