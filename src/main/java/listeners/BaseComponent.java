package listeners;

import com.velnovel.android.mdm.client.common.activity.BaseActivity;

/**
 * Injects the fields of BaseActivity; implemented by the activity component.
 */
public interface BaseComponent {
    void injectBaseActivity(BaseActivity activity);
}
