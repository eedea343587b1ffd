package com.velnovel.android.mdm.client.common.activity;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherFilterFragment;
import com.velnovel.android.mdm.client.common.fragment.PlanMatcherRecommendationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.velnovel.android.mdm.client.common.activity.PlanMatcherActivityTest.plans;
import static com.velnovel.android.mdm.client.common.activity.PlanMatcherActivityTest.reachRecommendations;
import static com.velnovel.android.mdm.client.common.activity.PlanMatcherActivityTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanMatcherFilterTest {

    /** A filter that excludes every carrier leaves no plan; the count still tells all plans. */
    @Test
    public void filterThatLeavesNoPlanShowsNone() throws Exception {
        PlanMatcherActivity activity = reachRecommendations();
        PlanMatcherFilterFragment filter = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlanMatcherFilterFragment) {
                filter = (PlanMatcherFilterFragment) f;
            }
        }
        assertTrue(filter != null && filter.carrierViews.size() == 2);
        for (View row : filter.carrierViews) {
            ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(false);
        }
        filter.getView().findViewById(R.id.plan_matcher_save_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, plans(activity).getCount());
        assertTrue(state(activity) instanceof PlanMatcherRecommendationsFragment);
        assertEquals("0 plans of 5", ((TextView) state(activity).getView().findViewById(R.id.plan_matcher_plan_count)).getText().toString());
    }
}
