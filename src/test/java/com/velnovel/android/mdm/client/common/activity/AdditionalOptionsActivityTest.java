package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.billing.PurchaseStore;
import com.velnovel.android.mdm.client.common.fragment.AdditionalOptionFragment;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdditionalOptionsActivityTest {

    @After
    public void clearPurchase() {
        PurchaseStore.setPurchased(false);
    }

    private static AdditionalOptionsActivity open(PlanModeTypeEnum mode) throws Exception {
        StartedServices.run();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdditionalOptionsActivity.class);
        intent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) mode);
        AdditionalOptionsActivity activity = Robolectric.buildActivity(AdditionalOptionsActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && options(activity).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return activity;
    }

    private static List<Integer> options(AdditionalOptionsActivity activity) {
        List<Integer> shown = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AdditionalOptionFragment) {
                shown.add(((AdditionalOptionFragment) f).getOptionIndex());
            }
        }
        return shown;
    }

    private static View row(AdditionalOptionsActivity activity, int index) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AdditionalOptionFragment && ((AdditionalOptionFragment) f).getOptionIndex() == index) {
                return f.getView();
            }
        }
        throw new AssertionError("option " + index + " not shown");
    }

    /** The mobile plan's options are listed; tapping "set start hour" opens that screen with the plan. */
    @Test
    public void mobilePlanListsOptionsAndOpensSetHour() throws Exception {
        AdditionalOptionsActivity activity = open(PlanModeTypeEnum.Mobile);
        List<Integer> shown = options(activity);
        assertTrue(shown.toString(), shown.contains(0) && shown.contains(1) && shown.contains(2));
        row(activity, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetHourActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("PLAN_CONFIG"));
    }

    /** Free apps are paid: unpaid, the paywall shows and nothing opens; once bought, the app picker opens. */
    @Test
    public void zeroRatedAppsStayBehindThePaywall() throws Exception {
        AdditionalOptionsActivity activity = open(PlanModeTypeEnum.Mobile);
        row(activity, 1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        PurchaseStore.setPurchased(true);
        activity.onResume();
        row(activity, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZeroRateAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PlanModeTypeEnum.Mobile, next.getParcelableExtra("ARG_PLAN_MODE_TYPE"));
    }

    /** Wi-Fi plans get only the start hour: no free apps, free times or rollover. */
    @Test
    public void wifiPlanGetsOnlyStartHour() throws Exception {
        AdditionalOptionsActivity activity = open(PlanModeTypeEnum.Wifi);
        assertEquals("[0]", options(activity).toString());
    }
}
