/*
 * Extends the consent-key provider with an active-user heartbeat and an auh_request_info path.
 * Both ensureInitialised and any non-empty update on that path start a HeartbeatTask. The task
 * first asks each listed external provider for extra headers and a should_refresh flag. A
 * heartbeat job is then scheduled if the last activity fell in a different ONE_DAY_MILLIS period
 * or a refresh was requested. The task then records the heartbeat time. A query on the same path
 * returns the start of the period after the last heartbeat. A single ActiveUserState, built lazily
 * and held in a static field, serves every path.
 */
package com.lorsatia.tbird.sdk.contentprovider;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import app.tracking.ActiveUserState;
import app.tracking.EngineHolder;

import app.config.AppConfig;

import app.provider.ProviderHelper;

import app.time.TimeConstants;

import app.sdk.FileUtils;

import app.http.BaseRequest;

import app.http.ConnectivityListener;

import app.network2.ProviderRequest;

import database2.DatabaseMigrations;

import provider.ConsentProvider;

import com.lorsatia.tbird.core.components.provider.BaseTbContentProvider;
import com.lorsatia.tbird.sdk.job.ActiveUserHeartbeatJobService;
import com.lorsatia.tbird.sdk.job.BaseTweetyBirdJobService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TweetyBirdContentProvider extends ConsentProvider {
    /**
     * Runs on an AsyncTask background thread; headers is filled in place during the provider scan,
     * so the caller's map is changed too.
     */
    public static final class HeartbeatTask extends AsyncTask {
        public final ActiveUserState client;
        public final List<String> authorities;
        public final Map<String, String> headers;
        /**
         * True only when started from update, which makes the task schedule a heartbeat even if
         * one already ran in the current period.
         */
        public final boolean forceRefresh;

        public HeartbeatTask(ArrayList authorities, HashMap headers, ActiveUserState client, boolean forceRefresh) {
            this.authorities = authorities;
            this.headers = headers;
            this.client = client;
            this.forceRefresh = forceRefresh;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // Both callers pass a one-element Context array, so params[0] is always a Context.
            Context appContext = ((Context[]) params)[0].getApplicationContext();
            if (appContext == null) {
                return null;
            }

            boolean shouldRefresh = false;
            for (String authority : this.authorities) {
                Uri requestInfoUri = Uri.withAppendedPath(Uri.parse("content://".concat(authority)), "auh_request_info");

                // Rows are key/value pairs, with the key in column 0 and the value in column 1; a
                // null cursor, as for an unknown authority, skips that authority.
                Cursor infoCursor = appContext.getContentResolver().query(requestInfoUri, null, null, null, null);

                if (infoCursor != null && infoCursor.moveToNext()) {
                    do {
                        // A bad row, such as one with a null key or no column 1, is swallowed so
                        // the remaining rows and authorities are still read.
                        try {
                            String key = infoCursor.getString(0);
                            // One authority reporting should_refresh as 1 is enough, while a
                            // header key seen again from a later authority overwrites the earlier
                            // value.
                            if (key.equals("should_refresh")) {
                                if (infoCursor.getInt(1) == 1) {
                                    shouldRefresh = true;
                                }
                            } else if (key.startsWith("http_header_")) {
                                this.headers.put(key, infoCursor.getString(1));
                            } else {
                                key.equals("authority");
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    } while (infoCursor.moveToNext());
                }
                if (infoCursor != null) {
                    infoCursor.close();
                }
            }

            long timestamp = System.currentTimeMillis();
            boolean shortCircuitRefresh = shouldRefresh || this.forceRefresh;

            ActiveUserState activeUserState = this.client;
            activeUserState.getClass();

            this.headers.toString();

            long lastActiveTime = activeUserState.getLastActiveTime(appContext);
            long dayStart = timestamp - timestamp % TimeConstants.ONE_DAY_MILLIS;
            // With a period of D ms, a last activity at 1.5D and a current time of 2.2D give
            // period starts D and 2D, so a heartbeat is sent; equal starts skip it unless a
            // refresh was requested.
            if (lastActiveTime - (lastActiveTime % TimeConstants.ONE_DAY_MILLIS) != dayStart || shortCircuitRefresh) {

                String heartBeatPath = "au_heartbeat/" + activeUserState.userId;

                HashMap<String, String> requestHeaders = new HashMap<>();

                String versionName = "";
                try {
                    // If the package is not found, versionName stays empty and the header below
                    // becomes N/A.
                    versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }

                TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                String simCountryIso = null;
                if (manager != null) {
                    simCountryIso = manager.getSimCountryIso();
                }

                requestHeaders.put("X-Guid", activeUserState.userId);
                requestHeaders.put("X-Timestamp", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timestamp)));
                requestHeaders.put("X-OS-Platform", "Android");
                requestHeaders.put("X-OS-Version", Build.VERSION.RELEASE);
                requestHeaders.put("X-Container-App-Package", activeUserState.name);
                if (versionName.isEmpty()) {
                    requestHeaders.put("X-Container-App-Version", "N/A");
                } else {
                    requestHeaders.put("X-Container-App-Version", versionName);
                }
                requestHeaders.put("X-TB-SDK-Version", "7.9.4.0000");
                requestHeaders.put("X-Country-ISO", FileUtils.getCountryOrDefault(simCountryIso));

                BaseRequest request = activeUserState.config;
                AppConfig requestConfig = request.settings;
                String host = requestConfig.smartSenseServer;
                String path = "2020-01-01/".concat(heartBeatPath);
                int port = requestConfig.smartSensePort;
                String authorization = request.callback.getAuthorization();
                int socketTimeout = BaseRequest.SHORT_TIMEOUT;
                int resolveTimeout = BaseRequest.RETRY_TIMEOUT;
                // Collected keys already carry the http_header_ prefix, while the fixed X- keys
                // get it in the loop below, so every header ends up under that prefix in the
                // extras.
                requestHeaders.putAll(this.headers);

                PersistableBundle bundle = new PersistableBundle();
                // The extras describe the whole request, and TIMESTAMP equals the heartbeat time
                // stored after scheduling.
                bundle.putLong("TIMESTAMP", timestamp);
                bundle.putString("PROTOCOL", "https");
                bundle.putString("URL_HOST", host);
                bundle.putString("URL_PATH", path);
                bundle.putInt("PORT", port);
                bundle.putString("REQUEST_METHOD", "GET");
                bundle.putString("CONTENT_TYPE", "application/json; charset=utf-8");
                bundle.putString("AUTHORIZATION", authorization);
                bundle.putInt("SOCKET_TIMEOUT", socketTimeout);
                bundle.putInt("RESOLVE_TIMEOUT", resolveTimeout);
                // Headers travel in the job extras under the "http_header_" prefix
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    String key = entry.getKey();
                    if (!key.startsWith("http_header_")) {
                        key = "http_header_".concat(key);
                    }
                    bundle.putString(key, entry.getValue());
                }

                JobScheduler scheduler = (JobScheduler) appContext.getSystemService("jobscheduler");
                if (scheduler != null) {
                    // One job id per day
                    int jobId = (int) (dayStart / TimeConstants.ONE_DAY_MILLIS) + 10000;
                    // A dayStart of 19000 periods gives id 29000, and scheduling the same id again
                    // within that period replaces the pending job rather than adding one.
                    JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(appContext, ActiveUserHeartbeatJobService.class))
                            .setBackoffCriteria(ActiveUserHeartbeatJobService.BACKOFF_MILLIS, JobInfo.BACKOFF_POLICY_EXPONENTIAL).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setPersisted(BaseTweetyBirdJobService.shouldPersist(appContext)).setExtras(bundle);
                    if (BaseTweetyBirdJobService.requiresCharging(appContext)) {
                        builder.setRequiresCharging(true);
                    }
                    // Drop heartbeat jobs still pending from four or more days ago
                    for (JobInfo info : scheduler.getAllPendingJobs()) {
                        int id = info.getId();
                        // Only this service's jobs are compared: with today's id 29000, pending
                        // ids up to 28996 are cancelled and 28997 to 28999 are kept.
                        if (info.getService().getClassName().equals(ActiveUserHeartbeatJobService.class.getName()) && jobId - id >= 4) {
                            scheduler.cancel(info.getId());
                        }
                    }
                    scheduler.schedule(builder.build());
                }

                // The timestamp is stored under the same key that isKeyAllowed admits for both
                // types, and the shared client's field is also updated right after.
                ProviderHelper.putValue(appContext, "last_active_user_hearbeat_time", String.valueOf(timestamp), null);

                activeUserState.lastActiveTime = timestamp;
            }
            return null;
        }
    }

    /**
     * Created once by getClient and then reused by ensureInitialised, query and update.
     */
    public static ActiveUserState sharedClient;

    /**
     * On the first call, the client is built from the engine config and the stored guid; the
     * authorization is recomputed at each getAuthorization call from the guid captured at that
     * point.
     */
    public static ActiveUserState getClient(Context context) {
        if (sharedClient == null) {
            final AppConfig config = EngineHolder.getEngine(context);
            final String guid = ProviderHelper.queryValue(context, "guid");
            sharedClient = new ActiveUserState(guid, AppConfig.getTaggedPackageName(context, config), new ProviderRequest(config, new ConnectivityListener() {
                @Override
                public final String getAuthorization() {
                    return DatabaseMigrations.buildHash(guid, config.apiId, config.apiPackageName);
                }
            }));
        }
        return sharedClient;
    }

    @Override
    public final boolean isKeyAllowed(int type, String key) {
        // Type 1 admits five keys, while type 2 admits three, leaving out engine_config and guid;
        // every other type admits nothing.
        if (type != 1) {
            if (type != 2) {
                return false;
            }
            switch (key) {
                case "data_consent_remote":
                case "last_active_user_hearbeat_time":
                case "data_consent_local":
                    return true;
                default:
                    return false;
            }
        }
        switch (key) {
            case "engine_config":
            case "data_consent_remote":
            case "guid":
            case "last_active_user_hearbeat_time":
            case "data_consent_local":
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void ensureInitialised() {
        Context context = getContext();
        AppConfig appConfig = EngineHolder.getEngine(context);
        // Starts a non-forced heartbeat before the superclass initialisation, passing the engine's
        // authority list itself rather than a copy.
        new HeartbeatTask(appConfig.externalContentProviders, new HashMap(), getClient(context), false).execute(new Context[]{context});
        super.ensureInitialised();
    }

    @Override
    public final boolean onCreate() {
        super.onCreate();
        // Code 3 is added to the shared static matcher, and query and update both test for it to
        // pick the heartbeat path.
        BaseTbContentProvider.uriMatcher.addURI(BaseTbContentProvider.authority, "auh_request_info", 3);
        return true;
    }

    @Override
    public final Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Until BaseTbContentProvider.ready is set, every path returns null.
        if (!BaseTbContentProvider.ready) {
            return null;
        }
        Cursor cursor = null;
        if (BaseTbContentProvider.uriMatcher.match(uri) == 3) {
            MatrixCursor genericCursor = new MatrixCursor(new String[]{"timestamp"}, 1);

            Context context = getContext();
            Object[] row = new Object[1];
            long lastActiveTime = getClient(context).getLastActiveTime(context);
            // Start of the day following the last heartbeat
            long nextDay = lastActiveTime + TimeConstants.ONE_DAY_MILLIS;
            // With a period of D, a last activity at 2.3D gives 3.3D here, which rounds down to
            // 3D.
            row[0] = nextDay - (nextDay % TimeConstants.ONE_DAY_MILLIS);
            genericCursor.addRow(row);

            cursor = genericCursor;
        } else {
            cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        return cursor;
    }

    @Override
    public final int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!BaseTbContentProvider.ready) {
            return 0;
        }

        int returnCode = 0;
        // For this path the should_refresh value is ignored: any non-empty update forces a
        // heartbeat for every listed authority except the one named in the values.
        if (BaseTbContentProvider.uriMatcher.match(uri) == 3) {
            uri.toString();
            if (values != null) {
                values.toString();
            }

            if (values != null && values.size() > 0) {
                Context context = getContext();

                // The list is copied so that removing the caller's authority leaves the engine
                // config's list unchanged.
                ArrayList authorityList = new ArrayList(EngineHolder.getEngine(getContext()).externalContentProviders);

                String authority = "";
                HashMap headers = new HashMap();
                for (Map.Entry<String, Object> entry : values.valueSet()) {
                    String name = entry.getKey();
                    Object value = entry.getValue();

                    try {
                        if (name.startsWith("http_header_")) {
                            // A value that is not a String throws ClassCastException, which is
                            // caught, and that entry is dropped.
                            headers.put(name, (String) value);
                        } else if (name.equals("authority")) {
                            authority = (String) value;
                        } else {
                            name.equals("should_refresh");
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                // Without an authority entry, no listed authority is matched, so all of them are
                // queried.
                authorityList.remove(authority);
                new HeartbeatTask(authorityList, headers, getClient(context), true).execute(new Context[]{context});
                // Returns 1 when a task was started, and 0 for null or empty values.
                returnCode = 1;
            }
        } else {
            // Every other path falls through to the consent provider's update.
            returnCode = super.update(uri, values, selection, selectionArgs);
        }

        return returnCode;
    }
}
