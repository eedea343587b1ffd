/*
 * Requests a usage-stats summary for the current group over an optional time range. The dates
 * become hour-precision strings and are joined by the group id and last-modified marker. All four
 * go as a string map to the StatsHandler API, and UsageResponseCallback receives the start date
 * and a UsageUpdateNotifier for the reply. The caller's callback is told only
 * PendingServerResponse, and the manager's lastSyncTime is stamped once the call is queued.
 */
package app.velranex;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import app.velranex.handler.StatsHandler;
import app.velranex.handler.UsageResponseCallback;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.StatsRequest;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class GroupStatsTask implements Runnable {
    public final VelraNexManager manager;
    public final Date from;
    public final Date to;
    public final ResponseCallback callback;

    public GroupStatsTask(final VelraNexManager manager, final Date from, final Date to, final ResponseCallback listener) {
        this.manager = manager;
        this.from = from;
        this.to = to;
        this.callback = listener;
    }

    @Override
    public final void run() {
        StatsHandler statsHandler = manager.statsReporter;
        VelraNexGroup group = manager.getGroup();
        VelraNexManager.UsageUpdateNotifier notifier = manager.new UsageUpdateNotifier();
        Logger.d("StatsHandler", "getGroupStatsSummary");
        Logger.d("StatsHandler", "buildGetGroupStatsSummaryRequest");
        StatsRequest request = new StatsRequest();
        request.setGroupId(group.getServerGroupId());
        // Boundaries are sent as UTC hours
        String upperBoundary = null;
        String lowerBoundary;
        if (from != null) {
            // The pattern yields ten digits: year, then month, day and hour, so minutes and
            // seconds are dropped. The fixed locale keeps the output independent of the device's
            // default locale.
            DateFormat format = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            lowerBoundary = format.format(from);
        } else {
            // A null from or to leaves that boundary null, and the boundary goes into the map as a
            // null value.
            lowerBoundary = null;
        }
        request.setLowerBoundary(lowerBoundary);
        if (to != null) {
            DateFormat format = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            upperBoundary = format.format(to);
        }
        request.setUpperBoundary(upperBoundary);
        String serverGroupStatsLastModifiedTime = group.getServerGroupStatsLastModifiedTime();
        // A stats marker that was never set is sent as an empty string instead of null.
        request.setLastModified(serverGroupStatsLastModifiedTime == null ? "" : serverGroupStatsLastModifiedTime);
        HashMap<String, String> map = new HashMap<>();
        map.put("group_id", request.getGroupId());
        map.put("lower_boundary", request.getLowerBoundary());
        map.put("upper_boundary", request.getUpperBoundary());
        map.put("last_modified", request.getLastModified());
        statsHandler.api.getGroupStatsSummary(map).enqueue(new UsageResponseCallback(statsHandler, from, notifier));
        // Called right after enqueue, not on the server's reply; the real result flows through the
        // notifier.
        callback.onResponse(ServerResponseCodeEnum.PendingServerResponse);
        manager.lastSyncTime = System.currentTimeMillis();
    }
}
