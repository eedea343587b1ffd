package com.velnovel.android.mdm.gui.storage;

/**
 * The gui screens' settings: int values by key, and the keys whose changes are reported.
 */
public interface DataStore
{
    /** Told when a registered key changes. */
    interface SettingsChangeListener
    {
        void onSettingChanged(String key);
    }

    boolean contains(String key);

    int getInt(String key, int defaultValue);

    void putInt(String key, int value);

    void remove(String key);

    /** Reports later changes of the key to the listeners. */
    void registerKey(String key);

    void addListener(SettingsChangeListener listener);
}
