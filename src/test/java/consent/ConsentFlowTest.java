package consent;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.ConsentActivity;
import com.velnovel.android.mdm.client.common.activity.LauncherActivity;

import app.data.AppDataStore;
import app.provider.ProviderHelper;
import com.lorsatia.tbird.core.components.provider.BaseTbContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {

    /** Runs the main looper, with time for background work, until the condition holds (at most five seconds). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Does what Android does with the content providers in the manifest: creates each one. */
    static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * First start (in an EEA country): the launcher opens the consent screen, which shows the
     * intelligence consent page without the "don't ask again" box; Allow stores the answers, the
     * consent provider takes the choice and the screen hands back to the launcher; the start-up
     * registration, waiting for the consent, runs with a GUID.
     */
    @Test
    public void firstStartConsentIsStored() throws Exception {
        StartedServices.run();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("de");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent intent = nextStarted(launcher);
        assertNotNull(intent);
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
        assertTrue("consent page not shown", waitFor(() -> {
            Fragment host = consent.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return host != null && host.getView() != null
                    && host.getChildFragmentManager().findFragmentById(R.id.container) instanceof IntelligenceConsentFragment;
        }));
        assertEquals(View.GONE, consent.findViewById(R.id.should_ask_again_checkbox).getVisibility());
        View allow = consent.findViewById(R.id.allow_button);
        assertNotNull(allow);
        allow.performClick();
        assertTrue("consent not stored", waitFor(() -> consent.consentStore.getConsentState() != null));
        assertTrue(consent.consentStore.getConsentState().getUsageAnalytics());
        // The choice goes to the consent provider; then the screen closes and the launcher routes on.
        assertTrue("consent screen did not close", waitFor(consent::isFinishing));
        // Start-up work that waited for the consent runs now: a GUID is made and registered.
        assertTrue("no GUID registered", waitFor(() -> PreferenceManager.getDefaultSharedPreferences(consent).getString("guid", "").length() > 0));
        Intent next = shadowOf(consent).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The consent provider writes only the keys it lets callers write: the consent, not the guid. */
    @Test
    public void providerRefusesKeysItMayNotWrite() throws Exception {
        StartedServices.installProviders();
        Application app = RuntimeEnvironment.getApplication();
        // Ready, and the engine set up from the stored values (which stores the first consent).
        assertTrue("provider not ready", waitFor(() -> BaseTbContentProvider.ready
                && ProviderHelper.queryValue(app, "data_consent_local") != null));
        assertNotNull("no guid made", ProviderHelper.queryValue(app, "guid"));
        Uri uri = Uri.withAppendedPath(ProviderHelper.getBaseUri(app), "persistent_context_path");
        ContentValues guid = new ContentValues();
        guid.put("guid", "forged");
        assertEquals(0, app.getContentResolver().update(uri, guid, null, new String[]{"guid"}));
        ContentValues consent = new ContentValues();
        consent.put("data_consent_local", "x");
        assertEquals(1, app.getContentResolver().update(uri, consent, null, new String[]{"data_consent_local"}));
        assertEquals("x", ProviderHelper.queryValue(app, "data_consent_local"));
        assertTrue(!"forged".equals(ProviderHelper.queryValue(app, "guid")));
    }

    /** import_database puts the backup in place of the store; the provider then reads the backup's values. */
    @Test
    public void providerReadsImportedDatabase() throws Exception {
        StartedServices.installProviders();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue("provider not ready", waitFor(() -> BaseTbContentProvider.ready
                && ProviderHelper.queryValue(app, "data_consent_local") != null));
        Uri uri = Uri.withAppendedPath(ProviderHelper.getBaseUri(app), "persistent_context_path");
        ContentValues consent = new ContentValues();
        consent.put("data_consent_local", "backed up");
        app.getContentResolver().update(uri, consent, null, new String[]{"data_consent_local"});
        File backup = new File(BaseTbContentProvider.massiveDbPath);
        backup.getParentFile().mkdirs();
        AppDataStore.getInstance().database.getWritableDatabase().execSQL("VACUUM INTO ?", new Object[]{backup.getPath()});
        consent.put("data_consent_local", "later");
        app.getContentResolver().update(uri, consent, null, new String[]{"data_consent_local"});

        app.getContentResolver().query(Uri.withAppendedPath(ProviderHelper.getBaseUri(app), "import_database"), null, null, null, null);

        assertEquals("backed up", ProviderHelper.queryValue(app, "data_consent_local"));
    }
}
