package com.velnovel.android.mdm.usage;

import android.content.ContentResolver;

import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

/**
 * The usage reading of a network type's plan: valid when a plan is set up, with the bytes used in
 * its current period.
 */
public class UsageMeter
{
    public boolean valid;
    public long bytesUsed;

    public static UsageMeter query(ContentResolver resolver, NetworkType type, boolean reload)
    {
        UsageMeter meter = new UsageMeter();
        Plan plan = PlanController.getPlan(resolver, type, reload);
        if (plan != null)
        {
            meter.valid = true;
            meter.bytesUsed = plan.getDataUsed();
        }
        return meter;
    }
}
