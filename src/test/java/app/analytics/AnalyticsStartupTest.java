package app.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import app.consent3.ConsentSettings;
import app.injection.AppComponent;
import app.injection.ApplicationInvoker;
import app.injection.BaseApplication;
import app.utils.DistinctLiveData;
import com.lorsatia.appsupport.consent.ConsentStates;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start-up work that MyDataManagerApplication.onCreate launches (InitializationManagerImpl), on
 * a start after the consent screen stored the user's choices.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsStartupTest {

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Stores the consent screen's answers (all given), then starts again as onCreate does. */
    static void startAgain(boolean consentGiven) throws Exception {
        StartedServices.run();
        if (consentGiven) {
            BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
            ((ConsentSettings) ((AppComponent) app.generatedComponent()).consentStore.get())
                    .applyConsentState(new ConsentStates(true, true, true, true));
        }
        ShadowLog.clear();
        BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ApplicationInvoker(MyDataManagerApplication.instance));
    }

    static boolean userPropertyLogged(String property) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.type == Log.DEBUG && item.msg.equals("setUserProperty(" + property + ")")) {
                return true;
            }
        }
        return false;
    }

    /** With consent stored, start-up gives analytics its user id and the user properties, the MCC read from the SIM. */
    @Test
    public void startUpSetsUserPropertiesFromConsentAndSim() throws Exception {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("23415");
        startAgain(true);
        assertTrue("start-up did not finish", waitFor(() -> userPropertyLogged("Mcc, 234")));
        assertTrue(userPropertyLogged("Intel_Consent_State, true"));
        assertTrue(userPropertyLogged("First_Time_User, true"));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
                .getString("analytics_id", "").isEmpty());
    }

    /** Before the consent screen stored a choice, start-up sets up no analytics at all. */
    @Test
    public void startUpWithoutConsentSendsNothing() throws Exception {
        startAgain(false);
        assertFalse(waitFor(() -> !ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty()));
    }

    /** Of two sync states posted before the main thread takes them, the later one is kept, even when it equals the current one. */
    @Test
    public void latestPostedSyncStatusIsKept() {
        DistinctLiveData<SyncStatusProvider.SyncStatus> status = new DistinctLiveData<>();
        status.setValue(SyncStatusProvider.SyncStatus.SYNCED);
        status.postValue(SyncStatusProvider.SyncStatus.SYNCING);
        status.postValue(SyncStatusProvider.SyncStatus.SYNCED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SyncStatusProvider.SyncStatus.SYNCED, status.getValue());
    }
}
