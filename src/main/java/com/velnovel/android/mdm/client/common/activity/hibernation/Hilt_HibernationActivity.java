package com.velnovel.android.mdm.client.common.activity.hibernation;

import app.hibernation.ui.HibernationContextListener;
import listeners.HiltComponentActivity;

/**
 * Hilt base of HibernationActivity: the activity is injected once its context is available.
 */
public abstract class Hilt_HibernationActivity extends HiltComponentActivity {
    public Hilt_HibernationActivity() {
        addOnContextAvailableListener(new HibernationContextListener(this));
    }
}
