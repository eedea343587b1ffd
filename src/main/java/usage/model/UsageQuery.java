package usage.model;

import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import java.util.Date;

/**
 * 	A class to represent usage query parameters.
 */
public final class UsageQuery {
    public UsageQuery(Date startDate, Date endDate, UsageCategoryEnum category, boolean includeShared, IntervalTypeEnum intervalType, Date anchorDate){
        this.startDate = startDate;
        this.endDate = endDate;
        this.category = category;
        this.includeShared = includeShared;
        this.intervalType = intervalType;
        // Every query built here has schema version 1.
        this.schemaVersion = 1;
        this.anchorDate = anchorDate;
    }

    /**
     * 	Start date of query
     */
    public final Date startDate;

    /**
     * 	End date of query
     */
    public final Date endDate;

    /**
     * 	The UsageCategoryEnum to query
     */
    public final UsageCategoryEnum category;

    /**
     * 	Flag indicating whether to include shared usage
     */
    public final boolean includeShared;

    /**
     * 	type of interval to apply to usage query
     */
    public final IntervalTypeEnum intervalType;

    /**
     * 	anchor date of the query
     */
    public final Date anchorDate;

    /**
     * 	The schema version of the UsageQuery.
     */
    public final int schemaVersion;

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;

        if (obj == null || !(obj instanceof UsageQuery)){
            equal = false;
        }
        else {
            UsageQuery entity = (UsageQuery) obj;
            // Dates are compared null-safely, and two null dates count as equal.
            boolean startDateEquals = this.startDate == null ? entity.startDate == null : (this.startDate.equals(entity.startDate));
            boolean endDateEquals = this.endDate == null ? entity.endDate == null : (this.endDate.equals(entity.endDate));
            boolean anchorDateEquals = this.anchorDate == null ? entity.anchorDate == null : (this.anchorDate.equals(entity.anchorDate));

            // category and intervalType must be non-null on this instance, or a
            // NullPointerException is thrown.
            equal = startDateEquals && endDateEquals && this.category.equals(entity.category) && this.includeShared == entity.includeShared && this.intervalType.equals(entity.intervalType) && this.schemaVersion == entity.schemaVersion && anchorDateEquals;
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // A constant value keeps equal queries hashing alike; every query lands in one bucket.
        return 0;
    }

}
