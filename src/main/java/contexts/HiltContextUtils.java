package contexts;

import android.content.Context;

import java.util.Set;

import dagger.hilt.EntryPoints;
import dagger.hilt.internal.Preconditions;

/**
 * Reads the app-wide flag that decides whether a Hilt fragment keeps answering getContext()
 * after it is detached.
 */
public final class HiltContextUtils {

    /**
     * Implemented by the app-wide component; the set holds at most one flag.
     */
    public interface FeatureFlagsEntryPoint {
        Set<Boolean> getFeatureFlags();
    }

    private HiltContextUtils() {
    }

    /**
     * True unless the app-wide component binds the flag to false.
     */
    public static boolean isHiltContext(Context context) {
        Set<Boolean> flags = EntryPoints.get(context.getApplicationContext(), FeatureFlagsEntryPoint.class).getFeatureFlags();
        Preconditions.checkState(flags.size() <= 1, "Cannot bind the flag @DisableFragmentGetContextFix more than once.");
        if (flags.isEmpty()) {
            return true;
        }
        return flags.iterator().next();
    }
}
