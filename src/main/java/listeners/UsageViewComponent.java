package listeners;

import com.velnovel.android.mdm.client.common.activity.UsageViewBaseActivity;

/**
 * Injects the fields of UsageViewBaseActivity; implemented by the activity component.
 */
public interface UsageViewComponent {
    void injectUsageViewBaseActivity(UsageViewBaseActivity activity);
}
