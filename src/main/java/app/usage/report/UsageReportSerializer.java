/*
 * Writes two XML tables to the serializer. The "runtime" table has one "c" element per stored
 * runtime record, giving its start time, status, durations and report counts. The "checkin" table
 * has one "c" element per stored check-in, giving its date and a numeric reason code. All runtime
 * rows are read from the database into a list before any are written. The summed failed and
 * discarded counts are then saved into the store's context. Reason codes come from a static map in
 * CheckInReasons that is filled on first use.
 */
package app.usage.report;

import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;

import app.checkin.CheckInReasons;
import app.data.AppDataStore;
import app.sdk.DateUtils;
import app.sdk.PermissionChecker;
import app.tracking2.AppContext;
import dbutil.ColumnLists;
import reporting.db.ReporterCheckIn;
import reporting.db.RuntimeRecord;

public final class UsageReportSerializer extends XmlElementWriter
{
    @Override
    public final void writeReport(XmlSerializer xmlserializer)
        throws IOException
    {
        startTag(xmlserializer, "table", "runtime");
        // The inherited store is cast to AppDataStore, so any other store type fails here with a
        // ClassCastException.
        AppDataStore s = (AppDataStore)store;
        ArrayList<RuntimeRecord> arraylist = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            ArrayList<String> columns = new ArrayList<>();
            ColumnLists.addColumns(columns, "runtime", s.dbHelper.getRuntimeTable().getColumns());
            // The column names are taken from the runtime table's own definition, and with no
            // selection every row comes back.
            cursor = s.dbHelper.getDatabase().query("runtime", columns.toArray(new String[columns.size()]), null, null, null);
            // On an empty table this is false, so the runtime table is written with no rows and
            // both saved counts are "0".
            if(cursor.moveToFirst())
            {
                do
                {
                    RuntimeRecord runtimerecord = new RuntimeRecord();
                    s.dbHelper.getRuntimeTable().readRecord(runtimerecord, cursor, true);
                    arraylist.add(runtimerecord);
                } while(cursor.moveToNext());
            }
        }
        catch(Exception exception)
        {
            // read errors are ignored; whatever was read so far is reported
            exception.getMessage();
        }
        finally
        {
            // The cursor is still null if the query itself threw.
            if(cursor != null)
                cursor.close();
        }
        // j totals the failed reports and k totals the discarded reports over every record that
        // was read.
        int j = 0;
        int k = 0;
        for(RuntimeRecord runtimerecord : arraylist)
        {
            int j1 = runtimerecord.getReportsDiscarded();
            int i1 = runtimerecord.getReportsFailed();
            startTag(xmlserializer, "c", null);
            writeStringElement(xmlserializer, "datetime_t", DateUtils.formatDate(new Date(runtimerecord.getStartTime())));
            writeIntElement(xmlserializer, "status", runtimerecord.getStatus());
            writeLongElement(xmlserializer, "total_ms", runtimerecord.getTotalDuration());
            writeLongElement(xmlserializer, "init_ms", runtimerecord.getInitDuration());
            writeLongElement(xmlserializer, "collect_ms", runtimerecord.getCollectDuration());
            writeLongElement(xmlserializer, "report_ms", runtimerecord.getReportDuration());
            writeIntElement(xmlserializer, "reports_failed", i1);
            writeIntElement(xmlserializer, "reports_discarded", j1);
            writeIntElement(xmlserializer, "reports_sent", runtimerecord.getReportsSent());
            xmlserializer.endTag("", "c");
            k += j1;
            j += i1;
        }
        xmlserializer.endTag("", "table");
        // Saved only after the table is closed. For example, records with 2 and 3 failures store
        // "5". If reading stopped early, the totals cover only the rows read before the error.
        s.saveContext("usage_report_failure_count", String.valueOf(j));
        s.saveContext("usage_report_discarded_count", String.valueOf(k));
        startTag(xmlserializer, "table", "checkin");
        for(ReporterCheckIn checkin : (ArrayList<ReporterCheckIn>)s.getCheckIns())
        {
            startTag(xmlserializer, "c", null);
            writeStringElement(xmlserializer, "datetime_t", DateUtils.formatDate(checkin.getDate()));
            String reason = checkin.getReason();
            // The map is built only once, with two entries, and reused by every later check-in.
            if(CheckInReasons.reasonNames == null)
            {
                (CheckInReasons.reasonNames = new HashMap<>()).put(1, "NewInstall");
                CheckInReasons.reasonNames.put(8, "Heartbeat");
            }
            // look up the code of the reason name, -1 if it is not known
            Iterator iterator = CheckInReasons.reasonNames.keySet().iterator();
            int reasonCode;
            // The loop stops at the first key whose name equals the reason. For example,
            // "Heartbeat" gives 8, while a null or unknown reason runs past every key and gives
            // -1.
            do
            {
                if(!iterator.hasNext())
                {
                    reasonCode = -1;
                    break;
                }
                reasonCode = (Integer)iterator.next();
            } while(!((String)CheckInReasons.reasonNames.get(reasonCode)).equals(reason));
            writeIntElement(xmlserializer, "reason", reasonCode);
            xmlserializer.endTag("", "c");
        }
        xmlserializer.endTag("", "table");
    }

    /**
     * All three arguments go unchanged to XmlElementWriter.
     */
    public UsageReportSerializer(AppContext appcontext, PermissionChecker permissionchecker, XmlSerializer xmlserializer)
    {
        super(appcontext, permissionchecker, xmlserializer);
    }
}
