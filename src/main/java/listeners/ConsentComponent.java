package listeners;

import com.velnovel.android.mdm.client.common.activity.ConsentActivity;

/**
 * Injects the fields of ConsentActivity; implemented by the activity component.
 */
public interface ConsentComponent {
    void injectConsentActivity(ConsentActivity activity);
}
