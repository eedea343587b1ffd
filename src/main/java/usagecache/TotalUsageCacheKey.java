package usagecache;

import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;

import java.util.ArrayList;
import java.util.List;

import cache.CacheKey;

/**
 * Key of a cached total usage: the half-open time range [from, to), the plan config ids and the
 * usage filter. Keys with equal values are equal.
 */
public final class TotalUsageCacheKey extends CacheKey {
    public final long from;
    public final long to;
    public final List<Integer> planConfigIds;
    public final UsageFilterEnum usageFilter;

    public TotalUsageCacheKey(long from, long to, List<PlanConfig> planConfigs, UsageFilterEnum usageFilter) {
        super(describe(from, to, planConfigs, usageFilter));
        this.from = from;
        this.to = to;
        this.planConfigIds = new ArrayList<Integer>();
        if (planConfigs != null) {
            for (PlanConfig planConfig : planConfigs) {
                this.planConfigIds.add(planConfig.getId());
            }
        }
        this.usageFilter = usageFilter;
    }

    private static String describe(long from, long to, List<PlanConfig> planConfigs, UsageFilterEnum usageFilter) {
        StringBuilder ids = new StringBuilder();
        if (planConfigs != null) {
            for (PlanConfig planConfig : planConfigs) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(planConfig.getId());
            }
        }
        return from + "-" + to + "|" + ids + "|" + usageFilter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TotalUsageCacheKey)) {
            return false;
        }
        TotalUsageCacheKey other = (TotalUsageCacheKey) o;
        return from == other.from && to == other.to && planConfigIds.equals(other.planConfigIds)
                && usageFilter == other.usageFilter;
    }

    @Override
    public int hashCode() {
        int result = (int) (from ^ (from >>> 32));
        result = 31 * result + (int) (to ^ (to >>> 32));
        result = 31 * result + planConfigIds.hashCode();
        result = 31 * result + (usageFilter != null ? usageFilter.hashCode() : 0);
        return result;
    }
}
