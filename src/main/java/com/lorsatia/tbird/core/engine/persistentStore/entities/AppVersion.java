/*
 * Persisted row describing one installed version of an app in the app_version table. Identity
 * comes from a key that joins the app id's key, version string, locale, market type and installer
 * package. The key is built lazily and cached. Every setter that touches a key field clears the
 * cache, so the public fields must be changed through the setters or copyFrom, or the cached key
 * goes stale.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import androidx.annotation.Keep;

import app.util.SdkUtils;

import lib.shared.sdk.core.engine.model.VersionRecord;
import lib.shared.sdk.core.engine.store.annotations.DatabaseField;
import lib.shared.sdk.core.engine.store.annotations.DatabaseTable;
import lib.shared.sdk.core.engine.store.entities.AppId;

@DatabaseTable(tableName = "app_version")
public class AppVersion implements VersionRecord, Comparable<AppVersion> {

    public static final String TAG = "AppVersion";
    public static final String NO_VERSION = "-1";

    /**
     * Generated by the store when the row is inserted. The value 0 is read as not yet stored, and
     * equals then falls back to the key.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public int rowId;

    @DatabaseField(columnName = "app_id", foreign = true)
    public AppId appId;

    @DatabaseField(columnName = "locale")
    public String locale;

    @DatabaseField(columnName = "market_type")
    public int marketType = 0;

    @DatabaseField(columnName = "version_string")
    public String versionString;

    @DatabaseField(columnName = "installer_package", canBeNull = true)
    public String installerPackage;

    @DatabaseField(columnName = "localized_display_name")
    @Keep public String mLocalizedDisplayName;

    @DatabaseField(columnName = "installer_localized_display_name", canBeNull = true)
    @Keep public String mInstallerLocalizedDisplayName;

    // Cached result of getKey(); cleared whenever one of the key fields changes.
    public String cachedKey;

    @Override
    public void setMarketType(int marketType) {

        this.marketType = marketType;
        cachedKey = null;
    }

    @Deprecated
    public void setLegacyMarketType(int legacyMarketType) {

        // Ignored.
    }


    public void setAppId(AppId appId) {

        this.appId = appId;
        cachedKey = null;
    }

    public void setLocale(String locale) {

        this.locale = locale;
        cachedKey = null;
    }

    @Override
    public void setInstallerPackage(String installerPackage) {

        this.installerPackage = installerPackage;
        cachedKey = null;
    }

    /**
     * rowId is not part of the key, so unlike the other setters this one leaves cachedKey alone.
     */
    public void setRowId(int rowId) {

        this.rowId = rowId;
    }

    public void setVersionString(String version) {

        this.versionString = version;
        cachedKey = null;
    }

    @Deprecated
    public int getLegacyId() {

        /*  Legacy ids are no longer used */
        return 0;
    }

    @Override
    public boolean equals(Object o) {

        if (o != null && o instanceof AppVersion) {

            AppVersion v = (AppVersion) o;

            // Load IDs or Keys, in that order, depending on availability. We do not use legacy IDs here.

            if (this.rowId != 0 && v.getRowId() != 0) {

                return this.rowId == v.getRowId();
            }

            return this.getKey().equals(v.getKey());
        }

        return false;
    }

    @Override
    public int hashCode() {

        // Always key-based, whether or not rowId is set, so appId must be non-null before the
        // object is hashed.
        return getKey().hashCode();
    }

    public String getKey() {

        if (cachedKey == null) {

            // Example: app key "A", version "2.1", locale "en", market type 0 and installer "pkg"
            // give "A|2.1|en|0|pkg". A null appId throws NullPointerException here.
            cachedKey = SdkUtils.format("%s|%s|%s|%d|%s",

                    appId.getKey(),
                    versionString,
                    locale,
                    marketType,
                    installerPackage);
        }

        return cachedKey;
    }

    //region Accessors
    public int getRowId() {
        return rowId;
    }

    public String getInstallerPackage() {
        return installerPackage;
    }

    public String getLocale() {
        return locale;
    }

    public int getMarketType() {
        return marketType;
    }

    public String getVersionString() {
        return versionString;
    }

    public AppId getAppId() {
        return appId;
    }

    /**
     * Copies only the key fields. rowId and both localized display names keep their current
     * values.
     */
    public void copyFrom(AppVersion appVersion) {

        appId = appVersion.appId;
        locale = appVersion.locale;
        versionString = appVersion.versionString;
        marketType = appVersion.marketType;
        installerPackage = appVersion.installerPackage;
        cachedKey = null;
    }

    @Override
    public int compareTo(AppVersion o) {

        // Ordering follows the key string only, so the sort ignores rowId.
        return this.getKey().compareTo(o.getKey());
    }
    //endregion
}
