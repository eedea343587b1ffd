/*
 * Builds an unsaved data Usage from each raw row: column 0 is the timestamp in milliseconds, and
 * columns 1 and 2 are the ingress and egress amounts. Every row gets the list's first PlanConfig,
 * or null when the list is empty.
 */
package app.db.upgrade;

import com.j256.ormlite.dao.RawRowMapper;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public final class UsageRowMapper implements RawRowMapper {

    public final List planConfigs;

    public UsageRowMapper(List list) {
        planConfigs = list;
    }

    public final Object mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
        Usage usage = new Usage();
        usage.setUsageTimestamp(new Date(Long.valueOf(resultColumns[0]).longValue()));
        usage.setUsageCategory(UsageCategoryEnum.Data);
        usage.setPlanConfig(planConfigs.size() <= 0 ? null : (PlanConfig) planConfigs.get(0));
        usage.setIngressUsage(Long.valueOf(resultColumns[1]));
        usage.setEgressUsage(Long.valueOf(resultColumns[2]));
        return usage;
    }
}
