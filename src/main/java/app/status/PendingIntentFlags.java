package app.status;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Flags for the app's PendingIntents: the extras are refreshed on reuse, and from API 23 on the
 * intents are immutable, as API 31 and later require a mutability flag.
 */
public final class PendingIntentFlags {

    public static final int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT;

    private PendingIntentFlags() {
    }
}
