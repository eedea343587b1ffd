package com.lorsatia.appsupport.questionnaire;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.provider.ProviderHelper;
import app.questionnaire.QuestionnaireStartFragment;
import servers.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireHostActivityTest {
    private static final String QUESTIONS = "[{\"qid\":3,\"qorder\":1,\"input_type\":\"singleselect\",\"question\":\"How often do you stream?\","
            + "\"tag\":\"stream\",\"option\":[{\"tag\":\"daily\",\"value\":\"Daily\"},{\"tag\":\"rarely\",\"value\":\"Rarely\"}]}]";

    private final SurveyServer server = new SurveyServer();
    private final SSLSocketFactory platformFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.startHttps(18783);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
        server.addSurvey(42, QUESTIONS);
        app = RuntimeEnvironment.getApplication();
        StartedServices.run();
        // The tracking library loads its engine config (the survey host) in the background at start.
        assertTrue("engine config not loaded", waitFor(() -> ProviderHelper.queryValue(app, "engine_config") != null));
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(platformFactory);
        server.stop();
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private QuestionnaireHostActivity open(int surveyId) {
        return Robolectric.buildActivity(QuestionnaireHostActivity.class,
                QuestionnaireHostActivity.Companion.getLaunchIntent(app, surveyId)).setup().get();
    }

    private static boolean showsStart(QuestionnaireHostActivity host) {
        Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown instanceof QuestionnaireStartFragment && shown.isResumed();
    }

    /** The questionnaire binds the device, fetches survey 42 and shows its welcome page; Skip closes it as not completed. */
    @Test
    public void loadsSurveyFromServerAndSkip() throws Exception {
        QuestionnaireHostActivity host = open(42);
        assertTrue("welcome page not shown", waitFor(() -> showsStart(host)));
        assertEquals(1, server.devices.size());
        assertEquals(42, app.getSharedPreferences("as_questionnaire", Context.MODE_PRIVATE).getInt("survey_key", -1));

        host.findViewById(R.id.buttonSkip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
    }
}
