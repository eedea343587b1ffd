/*
 * Builds an unsaved data Usage from each raw row: columns 0 and 1 are the ingress and egress
 * amounts, and column 2 is an AppVersion id. Every row shares the timestamp given to the
 * constructor and the list's first PlanConfig, or null when the list is empty.
 */
package app.db.upgrade;

import com.j256.ormlite.dao.RawRowMapper;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public final class UsageWithAppVersionRowMapper implements RawRowMapper {

    public final PersistentStoreManager store;
    public final long timestamp;
    public final List planConfigs;

    public UsageWithAppVersionRowMapper(PersistentStoreManager store, long timestamp, List list) {
        this.store = store;
        this.timestamp = timestamp;
        planConfigs = list;
    }

    public final Object mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
        Usage usage = new Usage();
        usage.setUsageTimestamp(new Date(timestamp));
        usage.setUsageCategory(UsageCategoryEnum.Data);
        usage.setPlanConfig(planConfigs.size() <= 0 ? null : (PlanConfig) planConfigs.get(0));
        // Runs one queryForId per row; an id with no matching row leaves the app version null.
        usage.setAppVersion(store.helper.getAppVersionDao().queryForId(Integer.valueOf(resultColumns[2])));
        usage.setIngressUsage(Long.valueOf(resultColumns[0]));
        usage.setEgressUsage(Long.valueOf(resultColumns[1]));
        return usage;
    }
}
