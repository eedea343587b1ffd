package com.lorsatia.appsupport.questionnaire;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.velnovel.android.mdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireHostActivityTest extends QuestionnaireServerTest {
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
