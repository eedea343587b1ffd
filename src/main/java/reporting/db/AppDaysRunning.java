package reporting.db;

import java.util.Date;

import orm.Column;
import orm.Table;

/**
 * One usage stat row of the reporting database: the period in which an app was running.
 */
@Table(tableName = DatabaseContract.UsageStatTable.TABLE_NAME)
public class AppDaysRunning {

    @Column(columnName = DatabaseContract.UsageStatTable.START_TIME, dataType = 4)
    private Date startTime;

    @Column(columnName = DatabaseContract.UsageStatTable.END_TIME, dataType = 4)
    private Date endTime;

    @Column(columnName = DatabaseContract.UsageStatTable.APP_ID, foreign = true)
    private AppEntity app;

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setApp(AppEntity app) {
        this.app = app;
    }
}
