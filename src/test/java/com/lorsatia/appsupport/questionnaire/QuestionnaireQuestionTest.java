package com.lorsatia.appsupport.questionnaire;

import android.app.Activity;
import android.view.View;

import com.velnovel.android.mdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The question pages, in a class of their own: the lifecycle library keeps its view model factory,
 * and so the first test's application, for the rest of a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireQuestionTest extends QuestionnaireServerTest {
    /**
     * Next shows only once an answer is chosen; one answer to the single-choice question and two to
     * the multiple-choice one reach the server on Done, and the screen closes as completed.
     */
    @Test
    public void answersBothQuestionsAndSubmits() throws Exception {
        QuestionnaireHostActivity host = open(42);
        assertTrue("welcome page not shown", waitFor(() -> showsStart(host)));
        host.findViewById(R.id.buttonStart).performClick();
        assertTrue("first question not shown", waitFor(() -> shown(host, "How often do you stream?") != null));
        assertNull("Next shown with no answer chosen", shown(host, "Next"));

        shown(host, "Rarely").performClick();
        assertTrue(waitFor(() -> shown(host, "Next") != null));
        shown(host, "Next").performClick();
        assertTrue("second question not shown", waitFor(() -> shown(host, "What do you use mobile data for?") != null));
        shown(host, "Video").performClick();
        shown(host, "Games").performClick();
        assertTrue(waitFor(() -> shown(host, "Next") != null));
        shown(host, "Next").performClick();
        assertTrue("end page not shown", waitFor(() -> host.findViewById(R.id.buttonDone) != null));
        host.findViewById(R.id.buttonDone).performClick();

        assertTrue("not closed", waitFor(host::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(1, server.answers.size());
        assertEquals("[{\"qid\":3,\"answer\":[\"Rarely\"]},{\"qid\":4,\"answer\":[\"Video\",\"Games\"]}]",
                server.answers.get(0).getJSONArray("answers").toString());
    }

    /** The shown view whose text holds the given text, or null. */
    private static View shown(Activity host, String text) {
        ArrayList<View> found = new ArrayList<>();
        host.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
