/*
 * Mutable state for one plan slot: index, active flag, version, bound network, configuration,
 * accumulated usage, start time in epoch milliseconds, radio technology and offset.
 */
package data.usage;

import com.velnovel.android.mdm.service.entities.MobileNetwork;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.RatEnum;
import com.velnovel.android.mdm.service.entities.WifiNetwork;

import java.util.Date;

public final class PlanState {
    public int planIndex;
    public boolean active;
    public int version;
    public MobileNetwork mobileNetwork;
    public WifiNetwork wifiNetwork;

    public PlanConfig planConfig;
    public UsageResult usage;

    public long startTime;
    public RatEnum rat;
    /** Time zone offset in seconds when the snapshot was taken. */
    public int timeOffset;

    /**
     * Builds a new Date on each call, so changing the returned object does not alter startTime.
     */
    public final Date getStartDate() {
        return new Date(this.startTime);
    }
}
