package com.velnovel.android.mdm.engine.reporter.records;

import com.velnovel.android.mdm.engine.database.Database;
import com.velnovel.android.mdm.engine.monitor.PlanManager;
import com.velnovel.android.mdm.engine.record.RecordEntry;

/**
 * Writes the app records RecordManager holds into mbm.db (MdmService keeps a field of this type;
 * its loop drains RecordManager itself while the field is null). The time is the previous cycle's.
 */
public class RecordFlusher
{
    public void flush(long untilMillis)
    {
        RecordManager manager = RecordManager.getInstance();
        RecordEntry entry;
        while ((entry = manager.nextRecord()) != null)
        {
            Database.addRecord(entry, PlanManager.getInstance().getPlan(entry.planId));
        }
    }
}
