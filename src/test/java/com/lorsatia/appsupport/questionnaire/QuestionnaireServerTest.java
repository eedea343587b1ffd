package com.lorsatia.appsupport.questionnaire;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.provider.ProviderHelper;
import app.questionnaire.QuestionnaireStartFragment;
import servers.SurveyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app started with the survey stand-in serving survey 42 over TLS, as the questionnaire tests need it. */
abstract class QuestionnaireServerTest {
    private static final String QUESTIONS = "[{\"qid\":3,\"qorder\":1,\"input_type\":\"singleselect\",\"question\":\"How often do you stream?\","
            + "\"tag\":\"stream\",\"option\":[{\"tag\":\"daily\",\"value\":\"Daily\"},{\"tag\":\"rarely\",\"value\":\"Rarely\"}]},"
            + "{\"qid\":4,\"qorder\":2,\"input_type\":\"multiselect\",\"question\":\"What do you use mobile data for?\",\"tag\":\"use\","
            + "\"option\":[{\"tag\":\"video\",\"value\":\"Video\"},{\"tag\":\"maps\",\"value\":\"Maps\"},{\"tag\":\"games\",\"value\":\"Games\"}]}]";

    final SurveyServer server = new SurveyServer();
    private final SSLSocketFactory platformFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    Application app;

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

    QuestionnaireHostActivity open(int surveyId) {
        return Robolectric.buildActivity(QuestionnaireHostActivity.class,
                QuestionnaireHostActivity.Companion.getLaunchIntent(app, surveyId)).setup().get();
    }

    static boolean showsStart(QuestionnaireHostActivity host) {
        Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown instanceof QuestionnaireStartFragment && shown.isResumed();
    }
}
