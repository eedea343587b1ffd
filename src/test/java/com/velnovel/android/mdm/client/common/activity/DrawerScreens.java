package com.velnovel.android.mdm.client.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovel.android.mdm.R;

import static org.robolectric.Shadows.shadowOf;

/** Taps a drawer item of a screen and takes the activity the tap starts, as a user would. */
final class DrawerScreens {

    private DrawerScreens() {
    }

    static Intent tapDrawerItem(Activity host, String title) throws InterruptedException {
        RecyclerView list = host.findViewById(R.id.list_view_left_drawer);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView name = item.findViewById(R.id.nav_item_title);
            if (name != null && title.contentEquals(name.getText())) {
                item.performClick();
                return nextStarted(host);
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Runs the main looper, with time for background work, until the activity starts another (at most ten seconds). */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
