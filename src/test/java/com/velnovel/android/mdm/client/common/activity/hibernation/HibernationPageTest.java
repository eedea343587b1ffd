package com.velnovel.android.mdm.client.common.activity.hibernation;

import android.content.Intent;
import android.os.Looper;

import com.lorsatia.appsupport.view.DAHibernationDisableView;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HibernationPageTest {

    /**
     * The hibernation page's picture of the system setting shows the switch on, then, once its
     * focus animation has ended, turns it off to show what the user should do.
     */
    @Test
    public void pictureSwitchTurnsOffAfterFocusAnimation() throws Exception {
        StartedServices.run();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HibernationActivity.class)
                .putExtra("SHOULD_SHOW_SURVEY", false);
        HibernationActivity activity = Robolectric.buildActivity(HibernationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DAHibernationDisableView picture = findPicture(activity.getWindow().getDecorView());
        assertNotNull("no hibernation picture on the page", picture);
        assertTrue(picture.getHibernationToggle().isChecked());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(picture.getHibernationToggle().isChecked());
    }

    static DAHibernationDisableView findPicture(android.view.View view) {
        if (view instanceof DAHibernationDisableView) {
            return (DAHibernationDisableView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DAHibernationDisableView found = findPicture(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
