/*
 * Finds component initializers named in a metadata bundle and runs each one after its
 * dependencies. One process-wide instance holds the application context and a cache of finished
 * results keyed by class. Because of that cache, an initializer's create is not called again once
 * it has succeeded, even when several others depend on it. initialize walks dependencies depth
 * first and carries a set of classes still in progress, which turns a dependency loop into an
 * error instead of endless recursion.
 */
package startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;
import androidx.startup.StartupException;

import com.velnovel.android.mdm.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;


public final class AppInitializer {
    /**
     * volatile so the double-checked creation in getInstance hands out a fully built object.
     */
    public static volatile AppInitializer sInstance;
    public static final Object sLock = new Object();
    @NonNull
    public final Context mContext;
    @NonNull
    public final HashMap mInitialized;
    @NonNull
    public final HashSet mDiscovered;

    public AppInitializer(@NonNull Context context) {
        // Keeps the application context rather than the caller's, so a passed activity is not
        // retained.
        this.mContext = context.getApplicationContext();
        this.mDiscovered = new HashSet();
        this.mInitialized = new HashMap();
    }

    @NonNull
    public static AppInitializer getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Null metadata does nothing. A key counts only when its string value equals the startup
     * marker resource, and the key must then be a loadable class name. Classes that are not
     * Initializer subtypes are skipped. Every discovered class is then initialized, and cached
     * ones return at once.
     */
    public final void discoverInitializers(Bundle metadata) {
        HashSet initializing = new HashSet();

        String startupMarker = mContext.getString(R.string.androidx_startup);
        if (metadata != null) {
            try {
                Iterator it = metadata.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (startupMarker.equals(metadata.getString(key, null))) {
                        Class<?> what = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(what)) {
                            mDiscovered.add((Class) what);
                        }
                    }
                }
                for (Class<?> iter : (HashSet<Class<?>>) mDiscovered) {
                    initialize(iter, initializing);
                }
            } catch (ClassNotFoundException cause) {
                // A key that names no loadable class aborts discovery with StartupException
                // wrapping the lookup failure.
                throw new StartupException(cause);
            }
        }
    }

    @NonNull
    public final Object initialize(@NonNull Class component, @NonNull HashSet initializing) {
        boolean tracingEnabled = androidx.tracing.Trace.isEnabled();
        try {
            if (tracingEnabled) {
                Trace.beginSection(component.getSimpleName());
            }

            // Checked before the cache, so a class still in progress is reported as a cycle.
            if (initializing.contains(component)) {
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", component.getName()));
            }

            if (mInitialized.containsKey(component)) {
                return mInitialized.get(component);
            }

            // Marked before dependencies run, so a loop back to this class is caught above.
            initializing.add(component);
            try {
                Initializer initializer = (Initializer) component.getDeclaredConstructor().newInstance();

                List results = initializer.dependencies();
                if (!results.isEmpty()) {

                    for (Class iter : (List<Class>) results) {
                        // Finished dependencies are skipped, and the rest recurse with the same
                        // in-progress set.
                        if (!mInitialized.containsKey(iter)) {
                            initialize(iter, initializing);
                        }
                    }
                }
                Object result = initializer.create(mContext);

                // Unmarked only after success, and the result is cached so later callers and
                // dependents get the same object.
                initializing.remove(component);
                mInitialized.put(component, result);
                return result;
            } catch (Throwable throwable) {
                // Any failure here, including a cycle found in a nested call, is rethrown as
                // StartupException.
                throw new StartupException(throwable);
            }
        } finally {
            Trace.endSection();
        }
    }

}
