package com.lorsatia.appsupport.questionnaire;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The questionnaire's cache rules, in a class of their own: the lifecycle library keeps its view
 * model factory, and so the first test's application, for the rest of a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireCacheTest extends QuestionnaireServerTest {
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
