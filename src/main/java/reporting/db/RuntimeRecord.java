/*
 * ORM row for one run: when it started, its total time, the time spent in its init, collect and
 * report phases, a status code, and counts of reports discarded, failed and sent. Each field is
 * set only through its setter, and the class neither computes the total nor checks that the phase
 * durations add up to it. There is no equals override, so records compare by identity.
 */
package reporting.db;

import orm.Column;
import orm.Table;

@Table(tableName = DatabaseContract.RuntimeTable.TABLE_NAME)
public class RuntimeRecord {

    /**
     * Set on insert; 0 until the row is saved.
     */
    @Column(columnName = DatabaseContract.RuntimeTable.ID, generatedId = true)
    private int id;

    @Column(columnName = DatabaseContract.RuntimeTable.START_TIME)
    private long startTime;

    /**
     * Durations and status start at 0; a record saved before a phase is set stores 0 for that
     * phase.
     */
    @Column(columnName = DatabaseContract.RuntimeTable.TOTAL_DURATION)
    private long totalDuration = 0;

    @Column(columnName = DatabaseContract.RuntimeTable.INIT_DURATION)
    private long initDuration = 0;

    @Column(columnName = DatabaseContract.RuntimeTable.COLLECT_DURATION)
    private long collectDuration = 0;

    @Column(columnName = DatabaseContract.RuntimeTable.REPORT_DURATION)
    private long reportDuration = 0;

    @Column(columnName = DatabaseContract.RuntimeTable.STATUS)
    private int status = 0;

    /**
     * The report counters also default to 0, as int fields without initializers.
     */
    @Column(columnName = DatabaseContract.RuntimeTable.REPORTS_DISCARDED)
    private int reportsDiscarded;

    @Column(columnName = DatabaseContract.RuntimeTable.REPORTS_FAILED)
    private int reportsFailed;

    @Column(columnName = DatabaseContract.RuntimeTable.REPORTS_SENT)
    private int reportsSent;

    public long getCollectDuration() {
        return collectDuration;
    }

    public long getInitDuration() {
        return initDuration;
    }

    public long getReportDuration() {
        return reportDuration;
    }

    public int getReportsDiscarded() {
        return reportsDiscarded;
    }

    public int getReportsFailed() {
        return reportsFailed;
    }

    public int getReportsSent() {
        return reportsSent;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setCollectDuration(long collectDuration) {
        this.collectDuration = collectDuration;
    }

    public void setInitDuration(long initDuration) {
        this.initDuration = initDuration;
    }

    public void setReportDuration(long reportDuration) {
        this.reportDuration = reportDuration;
    }

    public void setReportsDiscarded(int reportsDiscarded) {
        this.reportsDiscarded = reportsDiscarded;
    }

    public void setReportsFailed(int reportsFailed) {
        this.reportsFailed = reportsFailed;
    }

    public void setReportsSent(int reportsSent) {
        this.reportsSent = reportsSent;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }
}
