package consent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.SettingsActivity;
import com.velnovel.android.mdm.client.common.activity.SettingsPrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static consent.ConsentFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsTest {

    /** The row of the settings screen that shows the given text. */
    static View row(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static SettingsPrivacyActivity openFromSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        row(settings.getWindow().getDecorView(), settings.getString(R.string.Consent_Privacy_Preferences)).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsPrivacyActivity.class.getName(), next.getComponent().getClassName());
        SettingsPrivacyActivity privacy = Robolectric.buildActivity(SettingsPrivacyActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return privacy;
    }

    /** Settings > Privacy preferences: the switch shows the stored choice, turning it off opts out of all four, and a data export is written. */
    @Test
    public void optOutAndDataExport() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("as_consent", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("consent_intelligence", true).putBoolean("consent_crash_reports", true)
                .putBoolean("consent_analytics", true).putBoolean("consent_ad_attribution", true).commit();
        StartedServices.run();
        SettingsPrivacyActivity privacy = openFromSettings();
        CompoundButton intelligence = privacy.findViewById(R.id.consent_intelligence_switch);
        assertTrue("stored choice not shown", waitFor(intelligence::isChecked));
        intelligence.performClick();
        assertTrue("opt-out not stored", waitFor(() -> !prefs.getBoolean("consent_analytics", true)));
        assertFalse(prefs.getBoolean("consent_intelligence", true));
        assertFalse(prefs.getBoolean("consent_crash_reports", true));
        assertFalse(prefs.getBoolean("consent_ad_attribution", true));

        privacy.findViewById(R.id.data_export_button).performClick();
        File backup = new File(privacy.getExternalFilesDir(null), "mdm/backup");
        assertTrue("no data export written", waitFor(() -> {
            File[] files = backup.listFiles((dir, name) -> name.startsWith("data_export_"));
            return files != null && files.length == 1 && files[0].length() > 0;
        }));
    }
}
