package app.context;

import android.content.Context;

import app.injection.BaseApplication;

/**
 * Provides access to the application context.
 */
public final class ContextHolder {

    /**
     * Holds the BaseApplication passed in, typed as a plain Context; nothing else is stored.
     */
    public final Context context;

    /**
     * Allows components to access the application context.
     *
     * @param context The application context.
     */
    public ContextHolder(BaseApplication context) {
        this.context = context;
    }
}
