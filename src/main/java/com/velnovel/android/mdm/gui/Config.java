package com.velnovel.android.mdm.gui;

/**
 * Configuration is implemented by a singleton class (one class, one object). If
 * there is an OperatorConfig in this package, i.e. a class that extends
 * this class (subclass), it will be instantiated once as singleton instead of
 * the default configuration.
 */
public class Config
{
    private static Config instance = null;

    @SuppressWarnings("all")
    static public void load()
    {
        // Only the first call builds the instance. Later calls keep it.
        if (instance == null)
        {
            try
            {
                // The class is looked up by name. A missing class, a failed construction, or a
                // type that is not a Config leaves instance null, so the default is used.
                instance = (Config) Class.forName(Config.class.getPackage().getName() + ".OperatorConfig").newInstance();
            }
            catch (Exception e)
            {
            }
            if (instance == null)
            {
                // No OperatorConfig class or failed to instantiate? Use the
                // default config.
                instance = new Config();
            }
        }
    }

    public static boolean isFeatureEnabled()
    {
        return false;
    }

    public static boolean isOperatorBuild()
    {
        return false;
    }
}
