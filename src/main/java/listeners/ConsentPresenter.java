package listeners;

import com.velnovel.android.mdm.client.common.activity.ConsentActivity;

/**
 * Ties a consent update written to the provider to the consent screen that asked for it.
 */
public final class ConsentPresenter {
    public final ConsentActivity activity;

    public ConsentPresenter(ConsentActivity activity) {
        this.activity = activity;
    }
}
