package app.installed;

import android.content.Intent;
import android.os.Message;
import android.util.SparseArray;

import com.velnovel.android.mdm.common.sdk.IntentTypeEnum;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.EngineCancellationException;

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
        for (AppVersion appVersion : store.fetchAllDistinctAppVersions2()) {
            if (appVersion.getApp() != null) {
                byUid.put(appVersion.getApp().getUid(), appVersion);
            }
        }
        appVersionsByUid = byUid;
    }

    public final synchronized SparseArray<AppVersion> getAppVersionsByUid() {
        return appVersionsByUid;
    }

    @Override
    public final void handleEngineMessage(Message message) {
        if (message.what != 1001) {
            Logger.warn(TAG, Logger.format("[%d] was unexpected", message.what));
            return;
        }
        Intent intent = takeReceiverIntent();
        if (intent == null) {
            return;
        }
        processReceiverIntent(intent);
        IntentTypeEnum action = IntentTypeEnum.fromAction(intent.getAction());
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
