package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.analytics.SyncStatusManager;
import app.consent3.ConsentSettings;
import app.injection.AppComponent;
import app.injection.BaseApplication;
import com.lorsatia.appsupport.consent.ConsentStates;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import app.consent4.ConsentManagerHolder;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import app.survey.ui.EndSurveyFragment;
import com.velnovel.android.mdm.client.common.survey.model.Question;
import app.survey.ui.SingleChoiceFragment;
import app.survey.ui.StartSurveyFragment;
import servers.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {
    private static final String QUESTIONS = "[{\"qid\":7,\"qorder\":1,\"input_type\":\"singleselect\",\"question\":\"How do you use mobile data?\","
            + "\"last_question\":true,\"option\":[{\"value\":\"Streaming\"},{\"value\":\"Browsing\"}]}]";

    private final SurveyServer server = new SurveyServer();

    @Before
    public void startServer() throws Exception {
        server.start(18782);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A user who gave consent (intelligence on) starts the program. */
    private static void startConsented() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        ((ConsentSettings) ((AppComponent) app.generatedComponent()).consentStore.get())
                .applyConsentState(new ConsentStates(true, true, true, true));
        StartedServices.run();
    }

    private static Fragment shown(SurveyActivity survey) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = survey.getSupportFragmentManager().findFragmentById(R.id.question_fragment_container);
            if (fragment != null && fragment.isResumed()) {
                return fragment;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * The onboarding survey binds the device, fetches the survey's questions and posts the chosen
     * answer; its end page shows its text and labelled button.
     */
    @Test
    public void surveyBindsFetchesAndPostsAnswers() throws Exception {
        server.addSurvey(SyncStatusManager.newUserSurveyId, QUESTIONS);
        startConsented();
        BatteryWhitelistActivity whitelist = Robolectric.buildActivity(BatteryWhitelistActivity.class).setup().get();
        whitelist.launchSurvey();
        Intent next = DrawerScreens.nextStarted(whitelist);
        assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, next).setup().get();
        Fragment start = shown(survey);
        assertTrue(String.valueOf(start), start instanceof StartSurveyFragment);
        String guid = ConsentManagerHolder.readGuid(survey);
        assertTrue(server.devices.containsKey(guid));

        start.requireView().findViewById(R.id.do_survey).performClick();
        Fragment question = shown(survey);
        assertTrue(String.valueOf(question), question instanceof SingleChoiceFragment);
        ListView list = question.requireView().findViewById(android.R.id.list);
        list.performItemClick(null, 1, 1);

        for (int i = 0; i < 100 && server.answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(1, server.answers.size());
        JSONObject posted = server.answers.get(0);
        assertEquals(guid, posted.getString("did"));
        assertEquals(7, posted.getJSONArray("answers").getJSONObject(0).getInt("qid"));
        assertEquals("Browsing", posted.getJSONArray("answers").getJSONObject(0).getJSONArray("answer").getString(0));
        Fragment end = shown(survey);
        assertTrue(String.valueOf(end), end instanceof EndSurveyFragment);
        assertEquals(survey.getString(R.string.Survey_EndPage_Text), ((TextView) end.requireView().findViewById(R.id.text_body)).getText().toString());
        assertEquals(survey.getString(R.string.Continue), ((TextView) end.requireView().findViewById(R.id.close_survey)).getText().toString());
    }

    /**
     * The DEBUG screen's region replaces the network country: the survey keeps the questions for
     * that region or for every region; an empty region leaves the network country in force.
     */
    @Test
    public void debugRegionChoosesTheSurveyQuestions() throws Exception {
        server.addSurvey(SyncStatusManager.newUserSurveyId, "[{\"qid\":1,\"qorder\":1,\"input_type\":\"singleselect\",\"regions\":[\"nz\"]},"
                + "{\"qid\":2,\"qorder\":2,\"input_type\":\"singleselect\"},{\"qid\":3,\"qorder\":3,\"input_type\":\"singleselect\",\"regions\":[\"au\"]}]");
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("au");
        startConsented();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, DrawerScreens.tapDrawerItem(about, "DEBUG")).setup().get();
        for (String region : new String[]{"nz", ""}) {
            ((EditText) debug.findViewById(R.id.region_text_view)).setText(region);
            debug.findViewById(R.id.debug_set_region).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            BatteryWhitelistActivity whitelist = Robolectric.buildActivity(BatteryWhitelistActivity.class).setup().get();
            whitelist.launchSurvey();
            SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, DrawerScreens.nextStarted(whitelist)).setup().get();
            shown(survey);
            StringBuilder ids = new StringBuilder();
            for (Question question : survey.controller.questions) {
                ids.append(question.getId());
            }
            assertEquals(region.isEmpty() ? "23" : "12", ids.toString());
        }
    }

    /** A survey the server answers with an error is fetched again after the retry wait, and then shows. */
    @Test
    public void failedSurveyFetchRetries() throws Exception {
        startConsented();
        BatteryWhitelistActivity whitelist = Robolectric.buildActivity(BatteryWhitelistActivity.class).setup().get();
        whitelist.launchSurvey();
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, DrawerScreens.nextStarted(whitelist)).setup().get();
        for (int i = 0; i < 100 && !survey.questionsLoaded; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(survey.questionsLoaded);
        server.addSurvey(SyncStatusManager.newUserSurveyId, QUESTIONS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment start = shown(survey);
        assertTrue(String.valueOf(start), start instanceof StartSurveyFragment);
        assertFalse(survey.isFinishing());
    }

    /** A survey without questions ends the onboarding on the home screen. */
    @Test
    public void emptySurveyEndsOnboarding() throws Exception {
        server.addSurvey(SyncStatusManager.newUserSurveyId, "[]");
        startConsented();
        BatteryWhitelistActivity whitelist = Robolectric.buildActivity(BatteryWhitelistActivity.class).setup().get();
        whitelist.launchSurvey();
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, DrawerScreens.nextStarted(whitelist)).setup().get();
        Intent home = DrawerScreens.nextStarted(survey);
        assertNotNull(home);
        assertEquals(com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("true", survey.getPhoenixController().syncFetchPreference("on_boarding_survey_presented", "false"));
    }

    /** The start page's skip button reads its word and ends the onboarding on the home screen. */
    @Test
    public void skipButtonEndsOnboarding() throws Exception {
        server.addSurvey(SyncStatusManager.newUserSurveyId, QUESTIONS);
        startConsented();
        BatteryWhitelistActivity whitelist = Robolectric.buildActivity(BatteryWhitelistActivity.class).setup().get();
        whitelist.launchSurvey();
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, DrawerScreens.nextStarted(whitelist)).setup().get();
        TextView skip = shown(survey).requireView().findViewById(R.id.skip_survey);
        assertEquals(survey.getString(R.string.Survey_NoThanks), skip.getText().toString());
        skip.performClick();
        Intent home = DrawerScreens.nextStarted(survey);
        assertEquals(SummaryActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("true", survey.getPhoenixController().syncFetchPreference("on_boarding_survey_presented", "false"));
    }
}
