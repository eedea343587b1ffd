package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.service.utils.AppVersionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.db.upgrade.PersistentStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTermsActivityTest {

    /** The updated terms: accept is enabled by the box; accepting stores the app version and opens the summary. */
    @Test
    public void acceptingRecordsTermsAndOpensSummary() throws Exception {
        StartedServices.run();
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        store.updatePersistentContext("terms_of_use_accepted", "0");
        store.termsAccepted = null;
        UpdateTermsActivity activity = Robolectric.buildActivity(UpdateTermsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.findViewById(R.id.terms_accept).isEnabled());
        activity.findViewById(R.id.terms_checkbox).performClick();
        activity.findViewById(R.id.terms_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AppVersionUtils.getAppVersionName(activity), store.getStringContext("terms_of_use_accepted", ""));
        assertTrue(store.hasAcceptedTerms(null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
