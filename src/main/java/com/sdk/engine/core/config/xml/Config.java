package com.sdk.engine.core.config.xml;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

import app.data.AppDataStore;

/**
 * The engine configuration shipped as the XML resource engine_config: a root element with a
 * version attribute and one element per setting (key and value attributes). load() writes the
 * settings, and the version, to the engine's persistent store.
 */
public final class Config {
    public int version;
    public final Map<String, String> settings = new LinkedHashMap<>();

    /** No configuration resource: version 0 and no settings. */
    public Config() {
    }

    public Config(XmlResourceParser parser) {
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getDepth() == 1) {
                    version = parser.getAttributeIntValue(null, "version", 0);
                } else {
                    String key = parser.getAttributeValue(null, "key");
                    if (key != null) {
                        settings.put(key, parser.getAttributeValue(null, "value"));
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            parser.close();
        }
    }

    public void load() {
        AppDataStore store = AppDataStore.getInstance();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            store.saveContext(entry.getKey(), entry.getValue());
        }
        store.saveContext("engine_config_version", String.valueOf(version));
    }
}
