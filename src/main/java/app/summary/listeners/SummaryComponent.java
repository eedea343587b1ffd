package app.summary.listeners;

import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;

/**
 * Injects the fields of SummaryActivity; implemented by the activity component.
 */
public interface SummaryComponent {
    void injectSummaryActivity(SummaryActivity activity);
}
