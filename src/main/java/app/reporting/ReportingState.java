package app.reporting;

import android.annotation.SuppressLint;
import android.database.Cursor;

import app.data.AppDataStore;
import app.retention.ReportRetention;
import app.sdk.DateUtils;
import app.support.AppUtils;
import app.tasks.BaseTask;
import app.time.TimeConstants;
import app.tracking2.AppContext;
import reporting.db.Report;
import reporting.db.ReportingServer;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Task that purges old reports and orphaned cache files, fixes the server bucket, syncs stored
 * servers with the configured domains, resets report and server statuses and selects the active
 * server.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public final class ReportingState extends BaseTask {

    public ReportingServer activeServer;
    public int bucket;

    public ReportingState(AppContext context) {
        super(context, 2);
    }

    @Override
    public final boolean execute() {
        // Without a stored guid every device hashes the same "U/A" string and so lands in the same
        // bucket.
        final String deviceId = getDataStore().getStringContext("guid", "U/A");
        final AppDataStore dataStore = getDataStore();
        final AppContext context = (AppContext) this.context;

        // Purge reports older than the retention period before today, together with their cached files
        final long now = System.currentTimeMillis();
        final Hashtable<String, DateFormat> dateFormats = DateUtils.dateFormats;
        // Day start is epoch-based, so UTC. If dayMillis is 86,400,000 and now is 1,000,050,000,
        // the remainder is 49,650,000 and the day start is 950,400,000; maxAgeMillis is subtracted
        // from that.
        final long cutoff = now - now % TimeConstants.dayMillis - ReportRetention.maxAgeMillis;
        final ArrayList<String> cached = new ArrayList<>();
        final File cache = new File(context.getCacheDirPath());
        final ArrayList<Report> reportsList = new ArrayList<>();
        boolean reportsRead = true;
        Cursor cursor = null;
        try {
            final ArrayList<String> columns = new ArrayList<>();
            AppUtils.addColumns(columns, "report", dataStore.database.getReportMapper().getColumns());
            cursor = dataStore.database.getReadableDb()
                    .query("report", columns.toArray(new String[0]), null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    final Report report = new Report();
                    dataStore.database.getReportMapper().fromCursor(report, cursor, true);
                    reportsList.add(report);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            exception.getMessage();
            reportsRead = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        int purged = 0;
        for (Report report : reportsList) {
            // Type 1 reports are kept until they fall before the cutoff, and only these count
            // toward purged. Type 0 reports are always deleted. Other types are left in the table,
            // but their filenames are not added to cached, so prefixed files of theirs are swept
            // below.
            switch (report.getType()) {
                case 1: {
                    if (report.getStartTime() < cutoff) {
                        final File file = new File(cache.getAbsolutePath(), report.getFilename());
                        if (file.exists()) {
                            file.delete();
                        }
                        dataStore.database.getWritableDb().delete("report", "id = ?", new String[]{String.valueOf(report.getId())});
                        purged++;
                    } else {
                        // Only filenames collected here protect a cache file from the orphan
                        // sweep.
                        cached.add(report.getFilename());
                    }
                    break;
                }
                case 0: {
                    final File file = new File(cache.getAbsolutePath(), report.getFilename());
                    if (file.exists()) {
                        file.delete();
                    }
                    dataStore.database.getWritableDb().delete("report", "id = ?", new String[]{String.valueOf(report.getId())});
                    break;
                }
            }
        }

        // Delete cached files that no kept report refers to
        final String[] filenames = cache.list();
        final ArrayList<String> files = new ArrayList<>();
        if (filenames != null && reportsRead) {
            files.addAll(Arrays.asList(filenames));
            // Only files with the u_ or c_ prefix are considered
            for (Iterator<String> iterator = files.iterator(); iterator.hasNext(); ) {
                String filename = iterator.next();
                if (!filename.startsWith("u_") && !filename.startsWith("c_")) {
                    iterator.remove();
                }
            }
        }

        final ArrayList<String> orphaned = new ArrayList<>(files);
        orphaned.removeAll(cached);
        for (String filename : orphaned) {
            final File file = new File(cache.getAbsolutePath(), filename);
            // If immediate deletion fails, the file is queued for deletion when the VM exits.
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
        context.tracker.getStats().purged = purged;

        // Calculate reporting server selection bucket
        //  - Bucket is persisted after first calculation
        final AppDataStore store = getDataStore();
        // The persisted value uses range 100 and is written only once. The bucket field below is
        // recomputed with range 10 on every run and does not read it.
        int preferredBucket = store.getIntContext(-1, "reporting_bucket");
        if (preferredBucket == -1) {
            final int bucket = bucketOf(100, deviceId);
            store.saveContext("reporting_bucket", String.valueOf(bucket));
        }
        bucket = bucketOf(10, deviceId);

        // Sync stored reporting servers with the configured domains
        if (context.deviceInfoCollector.reportingEnabled) {
            final AppDataStore serverStore = getDataStore();
            final ArrayList<ReportingServer> configured = new ArrayList<>();
            final ArrayList<ReportingServer> stored = serverStore.getReportingServers();
            for (String domain : context.config.serverDomains) {
                final ReportingServer server = new ReportingServer();
                server.setDomain(domain);
                // Duplicate detection relies on ReportingServer equality matching this domain-only
                // instance against stored rows; the removed list below relies on the same
                // matching.
                if (!stored.contains(server)) {
                    serverStore.database.getWritableDb().insert("reporting_server",
                            serverStore.database.getReportingServerMapper().toContentValues(server));
                }
                configured.add(server);
            }
            final ArrayList<ReportingServer> removed = new ArrayList<>(stored);
            removed.removeAll(configured);
            for (ReportingServer server : removed) {
                serverStore.database.getWritableDb().delete("reporting_server", "id=?", new String[]{String.valueOf(server.getId())});
            }
        }

        // Reset all reports with status 1 back to status 0
        final AppDataStore reportStore = getDataStore();
        for (Report report : reportStore.getReports(1)) {
            report.setStatus(0);
            reportStore.updateReport(report);
        }

        // When every server is disabled, reset them all to STATUS_NONE
        final AppDataStore statusStore = getDataStore();
        final ArrayList<ReportingServer> activeServers = statusStore.getReportingServers();
        final ArrayList<ReportingServer> ignored = new ArrayList<>();
        Cursor serverCursor = null;
        try {
            final ArrayList<String> columns = statusStore.getReportingServerColumns();
            serverCursor = statusStore.database.getReadableDb()
                    .queryWithLimit("reporting_server", columns.toArray(new String[0]),
                            "reporting_server_status = ?", new String[]{String.valueOf(ReportingServer.STATUS_DISABLED)}, null, null);
            if (serverCursor.moveToFirst()) {
                do {
                    final ReportingServer server = new ReportingServer();
                    statusStore.database.getReportingServerMapper().fromCursor(server, serverCursor, true);
                    ignored.add(server);
                } while (serverCursor.moveToNext());
            }
        } catch (Exception exception) {
            exception.getMessage();
        } finally {
            if (serverCursor != null) {
                serverCursor.close();
            }
        }
        // Also true when no servers are stored (0 == 0), and the loop then does nothing. A failed
        // disabled-server query leaves ignored empty.
        if (activeServers.size() == ignored.size()) {
            for (ReportingServer activeServer : activeServers) {
                activeServer.setStatus(ReportingServer.STATUS_NONE);
                // Rows are matched by domain here, not by id as in the deletion above.
                statusStore.database.getWritableDb().update("reporting_server",
                        statusStore.database.getReportingServerMapper().toContentValues(activeServer),
                        "domain = ?", new String[]{activeServer.getDomain()});
            }
        }

        // Pick active reporting server: the one with the highest status below disabled
        final AppDataStore activeStore = getDataStore();
        Cursor activeCursor = null;
        ReportingServer selected;
        try {
            final ArrayList<String> columns = activeStore.getReportingServerColumns();
            // Descending status order with a limit of 1 picks a single row. When no row qualifies
            // or the query throws, selected becomes null after the error is reported.
            activeCursor = activeStore.database.getReadableDb()
                    .queryWithLimit("reporting_server", columns.toArray(new String[0]),
                            "reporting_server_status < ?", new String[]{String.valueOf(ReportingServer.STATUS_DISABLED)},
                            "reporting_server_status DESC ", "1");
            if (activeCursor.moveToFirst()) {
                selected = new ReportingServer();
                activeStore.database.getReportingServerMapper().fromCursor(selected, activeCursor, true);
            } else {
                androidx.preference.a_2.f(null,
                        new Throwable("fetchActiveReportingServer(Unable to select a reporting server)"));
                selected = null;
            }
        } catch (Exception exception) {
            String message = String.format("fetchActiveReportingServer(%s)", exception.getMessage());
            androidx.preference.a_2.f(null, new Throwable(message));
            selected = null;
        } finally {
            if (activeCursor != null) {
                activeCursor.close();
            }
        }
        // May be null; readers of activeServer must handle that.
        activeServer = selected;
        // Returns true even when reads failed or no server was selected.
        return true;
    }

    // Both counter methods lock the same instance, so concurrent adds lose no increments.
    public final synchronized void addSent(int cnt) {
        ((AppContext) context).tracker.getStats().sent += cnt;
    }

    public final synchronized void addFailed(int cnt) {
        ((AppContext) context).tracker.getStats().failed += cnt;
    }

    // Utils

    public static int bucketOf(int range, String key) {
        // range must be positive, since zero throws ArithmeticException. The result is 0 when
        // hashing is unavailable.
        String MD5 = null;
        try {
            // Compute the MD5 hash of the string
            MessageDigest hash = MessageDigest.getInstance("MD5");
            byte[] bytes = hash.digest(key.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b));
            }
            MD5 = builder.toString();
        } catch (NoSuchAlgorithmException | IllegalCharsetNameException | UnsupportedCharsetException exception) {
            exception.getMessage();
        }
        // The last 8 hex digits form an unsigned 32-bit value, parsed as a long so it stays
        // non-negative. For example "ffffffff" is 4,294,967,295, giving 95 for range 100 and 5 for
        // range 10.
        return (AppUtils.isNotEmpty(MD5) && MD5.length() >= 8) ? (int) (Long.parseLong(MD5.substring(MD5.length() - 8), 16) % range) : 0;
    }

    @Override
    public final String getName() {
        return "ReportingState";
    }
}
