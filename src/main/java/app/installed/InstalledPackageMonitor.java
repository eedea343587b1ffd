package app.installed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.SparseArray;

import com.velnovel.android.mdm.common.sdk.IntentTypeEnum;
import com.velnovel.android.mdm.service.entities.App;
import com.velnovel.android.mdm.service.entities.AppMarketTypeEnum;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.EngineCancellationException;
import com.velnovel.android.mdm.service.entities.SuperApps;

import java.util.HashSet;
import java.util.Locale;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;
import app.listener.MonitorListener;
import app.monitor.BaseMonitor;

import engine.EngineContext;

import packages.PackageMonitorListener;

/**
 * Keeps the stored app versions by uid and tells its listeners when packages are added, removed
 * or replaced. The engine hands it the package broadcasts.
 */
public final class InstalledPackageMonitor extends BaseMonitor {
    public static final String TAG = "InstalledPackageMonitor";

    private SparseArray<AppVersion> appVersionsByUid = new SparseArray<AppVersion>();

    @Override
    public final synchronized void start(EngineContext engineContext) throws EngineCancellationException {
        super.start(engineContext);
        storeInstalledPackages();
        loadAppVersions();
        synchronized (listeners) {
            for (MonitorListener listener : listeners) {
                ((PackageMonitorListener) listener).onInitialized();
            }
        }
    }

    /**
     * Rebuilds the uid map from the distinct app versions in the store.
     */
    public final synchronized void loadAppVersions() {
        PersistentStoreManager store = ((ServiceLocator) engineContext).persistentStoreManager;
        SparseArray<AppVersion> byUid = new SparseArray<AppVersion>();
        for (AppVersion appVersion : store.fetchAllDistinctAppVersions()) {
            if (appVersion.getApp() != null) {
                byUid.put(appVersion.getApp().getUid(), appVersion);
            }
        }
        appVersionsByUid = byUid;
    }

    /**
     * Stores an app version for each super app and each installed package whose version the
     * store does not hold yet, so that traffic of every uid has an app to be recorded against.
     */
    public final synchronized void storeInstalledPackages() {
        ServiceLocator locator = (ServiceLocator) engineContext;
        PersistentStoreManager store = locator.persistentStoreManager;
        Context context = locator.getContext();
        String locale = Locale.getDefault().toString();
        HashSet<String> stored = new HashSet<String>();
        for (AppVersion appVersion : store.fetchAllDistinctAppVersions()) {
            if (appVersion.getApp() != null) {
                stored.add(appVersion.getApp().getPackageName() + "|" + appVersion.getVersionString());
            }
        }
        for (SuperApps.SuperAppEnum superApp : SuperApps.SuperAppEnum.values()) {
            storeAppVersion(store, stored, superApp.getPackageName(), superApp.getUid(), superApp.getDisplayName(context),
                    superApp.getVersionString(), AppMarketTypeEnum.Pseudo, null, false, locale);
        }
        PackageManager packageManager = context.getPackageManager();
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo == null) {
                continue;
            }
            String installer = null;
            try {
                installer = packageManager.getInstallerPackageName(packageInfo.packageName);
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, Logger.format("No installer for [%s]", packageInfo.packageName));
            }
            AppMarketTypeEnum marketType = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    ? AppMarketTypeEnum.System
                    : installer != null ? AppMarketTypeEnum.Store : AppMarketTypeEnum.SideLoaded;
            storeAppVersion(store, stored, packageInfo.packageName, applicationInfo.uid,
                    String.valueOf(packageManager.getApplicationLabel(applicationInfo)), packageInfo.versionName, marketType,
                    installer, packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null, locale);
        }
    }

    private static void storeAppVersion(PersistentStoreManager store, HashSet<String> stored, String packageName, int uid,
                                        String displayName, String versionString, AppMarketTypeEnum marketType,
                                        String installer, boolean isLauncher, String locale) {
        if (!stored.add(packageName + "|" + versionString)) {
            return;
        }
        App app = store.fetchAppByPackageName(packageName);
        if (app == null) {
            app = new App();
            app.setPackageName(packageName);
            app.setUid(uid);
            app.setDisplayName(displayName);
            app.setIsLauncher(isLauncher);
        } else if (app.getUid() != uid) {
            app.setUid(uid);
            store.updateApp(app);
        }
        AppVersion appVersion = new AppVersion();
        appVersion.setApp(app);
        appVersion.setLocale(locale);
        appVersion.setLocalizedDisplayName(displayName);
        appVersion.setVersionString(versionString);
        appVersion.setMarketType(marketType);
        appVersion.setInstallerPackage(installer);
        store.createAppVersion(appVersion);
    }

    public final synchronized SparseArray<AppVersion> getAppVersionsByUid() {
        return appVersionsByUid;
    }

    @Override
    public final void handleEngineMessage(Message message) {
        Intent intent = takeAnnouncedIntent(message, TAG);
        if (intent == null) {
            return;
        }
        IntentTypeEnum action = IntentTypeEnum.fromAction(intent.getAction());
        storeInstalledPackages();
        loadAppVersions();
        synchronized (listeners) {
            for (MonitorListener listener : listeners) {
                switch (action) {
                    case PackageAdded:
                        ((PackageMonitorListener) listener).onPackageAdded();
                        break;
                    case PackageRemoved:
                        ((PackageMonitorListener) listener).onPackageRemoved();
                        break;
                    case PackageReplaced:
                        ((PackageMonitorListener) listener).onPackageChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
