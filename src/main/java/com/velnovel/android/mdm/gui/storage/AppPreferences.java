package com.velnovel.android.mdm.gui.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.gui.view.BarChartView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The DataStore on the gui's SharedPreferences file.
 */
public class AppPreferences implements DataStore, SharedPreferences.OnSharedPreferenceChangeListener
{
    private final SharedPreferences preferences;
    private final Set<String> keys = new HashSet<String>();
    private final CopyOnWriteArrayList<SettingsChangeListener> listeners = new CopyOnWriteArrayList<SettingsChangeListener>();

    public AppPreferences(Context context)
    {
        preferences = context.getSharedPreferences(NotificationAlerts.PREFS_NAME, Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public SharedPreferences getPreferences()
    {
        return preferences;
    }

    /** The bar chart's drawing configuration (tick, label and text sizes in dp). */
    public BarChartView.ChartConfig getChartConfig()
    {
        BarChartView.ChartConfig config = new BarChartView.ChartConfig();
        config.minorTickDp = 5;
        config.majorTickDp = 10;
        config.labelAreaDp = 27;
        config.textSizeDp = 12;
        return config;
    }

    @Override
    public boolean contains(String key)
    {
        return preferences.contains(key);
    }

    @Override
    public int getInt(String key, int defaultValue)
    {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public void putInt(String key, int value)
    {
        preferences.edit().putInt(key, value).commit();
    }

    @Override
    public void remove(String key)
    {
        preferences.edit().remove(key).commit();
    }

    @Override
    public synchronized void registerKey(String key)
    {
        keys.add(key);
    }

    @Override
    public void addListener(SettingsChangeListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        synchronized (this)
        {
            if (!keys.contains(key))
            {
                return;
            }
        }
        for (SettingsChangeListener listener : listeners)
        {
            listener.onSettingChanged(key);
        }
    }
}
