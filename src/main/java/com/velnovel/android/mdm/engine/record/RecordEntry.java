package com.velnovel.android.mdm.engine.record;

/**
 * One stretch of time an app was in the foreground (RecordManager), with the plan it counted for.
 */
public class RecordEntry
{
    public String packageName;
    public long   startMillis;
    public long   endMillis;
    public int    planId;

    public RecordEntry(String packageName, long startMillis, long endMillis, int planId)
    {
        this.packageName = packageName;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.planId = planId;
    }
}
