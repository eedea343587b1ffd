/*
 * Reads per-app network traffic from the platform NetworkStatsManager and folds it into a
 * UsageResult whose map is keyed by network type, day, uid, set and tag. queryUsageRecords gates
 * each call on device restriction, on READ_PHONE_STATE before API 28, and on a cap of five counted
 * queries per hour. It then turns the millisecond range into epoch-day indexes and hands them to
 * collectUsage, first for Wi-Fi and then, depending on that result, for mobile. collectUsage walks
 * at most the last eight days of the range one day at a time, summing bytes into the shared map.
 * The stats manager is fetched lazily and cached.
 */
package data.usage;

import android.annotation.SuppressLint;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import app.context2.ServiceLocator;
import app.hibernation.Logger;
import com.velnovel.android.mdm.service.utils.DeviceUtils;

import com.velnovel.android.mdm.service.entities.AppPermission;
import com.velnovel.android.mdm.service.entities.SuperApps;
import com.velnovel.android.mdm.service.utils.AppPermissionUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import engine.EngineContext;

public final class DataUsageProvider {
    /**
     * Length of the rate-limit window used by queryUsageRecords.
     */
    public static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

    public final EngineContext appContext;
    /**
     * Null until the first getNetworkStatsManager call, which caches the service here.
     */
    public NetworkStatsManager networkStatsManager;

    /**
     * Counts queries in the current window; reset to 0 whenever a new window starts.
     */
    public int queryCount;
    /**
     * Start of the current one-hour window in epoch milliseconds; 0 means no window has started
     * yet.
     */
    public long lastQueryTime;

    public DataUsageProvider(EngineContext appContext) {
        this.appContext = appContext;
        Logger.info("DataUsageProvider", "getSystemService() -> CONNECTIVITY_SERVICE");
    }

    /**
     * Looks the service up once through the ServiceLocator's Context and then returns the cached
     * instance on later calls.
     */
    public final NetworkStatsManager getNetworkStatsManager() {
        if (this.networkStatsManager == null) {
            this.networkStatsManager = (NetworkStatsManager) ((ServiceLocator) appContext)
                    .getContext()
                    .getSystemService(Context.NETWORK_STATS_SERVICE);
            Logger.info("DataUsageProvider", "getSystemService() -> NETWORK_STATS_SERVICE");
        }
        return this.networkStatsManager;
    }

    /**
     * Returns null when the restriction, permission or rate-limit gate fails; otherwise returns a
     * result that may hold no records.
     */
    public final UsageResult queryUsageRecords(long beginTime, long endTime) throws IllegalStateException {
        Logger.debug("DataUsageProvider", "queryNetworkStatsManager");

        ServiceLocator serviceLocator = (ServiceLocator) appContext;

        boolean permissionOk = !DeviceUtils.isRestricted(serviceLocator.getContext());
        // Before API 28, collectUsage reads the subscriber id for mobile stats, so
        // READ_PHONE_STATE is also required there.
        if (permissionOk && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            permissionOk = AppPermissionUtils.isPermissionGranted(
                    serviceLocator.getContext(), AppPermission.ReadPhoneState);
        }

        if (permissionOk) {
            final long now = System.currentTimeMillis();
            // Opens a new window on the first call or after an hour has passed. Example: the
            // window starts at T, and a call at T plus 61 minutes resets the count to 0.
            if (lastQueryTime == 0 || now - lastQueryTime > ONE_HOUR_MILLIS) {
                lastQueryTime = now;
                queryCount = 0;
            }

            final int queryMax = 5;
            // A sixth counted query inside the same hour fails this check and makes the method
            // return null.
            permissionOk = queryCount < queryMax;
        }

        if (!permissionOk) return null;

        boolean ok = false;
        final UsageResult usage = new UsageResult(0);
        // Integer division gives UTC day indexes. Example: 19000 days plus 5 hours in milliseconds
        // yields day 19000.
        int beginDay = (int) (beginTime / TimeUnit.DAYS.toMillis(1));
        int endDay = (int) (endTime / TimeUnit.DAYS.toMillis(1));

        // collectUsage returns false on every path except a caught NullPointerException, so the
        // mobile pass runs after any Wi-Fi pass that does not hit one. Both passes add into the
        // same usage map.
        ok = collectUsage(ConnectivityManager.TYPE_WIFI, beginDay, endDay, usage);
        if (!ok) {
            ok = collectUsage(ConnectivityManager.TYPE_MOBILE, beginDay, endDay, usage);
        }

        if(ok) {
            queryCount = queryCount + 1;
        }
        return usage;
    }

    @SuppressLint("MissingPermission")
    public final boolean collectUsage(int usageType, int beginDay, int endDay, UsageResult usage) {
        // This label is stored in each record and forms the first part of its merge key.
        String networkType = (usageType == ConnectivityManager.TYPE_WIFI) ? "Wifi" : "Mobile";

        // mobile stats before API 28 are queried with the subscriber id
        TelephonyManager tm = (TelephonyManager) ServiceLocator.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Wi-Fi queries pass an empty id. Mobile queries pass the SIM subscriber id before API 28
        // and null from API 28 on.
        String subscriberId = networkType.equals("Wifi") ? "" : Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? tm.getSubscriberId() : null;

        final int maxCollectDays = 7;
        // Clamps the scan to at most the last eight days. Example: beginDay 18980 and endDay 19000
        // give startDay 18993, so days 18993 to 19000 are read. If beginDay is after endDay, the
        // min on the next line reduces the scan to endDay alone.
        int minStartDay = Math.max(endDay - maxCollectDays, beginDay);
        int startDay = Math.min(endDay, minStartDay);
        NetworkStats networkStats = null;

        try {
            for(int i = startDay; i <= endDay; ++i){
                // The int day index multiplied by a long yields a long, so the millisecond value
                // does not overflow.
                long startTime = i * TimeUnit.DAYS.toMillis(1);
                long endTime = startTime + TimeUnit.DAYS.toMillis(1);

                networkStats = getNetworkStatsManager().querySummary(usageType, subscriberId,
                        startTime,
                        endTime);

                // The bucket loop stops early once the ServiceLocator's stopped flag is set.
                while (networkStats.hasNextBucket() && !((ServiceLocator) appContext).stopped) {
                    NetworkStats.Bucket record = new NetworkStats.Bucket();
                    networkStats.getNextBucket(record);

                    // -4 marks removed apps, -5 marks tethering traffic
                    int uid = record.getUid();
                    // Traffic from uninstalled apps is dropped rather than attributed.
                    if (uid == NetworkStats.Bucket.UID_REMOVED) continue;

                    long rxBytes = record.getRxBytes();
                    long txBytes = record.getTxBytes();

                    // Tethering traffic is moved onto the ANY_TETHERING uid so it is reported
                    // under that uid.
                    if (uid == NetworkStats.Bucket.UID_TETHERING) uid = SuperApps.SuperAppEnum.ANY_TETHERING.getUid();
                    // Buckets with no traffic are skipped. When only one counter is positive, the
                    // other is clamped to zero below.
                    if (rxBytes > 0 || txBytes > 0) {
                        UsageRecord usageRecord = new UsageRecord(i);

                        usageRecord.networkType = networkType;
                        // Fixed tag and set values mean records merge per network type, day and
                        // uid only.
                        usageRecord.tag = -1;
                        usageRecord.uid = uid;
                        usageRecord.set = -1;
                        usageRecord.txBytes = Math.max(0, txBytes);
                        usageRecord.rxBytes = Math.max(0, rxBytes);
                        usageRecord.interfaceType = networkType;

                        HashMap<String, UsageRecord> records = usage.records;
                        // A second bucket with the same key adds its bytes to the stored record
                        // instead of replacing it.
                        UsageRecord rec = records.get(usageRecord.key());
                        if (rec == null) {
                            records.put(usageRecord.key(), usageRecord);
                        } else {
                            rec.rxBytes += usageRecord.rxBytes;
                            rec.txBytes += usageRecord.txBytes;
                        }
                    }
                }

                if (networkStats != null) {
                    networkStats.close();
                }
            }
        } catch (RemoteException | SecurityException ex){
            Logger.error("DataUsageProvider", "Caught a RemoteException. e: " + ex.getMessage());
        } catch (NullPointerException ex){
            Logger.error("DataUsageProvider", "Caught a NullPointerException. e: " + ex.getMessage());
            return true;
        } finally {
            if (networkStats != null) {
                networkStats.close();
            }
        }
        return false;
    }
}
