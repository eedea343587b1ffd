package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.RuleTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsActivityTest {

    /** With a mobile plan set, "Set custom alarms" opens the mode's custom alarms; a 50 MB first alarm is saved as an enabled threshold rule when the screen is left. */
    @Test
    public void customAlarmThresholdIsSaved() throws Exception {
        StartedServices.run();
        ServiceLocator engine = ServiceLocator.getInstance();
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        PlanConfig plan = engine.getPlanConfig(PlanModeTypeEnum.Mobile, false);
        plan.setUsageLimit(1024L * 1024L * 1024L);
        plan.setIsConfigured(true);
        store.updatePlanConfig(plan);

        AboutActivity home = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Intent next = DrawerScreens.tapDrawerItem(home, home.getString(R.string.Title_MyAlarms));
        AlarmsOnlyActivity alarmsOnly = Robolectric.buildActivity(AlarmsOnlyActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        alarmsOnly.footerFragment.customAlarmRow.performClick();
        next = DrawerScreens.nextStarted(alarmsOnly);
        assertNotNull(next);
        assertEquals(AlarmsActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<AlarmsActivity> screen = Robolectric.buildActivity(AlarmsActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmsActivity alarms = screen.get();
        alarms.alarmsFragment.alarm1Row.findViewById(R.id.switch_text_one).performClick();
        ((EditText) alarms.alarmsFragment.alarm1Row.findViewById(R.id.edit_text)).setText("50");
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();

        AlertRule saved = null;
        for (AlertRule rule : store.fetchAlertRulesForMobileSubscriber(engine.subscriberContext.mobileSubscriber)) {
            if (rule.getThreshold() == 50L * 1024L * 1024L) {
                saved = rule;
            }
        }
        assertNotNull("no 50 MB alarm stored", saved);
        assertTrue(saved.getEnabled());
        assertEquals(RuleTypeEnum.AbsoluteThreshold, saved.getRuleType());
        assertEquals(PlanModeTypeEnum.Mobile, saved.getPlanConfig().getPlanModeType());
    }
}
