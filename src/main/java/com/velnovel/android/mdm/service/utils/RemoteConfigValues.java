package com.velnovel.android.mdm.service.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values received from the remote configuration, by key. A key with no received value gives null.
 */
public final class RemoteConfigValues {

    private static final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    private RemoteConfigValues() {
    }

    public static Object get(String key) {
        return values.get(key);
    }
}
