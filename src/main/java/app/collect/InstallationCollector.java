/*
 * Reconciles the apps and latest installation events stored in AppDataStore with the packages the
 * session tracker reports as installed. collect builds a package-name index of stored apps and an
 * app-id map of each app's latest event. It then passes each current package to updateInstallState
 * and each stored app left unmatched to recordUninstall. Both of those write through insertEvent.
 * Sent counts are added once per run, and received counts are added for each insert attempt and
 * each case-5 visit.
 */
package app.collect;

import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.util.SparseArray;

import com.lorsatia.tbird.core.engine.common.entities.EngineCancellationException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.data.AppDataStore;
import app.task.BaseTask;
import app.time.TimeConstants;
import reporting.db.AppEntity;
import reporting.db.AppInstallationEvent;
import reporting.db.AppUsageCounter;
import app.tracking2.AppContext;

/**
 * Brings stored installation events in line with the current package list, writing install,
 * reinstall and uninstall events between beginTransaction and commitDatabase.
 */
public final class InstallationCollector extends BaseTask {
    /**
     * Minimum age an uninstall event must reach before recordUninstall follows it with a type-4
     * event for an app that is still missing.
     */
    public static final long UPDATE_THRESHOLD = TimeConstants.ONE_HOUR_MILLIS;

    public InstallationCollector(AppContext context) {
        super(context, 8);
    }

    @Override
    public final String getCollectorName() {
        return "InstallationCollector";
    }

    /**
     * Returns true on every path, including a failed event query or a cancelled run.
     */
    @Override
    public final boolean collect() {
        AppContext context = (AppContext)engineContext;
        final long currentTimestamp = System.currentTimeMillis();
        final AppDataStore dataStore = getDataStore();

        // The first loop below removes every reported package from this index, so whatever is left
        // over is handled as uninstalled. A cancellation while reading leaves the index partial,
        // and the run goes on with it.
        final HashMap<String, AppEntity> appsIndex = new HashMap<>();
        try {
            for (AppEntity app : dataStore.getAllApps(this)) {
                appsIndex.put(app.getPackageName(), app);
            }
        } catch (EngineCancellationException ignored) {
        }

        // Neither updateInstallState nor recordUninstall adds the events it writes to this map, so
        // each app is judged once per run against its state before the run.
        final SparseArray<AppInstallationEvent> installEvents = new SparseArray<>();
        final ArrayList<AppInstallationEvent> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Latest installation event of each app recorded before now
            cursor = dataStore.database.getReadableDatabase()
                    .rawQuery("SELECT vaie.app_id AS app_id, vaie.uid AS app_uid, vaie.package_name AS app_package_name, max(lookup.timestamp) AS app_installation_event_timestamp, lookup.app_id AS app_installation_event_app_id, lookup.event_type AS app_installation_event_event_type, lookup.aie_id AS app_installation_event_id, lookup.version_string AS app_version_string, lookup.market_type AS app_market_type, lookup.is_launcher AS app_is_launcher, lookup.installer_package AS app_installer_package  FROM vw_aie vaie left join (select * from vw_aie) as lookup on lookup.aie_id = vaie.aie_id WHERE vaie.timestamp < ? GROUP BY 1;",
                            new String[]{String.valueOf(currentTimestamp)});
            // An empty result leaves the map empty, so every current package with an AppEntity is
            // handled as never seen.
            if (cursor.moveToFirst()) {
                do {
                    events.add(dataStore.installationEventFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failing query returns before the transaction begins, so nothing is written this
            // run.
            e.getMessage();
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (AppInstallationEvent event : events) {
            installEvents.put(event.getApp().getId(), event);
        }

        List<PackageInfo> packages = context.sessionTracker.appListCollector;
        // Counts every candidate once. For example, 50 packages, 48 stored apps and 45 latest
        // events add 143.
        getBucket().addSent(packages.size() + appsIndex.size() + installEvents.size());

        // commitDatabase is reached only when both loops finish without cancellation or exception.
        // endTransaction runs on every path.
        dataStore.beginTransaction();
        try {
            for (PackageInfo packageInfo : packages) {
                if (isCancelled()) {
                    throw new EngineCancellationException("Engine is cancelled - Stop collection of installed packages");
                }

                String packageName = packageInfo.packageName;
                try {
                    // A package with no AppEntity gets no event, but it is still removed from
                    // appsIndex, so it is never handled as uninstalled.
                    AppEntity appEntity = context.sessionTracker.packageToApp.get(packageName);
                    appsIndex.remove(packageName);
                    if (appEntity != null) {
                        updateInstallState(dataStore, appEntity, currentTimestamp,
                                packageInfo.firstInstallTime, packageInfo.lastUpdateTime, installEvents);
                    }
                } catch (Exception e) {
                    // A failure on one package is swallowed so that the remaining packages are
                    // still processed.
                    e.getMessage();
                }
            }

            for (AppEntity app: appsIndex.values()) {
                if (isCancelled()) {
                    throw new EngineCancellationException("Engine is cancelled - Stop collection of uninstalled packages");
                }

                // Apps with market type 5 never get an uninstall or type-4 event, however long
                // they are absent.
                if (app.getMarketType() != 5) {
                    recordUninstall(dataStore, app, currentTimestamp, installEvents);
                }
            }
            dataStore.commitDatabase();
        } catch (EngineCancellationException e) {
            // A cancellation in either loop skips commitDatabase, so any rows written so far
            // remain in a transaction that is never committed.
            e.getMessage();
        } catch (Exception ignored) {
        } finally {
            dataStore.endTransaction();
        }

        return true;
    }

    /**
     * Moves a present app on from the type of its latest stored event. No event (0) becomes 2,
     * stamped at the later of firstInstallTime and lastUpdateTime. Type 4 becomes 2, stamped at
     * currentTimestamp. Type 2 stays as it is. For type 5 the stored row is deleted and no new
     * event is written. Any other type is left alone. Example: with no event, firstInstallTime
     * 1000 and lastUpdateTime 900, a type-2 event stamped 1000 is written.
     */
    public final void updateInstallState(AppDataStore dataStore,
                                    AppEntity appEntity, long currentTimestamp,
                                    long firstInstallTime, long lastUpdateTime,
                                    SparseArray<AppInstallationEvent> installedApps) {

        AppInstallationEvent lastInstallEvent = installedApps.get(appEntity.getId());
        int state = lastInstallEvent == null ? 0 :
                lastInstallEvent.getEventType();

        int lastState = state;
        long timestamp = currentTimestamp;
        switch (lastState) {
            case 0:
                // Raising lastUpdateTime keeps the event from being stamped before the first
                // install.
                if (lastUpdateTime < firstInstallTime) {
                    lastUpdateTime = firstInstallTime;
                }

                state = 2;
                timestamp = lastUpdateTime;
                break;

            case 2:
                break;

            case 4:
                state = 2;
                timestamp = currentTimestamp;
                break;

            case 5:
                try {
                    // A row with id 0 is not deleted, but the received count below still grows.
                    if (lastInstallEvent.getId() != 0) {
                        dataStore.database.getWritableDatabase().delete("app_installation_event", "id = " + lastInstallEvent.getId(), null);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

                getBucket().addReceived(1);
                break;
        }

        // Only cases 0 and 4 change state, so only they insert an event. Case 5 leaves lastState
        // equal to state.
        if (lastState != state && state != 0) {
            insertEvent(dataStore, appEntity, state, timestamp);
        }
    }

    /**
     * Handles a stored app that is absent from the package list. With no stored event, nothing
     * happens. If AppUsageCounter.isInstallEvent accepts the latest type, a type-5 event stamped
     * now is written. A type-4 event written here is turned back into 2 by updateInstallState if
     * the package is reported again.
     */
    public final void recordUninstall(AppDataStore dataStore,
                                 AppEntity appEntity, long currentTimestamp,
                                 SparseArray<AppInstallationEvent> installedApps) {

        AppInstallationEvent lastInstallEvent = installedApps.get(appEntity.getId());

        if (lastInstallEvent != null) {
            final int lastState = lastInstallEvent.getEventType();
            if (AppUsageCounter.isInstallEvent(lastState)) {
                insertEvent(dataStore, appEntity, 5, currentTimestamp);
            } else if (lastState == 5) {
                // The uninstall was recorded longer than UPDATE_THRESHOLD ago
                if ((currentTimestamp - lastInstallEvent.getTimestamp().getTime()) > UPDATE_THRESHOLD) {
                    insertEvent(dataStore, appEntity, 4, currentTimestamp);
                }
            }
        }
    }

    /**
     * Copies the row id back into the new object only when insert returns a non-negative id. The
     * received count grows even when the insert fails or throws.
     */
    public final void insertEvent(AppDataStore dataStore, AppEntity appEntity, int state, long timestamp) {
        AppInstallationEvent installationEvent = new AppInstallationEvent();
        installationEvent.setApp(appEntity);
        installationEvent.setEventType(state);
        installationEvent.setTimestamp(new Date(timestamp));
        try {
            long rowId = dataStore.database.getWritableDatabase().insert("app_installation_event", dataStore.appInstallationEventValues(installationEvent));
            if (rowId > -1) {
                installationEvent.setId((int) rowId);
            }
        } catch (Exception e) {
            e.getMessage();
        }

        getBucket().addReceived(1);
    }
}
