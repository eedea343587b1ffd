package com.velnovel.android.mdm.engine.monitor;

import android.content.Context;
import android.net.TrafficStats;

import com.velnovel.android.mdm.engine.database.Database;
import com.velnovel.android.mdm.engine.record.UsageRecord;
import com.velnovel.android.mdm.util.NetworkTypes;

/**
 * Counts the device's traffic from android.net.TrafficStats: each update() takes the bytes sent and
 * received since the last one, mobile ones for the current mobile network (home or roaming) and the
 * rest for Wi-Fi, and adds them to the hour's usage rows of mbm.db. The counters' last values are
 * kept in mbm.db's settings, so the next start counts the traffic in between (since boot after a reboot).
 */
public class TrafficCounter
{
    /** While paused with a pause mode other than 0, MdmService counts no traffic. */
    public static boolean paused = false;
    public static int pauseMode = 0;

    private static final String LAST_VALUES = "traffic_counter_last";

    private static TrafficCounter instance = null;

    private long lastMobileRx = -1;
    private long lastMobileTx = -1;
    private long lastTotalRx = -1;
    private long lastTotalTx = -1;
    private long total = 0;
    private boolean restored = false;
    private boolean shutdown = false;

    private TrafficCounter()
    {
    }

    public static synchronized TrafficCounter getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new TrafficCounter();
        }
        return instance;
    }

    private static long read(long value)
    {
        return value == TrafficStats.UNSUPPORTED ? 0 : value;
    }

    /** The growth of a counter; after a reboot the counter starts again from 0. */
    private static long delta(long now, long last)
    {
        if (last < 0)
        {
            return 0;
        }
        return now >= last ? now - last : now;
    }

    /**
     * Counts the bytes since the last update into the usage rows and into record (for the app in the
     * foreground). With no stored values the first update only takes the counters' values. True if bytes were counted.
     */
    public synchronized boolean update(UsageRecord record, boolean roll, int currentDay, boolean force)
    {
        if (shutdown)
        {
            return false;
        }
        if (!restored)
        {
            restore();
        }
        long mobileRx = read(TrafficStats.getMobileRxBytes());
        long mobileTx = read(TrafficStats.getMobileTxBytes());
        long totalRx = Math.max(read(TrafficStats.getTotalRxBytes()), mobileRx);
        long totalTx = Math.max(read(TrafficStats.getTotalTxBytes()), mobileTx);

        long rxMobile = delta(mobileRx, lastMobileRx);
        long txMobile = delta(mobileTx, lastMobileTx);
        long rxWifi = Math.max(0, delta(totalRx, lastTotalRx) - rxMobile);
        long txWifi = Math.max(0, delta(totalTx, lastTotalTx) - txMobile);
        lastMobileRx = mobileRx;
        lastMobileTx = mobileTx;
        lastTotalRx = totalRx;
        lastTotalTx = totalTx;
        store();

        long now = System.currentTimeMillis();
        long hourStart = now - now % 3600000L;
        int mobileType = ContextHolder.getNetworkType() == NetworkTypes.NetworkType.ROAMING
                ? NetworkTypes.NetworkType.ROAMING.ordinal() : NetworkTypes.NetworkType.HOME.ordinal();
        int wifiType = NetworkTypes.NetworkType.WIFI.ordinal();
        if (record != null)
        {
            record.clear();
            record.hourStart = hourStart;
            record.rxBytes[mobileType] = rxMobile;
            record.txBytes[mobileType] = txMobile;
            record.rxBytes[wifiType] = rxWifi;
            record.txBytes[wifiType] = txWifi;
        }
        if (rxMobile + txMobile > 0)
        {
            Database.addUsage(mobileType, hourStart, -1, rxMobile, txMobile);
        }
        if (rxWifi + txWifi > 0)
        {
            Database.addUsage(wifiType, hourStart, -1, rxWifi, txWifi);
        }
        long counted = rxMobile + txMobile + rxWifi + txWifi;
        total += counted;
        return counted > 0;
    }

    /** The bytes counted since the service started. */
    public synchronized long getTotal()
    {
        return total;
    }

    /** Reads the counters' last values that the previous run stored. */
    private void restore()
    {
        restored = true;
        Database database = Database.getInstance();
        String stored = database == null ? null : database.getString(LAST_VALUES);
        if (stored != null && stored.split(",").length == 4)
        {
            String[] values = stored.split(",");
            lastMobileRx = Long.parseLong(values[0]);
            lastMobileTx = Long.parseLong(values[1]);
            lastTotalRx = Long.parseLong(values[2]);
            lastTotalTx = Long.parseLong(values[3]);
        }
    }

    private void store()
    {
        Database database = Database.getInstance();
        if (database != null && Database.isOpen())
        {
            database.setString(LAST_VALUES, lastMobileRx + "," + lastMobileTx + "," + lastTotalRx + "," + lastTotalTx);
        }
    }

    /**
     * On shutdown: the counters start again from 0 at boot, so the next start counts all traffic since boot.
     * Nothing more is counted until the engine stops.
     */
    public synchronized void reset(Context context)
    {
        stop();
        lastMobileRx = lastMobileTx = lastTotalRx = lastTotalTx = 0;
        store();
        shutdown = true;
    }

    /** Stops counting; the next start goes on from the stored values. */
    public synchronized void stop()
    {
        lastMobileRx = -1;
        lastMobileTx = -1;
        lastTotalRx = -1;
        lastTotalTx = -1;
        total = 0;
        restored = false;
        shutdown = false;
    }
}
