package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.a.f;
import com.google.a.t;
import com.zendesk.a.a_2;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;

/**
 * This class interacts with local storage to retrieve the {@link MobileSettings} returned
 * from the Zendesk SDK back end.
 */
public class SdkSettingsStorage {

    private static final String LOG_TAG = SdkSettingsStorage.class.getSimpleName();

    private static final String PREFERENCES_FILE = "ZendeskConfigStorage";
    private static final String MOBILE_SETTINGS_KEY = "mobileconfiguration";

    private final SharedPreferences mSharedPreferences;

    SdkSettingsStorage(final Context pApplicationContext) {
        // Unlike IdentityStorage, a null context throws a NullPointerException here.
        mSharedPreferences = pApplicationContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Delete the last saved settings, if there are any.
     */
    public void deleteStoredSettings() {
        a_2.d(LOG_TAG, "Deleting stored settings");

        // Clears every key in this preference file, not just the settings key.
        mSharedPreferences.edit().clear().apply();
    }

    /**
     * @return The last stored, valid version of the settings, or null if there are none.
     */
    public MobileSettings getStoredSettings() {
        String rawSettings = mSharedPreferences.getString(MOBILE_SETTINGS_KEY, null);

        MobileSettings settings = null;

        if (rawSettings != null) {
            a_2.d(LOG_TAG, "Found stored settings");

            f gson = ZendeskGsonProvider.INSTANCE.getZendeskGson();

            try {
                settings = gson.a(rawSettings, MobileSettings.class);
                a_2.d(LOG_TAG, "Successfully deserialised settings from storage");

            } catch (t e) {
                a_2.b(LOG_TAG, "Error deserialising MobileSettings from storage, going to remove stored settings");
                // Removing the stored value makes later calls return null instead of failing on
                // the same content again.
                deleteStoredSettings();
            }

        } else {
            a_2.a(LOG_TAG, "No stored configuration was found, returning null settings");
        }

        return settings;
    }

    /**
     * Lets you know whether or not the settings storage has any settings saved to it.
     *
     * @return True if the there are stored settings, false otherwise
     */
    public boolean hasStoredSdkSettings() {
        // Checks presence only. This stays true for unreadable content until getStoredSettings
        // removes it.
        return mSharedPreferences.contains(MOBILE_SETTINGS_KEY);
    }

    /**
     * Allows you to save new SDKSettings into storage.
     *
     * @param sdkSettings The settings that you want to save.
     */
    public void setStoredSettings(final MobileSettings sdkSettings) {
        // A null value is not written and does not clear existing settings.
        if (sdkSettings == null) {
            a_2.b(LOG_TAG, "Not going to save null MobileSettings, use deleteStoredSettings()");

        } else {

            f gson = ZendeskGsonProvider.INSTANCE.getZendeskGson();

            String jsonSettings = gson.a(sdkSettings);

            mSharedPreferences.edit()
                    .putString(MOBILE_SETTINGS_KEY, jsonSettings)
                    .apply();

            a_2.d(LOG_TAG, "Successfully saved settings to storage");
        }
    }
}
