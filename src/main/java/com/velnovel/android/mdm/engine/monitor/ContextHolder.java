package com.velnovel.android.mdm.engine.monitor;

import android.content.Context;

/**
 * The legacy engine's holder of the application context. MdmService creates it with
 * getInstance(context) before the engine's parts (KEInterface) read the context.
 */
public class ContextHolder {

    private static ContextHolder instance = null;

    private static Context context = null;

    private ContextHolder(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }

    public static synchronized ContextHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ContextHolder(context);
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }
}
