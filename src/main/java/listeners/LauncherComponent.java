package listeners;

import com.velnovel.android.mdm.client.common.activity.LauncherActivity;

/**
 * Injects the fields of LauncherActivity; implemented by the activity component.
 */
public interface LauncherComponent {
    void injectLauncherActivity(LauncherActivity activity);
}
