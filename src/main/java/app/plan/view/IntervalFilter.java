/*
 * Declares a check of whether a given interval type is supported.
 */
package app.plan.view;

import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;

public interface IntervalFilter {
    boolean isIntervalSupported(IntervalTypeEnum interval);
}
