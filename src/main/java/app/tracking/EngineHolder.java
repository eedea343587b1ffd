package app.tracking;

import android.content.Context;

import app.config.AppConfig;
import app.provider.ProviderHelper;

/**
 * Holds the tracking engine's config, read from the engine_config value of the library's provider.
 */
public final class EngineHolder {
    public static AppConfig engine;

    /**
     * Until the provider has stored a config, a config with defaults is returned and nothing is
     * kept, so a later call reads the stored one.
     */
    public static synchronized AppConfig getEngine(Context context) {
        if (engine == null) {
            String configJson = ProviderHelper.queryValue(context, "engine_config");
            if (configJson == null) {
                return new AppConfig(context);
            }
            engine = new AppConfig(context, configJson);
        }
        return engine;
    }
}
