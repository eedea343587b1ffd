/*
 * Receives usage and timestamp responses through two callbacks, and nests an empty Sentinel
 * interface and a CompletionCallback with one no-argument onComplete.
 */
package plans;

import com.velnovel.android.mdm.service.entities.TimestampResponse;
import com.velnovel.android.mdm.service.entities.UsageResponse;

public interface UsageResponseListener {

    /**
     * Usage response callback.
     */
    public void onUsageResponse(UsageResponse usageResponse);

    /**
     * Timestamp response callback.
     */
    public void onTimestampResponse(TimestampResponse timestampResponse);

    public interface Sentinel {

    }

    public interface CompletionCallback {
        void onComplete();
    }
}
