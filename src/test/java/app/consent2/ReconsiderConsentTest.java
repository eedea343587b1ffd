package app.consent2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.ConsentActivity;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryStartupDialogsTest;

import consent.ConsentFlowTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReconsiderConsentTest {

    private static final long SHOWN = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31);

    /** A user who declined the intelligence consent 31 days ago; the reminder is due. */
    private static SharedPreferences declinedLongAgo() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("as_consent", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("consent_intelligence", false).putBoolean("consent_crash_reports", true)
                .putBoolean("consent_analytics", true).putBoolean("consent_ad_attribution", true)
                .putLong("consent_reconsider_last_shown", SHOWN).commit();
        return prefs;
    }

    private static ReconsiderConsentBottomSheet sheet(SummaryActivity home) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ReconsiderConsentBottomSheet sheet = (ReconsiderConsentBottomSheet) home.getSupportFragmentManager()
                    .findFragmentByTag("reconsider_consent_sheet");
            if (sheet != null && sheet.getDialog() != null && sheet.getDialog().isShowing()) {
                return sheet;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Home shows the reconsider sheet; Allow keeps the reminders, marks it shown and opens the consent screen to reconsider, as a sheet its close button ends. */
    @Test
    public void allowOpensConsentScreenToReconsider() throws Exception {
        SharedPreferences prefs = declinedLongAgo();
        StartedServices.run();
        SummaryStartupDialogsTest.markFirstBatteryDialogShown();
        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        ReconsiderConsentBottomSheet sheet = sheet(home);
        assertNotNull("reconsider sheet not shown", sheet);
        Dialog dialog = sheet.getDialog();
        dialog.findViewById(R.id.allow_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ConsentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is.reconsider.consent", false));
        assertTrue(prefs.getBoolean("consent_reconsider_reminder_enabled", false));
        assertTrue(prefs.getLong("consent_reconsider_last_shown", 0) > SHOWN);

        // The consent screen opens as a sheet with the reconsider header; its close button ends it
        // without routing through the launcher again.
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, next).setup().get();
        assertTrue("reconsider page not shown", ConsentFlowTest.waitFor(() -> {
            View header = consent.findViewById(R.id.reconsider_header_layout);
            return header != null && header.getVisibility() == View.VISIBLE;
        }));
        consent.findViewById(R.id.close_button).performClick();
        assertTrue(consent.isFinishing());
        assertNull(shadowOf(consent).getNextStartedActivity());
    }

    /** With the reminder due, the consent screen opened to reconsider offers "don't ask again", outside the EEA too. */
    @Test
    public void reconsiderScreenOffersDontAskAgain() throws Exception {
        declinedLongAgo();
        StartedServices.run();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsentActivity.class).putExtra("is.reconsider.consent", true);
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
        assertTrue("reconsider page not shown", ConsentFlowTest.waitFor(() -> consent.findViewById(R.id.should_ask_again_checkbox) != null));
        assertEquals(View.VISIBLE, consent.findViewById(R.id.should_ask_again_checkbox).getVisibility());
    }

    /** Deny with "don't ask again" stops the reminder: stored off, no screen opened, and the next home start shows no sheet. */
    @Test
    public void denyWithDontAskAgainStopsReminder() throws Exception {
        SharedPreferences prefs = declinedLongAgo();
        StartedServices.run();
        SummaryStartupDialogsTest.markFirstBatteryDialogShown();
        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        ReconsiderConsentBottomSheet sheet = sheet(home);
        assertNotNull("reconsider sheet not shown", sheet);
        ((CheckBox) sheet.getDialog().findViewById(R.id.should_not_ask_again_checkbox)).setChecked(true);
        sheet.getDialog().findViewById(R.id.deny_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(prefs.getBoolean("consent_reconsider_reminder_enabled", true));
        prefs.edit().putLong("consent_reconsider_last_shown", SHOWN).commit();
        SummaryActivity again = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        assertNull(sheet(again));
    }
}
