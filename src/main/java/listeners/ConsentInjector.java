/*
 * Context-available callback that forwards to the owning ConsentActivityBase's inject(). The
 * Context argument is not used.
 */
package listeners;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public final class ConsentInjector implements OnContextAvailableListener {
    public final ConsentActivityBase activity;

    public ConsentInjector(ConsentActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        activity.inject();
    }
}
