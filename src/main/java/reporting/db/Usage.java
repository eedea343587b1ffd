package reporting.db;

import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import java.util.Date;

import orm.Column;
import orm.Table;

/**
 * One usage row of the reporting database: bytes in and out of an app at a time, with its
 * category, flags and backfill period.
 */
@Table(tableName = DatabaseContract.UsageTable.TABLE_NAME)
public class Usage {

    @Column(columnName = DatabaseContract.UsageTable.ID, generatedId = true)
    private int id;

    @Column(columnName = DatabaseContract.UsageTable.APP_ID, foreign = true)
    private AppEntity app;

    @Column(columnName = DatabaseContract.UsageTable.TIMESTAMP, dataType = 4)
    private Date timestamp;

    @Column(columnName = DatabaseContract.UsageTable.TIME_ZONE_OFFSET)
    private int timeZoneOffset;

    @Column(columnName = DatabaseContract.UsageTable.USAGE_CATEGORY, dataType = 3)
    private UsageCategoryEnum usageCategory;

    @Column(columnName = DatabaseContract.UsageTable.INGRESS_USAGE)
    private long ingressUsage;

    @Column(columnName = DatabaseContract.UsageTable.EGRESS_USAGE)
    private long egressUsage;

    @Column(columnName = DatabaseContract.UsageTable.FLAGS)
    private int flags;

    @Column(columnName = DatabaseContract.UsageTable.BACKFILL_PERIOD)
    private int backfillPeriod;

    public void setId(int id) {
        this.id = id;
    }

    public AppEntity getApp() {
        return app;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public UsageCategoryEnum getUsageCategory() {
        return usageCategory;
    }

    public int getFlags() {
        return flags;
    }

    public int getBackfillPeriod() {
        return backfillPeriod;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setUsageCategory(UsageCategoryEnum usageCategory) {
        this.usageCategory = usageCategory;
    }
}
