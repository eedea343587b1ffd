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

import java.util.Collections;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.provider.ProviderHelper;
import app.questionnaire.QuestionnaireStartFragment;
import servers.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The questionnaire's cache rules, in a class of their own: the lifecycle library keeps its view
 * model factory, and so the first test's application, for the rest of a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireCacheTest {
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

    /**
     * A survey fetched minutes ago comes from the cache; one whose answers were accepted is never
     * shown again; one the server doesn't know closes the screen.
     */
    @Test
    public void cachedSurveyIsReusedOthersClose() throws Exception {
        QuestionnaireHostActivity first = open(42);
        assertTrue(waitFor(() -> showsStart(first)));
        int requests = server.requests.size();

        QuestionnaireHostActivity again = open(42);
        assertTrue("cached survey not shown", waitFor(() -> showsStart(again)));
        assertEquals(requests, server.requests.size());

        app.getSharedPreferences("as_questionnaire", Context.MODE_PRIVATE).edit()
                .putStringSet("successful_submissions", Collections.singleton("42")).commit();
        QuestionnaireHostActivity done = open(42);
        assertTrue("submitted survey shown", waitFor(done::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(done).getResultCode());
        assertEquals(requests, server.requests.size());

        QuestionnaireHostActivity unknown = open(77);
        assertTrue("unknown survey shown", waitFor(unknown::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());
        assertEquals(requests + 2, server.requests.size());
    }
}
