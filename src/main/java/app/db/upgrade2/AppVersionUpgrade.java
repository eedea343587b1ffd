package app.db.upgrade2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;


import app.hibernation.Logger;

import app.db.upgrade.PersistentStoreHelper;

import util.StringUtils;

import com.velnovel.android.mdm.service.utils.TimeUtils;

import provider.ForecastUtil;

import sync.SendState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Various static helper methods to perform database upgrades 
 *
 */
public final class AppVersionUpgrade
{
    private static final String TAG = "V68_V72";

    public static PersistentStoreHelper progressListener;
    public static int upgradeProgress;
    
    /**
     * Performs the schema migration for this upgrade.
     */
    public static void performUpgrade(SQLiteDatabase db)
    {
    	Logger.debug(TAG, "--> performUpdate()");
        db.beginTransaction();
         
        // The transaction is committed only if the marker write succeeds. An exception is logged
        // and swallowed, and the transaction then ends without being marked successful, so it
        // rolls back.
        try
        {
        	// This step only records 72 as the pending async upgrade version.
        	// updateDatabaseContent does the row work later and removes the marker at the end.
        	updateDatabaseSchema(db);         
            db.setTransactionSuccessful();            
        } 
        catch (Exception e)
        {
            Logger.error(TAG, Logger.format("Error [%s]", e.getMessage()));
        } 
        finally
        {
            db.endTransaction();
            Logger.debug(TAG, "<-- performUpdate()");
        }
    }

    /**
     * Queries the app_version table in the local database and updates the records
     */
    public static void updateDatabaseContent(SQLiteDatabase db, final PersistentStoreHelper listener)
    {
    	Logger.debug(TAG, "--> updateDatabaseContent()");
    	
        // Initialize progress
        upgradeProgress = 0;
        // progressListener must be set before any notifyProgress call, because notifyProgress
        // calls it without a null check. Resetting upgradeProgress to 0 lets progress be reported
        // again from the start.
        progressListener = listener;
        listener.notifyProgressChanged(0);

        // Update application versions in local database
        updateAppVersionContent(db);
        
        // We are done.
        notifyProgress(100);
        // After this the listener is null, so a later notifyProgress call that raises progress
        // would throw.
        progressListener = null;
        // we are no longer requiring an async upgrade
        Logger.debug("BaseUpgrade", "<--> setAsyncUpgradeCompleted()");
        // Removing the marker signals that the async upgrade is complete. If the update loop
        // throws, this line is never reached and the marker stays.
        db.execSQL("DELETE FROM persistent_context WHERE key='async_upgrade_version'");
        
        Logger.debug(TAG, "<-- updateDatabaseContent()");
    }
    
    /**
     * Updates the application versions content in the local database
     */
    private static void updateAppVersionContent(SQLiteDatabase db)
    {
        Logger.debug(TAG, "--> updateAppVersionContent()");
        
        /**
         * Get Application Versions to update in the local database
         */
        Logger.debug(TAG, "--> getAppVersionsToUpdate()");        
        
        Logger.debug(TAG, "--> getAppVersionsWithNulls()");
        // Keyed by app_id, so each app gets one AppVersionRow that gathers the ids of all its
        // versions with null values.
        final SparseArray<AppVersionRow> mapAppVersions = new SparseArray<AppVersionRow>();
        Cursor cur =  null;
        try
        {                       
            // Read the cursor for app_version records which have NULL values in localized_display_name and locale.
            String sql = "SELECT av.id AS id, av.app_id AS app_id, av.version_string AS version_string, a.package_name AS package_name, a.display_name AS display_name FROM app_version AS av LEFT JOIN app AS a ON av.app_id=a.id WHERE localized_display_name is null and locale is null ORDER BY av.app_id";
            // Rows are ordered by app_id. displayName and packageName come from the app row, so
            // every version of one app gives the same values.
            cur = db.rawQuery(sql, null);                    
            if (cur != null && cur.moveToFirst())
            {                   
            	HashMap<String, Integer> result = ColumnIndexes.of(cur);
            	// now we have the column index         
                int appId_idx = result.get("app_id");
                int id_idx = result.get("id");
                int displayName_idx = result.get("display_name");
                int packageName_idx = result.get("package_name");
	            do
	            {
	            	int appId = cur.getInt(appId_idx);
	            	int id = cur.getInt(id_idx);
	            	String displayName = cur.getString(displayName_idx);
	            	String packageName = cur.getString(packageName_idx);
	            	AppVersionRow appVersion = mapAppVersions.get(appId);
	            	if (appVersion == null)
	            	{
	            		appVersion = new AppVersionRow();
	            		mapAppVersions.put(appId, appVersion);
	            	}
	            	appVersion.appVersionIds.add(id);
	            	appVersion.displayName = displayName;
	            	appVersion.packageName = packageName;
	            } while(cur.moveToNext());
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, e.toString());
            throw new RuntimeException(e);
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
            Logger.debug(TAG, "<-- getAppVersionsWithNulls()");
        }    
        
        /*
         * Read the cursor for app_version records which are similar to app versions I want to update (mapAppVersions)
         * but have values in localized_display_name and locale
         */
        try
        {                       
        	// A self-join finds other rows of the same app and version string. GROUP BY removes
        	// duplicate pairs. When several matches exist for one app, the last one read wins, and
        	// a null match falls back in toSqlAssignments.
        	String sql = "SELECT av.app_id AS app_id, av2.localized_display_name AS localized_display_name, av2.locale AS locale FROM app_version av, (SELECT * FROM app_version) av2 WHERE av.id <> av2.id AND av.app_id = av2.app_id AND av.version_string = av2.version_string AND av.localized_display_name IS NULL AND av.locale IS NULL GROUP BY 1, 2, 3";
            cur = db.rawQuery(sql, null);                    
            if (cur != null && cur.moveToFirst())
            {                   
            	HashMap<String, Integer> result = ColumnIndexes.of(cur);
            	// now we have the column index
                int appId_idx = result.get("app_id");
                int localizedDisplayName_idx = result.get("localized_display_name");
                int locale_idx = result.get("locale");
	            do
	            {
	            	int appId = cur.getInt(appId_idx);	            	
	            	String localizedDisplayName = cur.getString(localizedDisplayName_idx);
	            	String locale = cur.getString(locale_idx);
	            	AppVersionRow appVersion = mapAppVersions.get(appId);
	            	// Only apps found by the first query are filled in. Matches for any other app
	            	// are ignored.
	            	if (appVersion != null)
	            	{
		            	appVersion.localizedDisplayName = localizedDisplayName;
		            	appVersion.locale = locale;
	            	}
	            } while(cur.moveToNext());                
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, e.toString());
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
            Logger.debug(TAG, "<-- getAppVersionsToUpdate()");
        }       
        
        int cnt = mapAppVersions.size();
        
        // Update the local database with the appVersions received above
        String systemLocale = Locale.getDefault().toString();
        try
        {
            // All updates run in one transaction. An exception is not caught here, so it rolls
            // everything back and propagates to the caller.
            db.beginTransaction();
            for(int idx = 0, updateCnt = 0; idx < cnt; ++idx)
            {
            	// check if they have a locale, and set one if
            	// needed
            	AppVersionRow appVersion = mapAppVersions.valueAt(idx);
            	if (TextUtils.isEmpty(appVersion.locale))
            	{
            		// An empty or null locale falls back to the device default, for example en_US.
            		appVersion.locale = systemLocale;
            	}
            	String sql = String.format("UPDATE app_version SET %s WHERE id IN (%s)", appVersion.toSqlAssignments(), 
            			StringUtils.join(appVersion.appVersionIds, ","));
            	db.execSQL(sql);
            	// progress from 0 to 99 percent
	            int percent = (int)Math.round(((double) (updateCnt++) / ((double) cnt)) * 99);
	            // do math for full upgrade
	            percent = Math.max(percent, 0);
	            percent = Math.min(percent, 99);
	            percent += 0;
	            notifyProgress(percent);
            }
            db.setTransactionSuccessful();
        }
        finally 
        {
            db.endTransaction();
        }
        
        Logger.debug(TAG, "<-- updateAppVersionContent()");    
    
        
	    /**
	     * Reset reporter data sent since a fixed date or the last 7 days, whichever is later.
	     */
	    Logger.debug(TAG, "--> resetReporterStateVariablesToRecoverFrom5_1_0()");
	    // get ms in a day, since each day starts with 00:00 GMT
	    long currentTimeMs = (new java.util.Date()).getTime();
	    // Epoch milliseconds modulo one day gives the time since UTC midnight. Subtracting it
	    // gives UTC midnight today, and onePeriodAgo is UTC midnight 7 days before that.
	    long msPerDay = TimeUnit.DAYS.toMillis(1L);
	    long currentTimeDayOffset = currentTimeMs % msPerDay; // get time offset within a day
	    long currentDayMs = currentTimeMs - currentTimeDayOffset; // set time to midnight today
	    long onePeriodAgo = new java.util.Date(currentDayMs).getTime() - TimeUnit.DAYS.toMillis(7L); // set time to 7 days ago
	    
	    // fixed earliest date to reset from
	    String earliestInconsistentDateStr = "2015-01-21 00:00:00.0";
	    long earliestInconsistentDate = TimeUtils.parseTimestamp(earliestInconsistentDateStr).getTime();

	    // minTs is the later of the fixed date and onePeriodAgo.
	    long minTs = (earliestInconsistentDate >= onePeriodAgo) ? earliestInconsistentDate : onePeriodAgo;

	    // Check-ins from minTs onward are set back to Pending.
	    db.execSQL(ForecastUtil.format("UPDATE reporter_check_in SET status = '%s' where timestamp >= %d", SendState.Pending.name(), minTs));
	    
	    // The pattern and UTC zone produce the same shape as the fixed date string above, with one
	    // fractional-second digit.
	    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
	    format.setTimeZone(TimeZone.getTimeZone("UTC"));
	    db.execSQL(String.format("UPDATE persistent_context SET value = '%s' where key = 'last_usage_report_time'", format.format(new java.util.Date(minTs))));
	    db.execSQL("DELETE FROM persistent_context where key = 'last_usage_report_end_time'");
	    Logger.debug(TAG, "<-- resetReporterStateVariablesToRecoverFrom5_1_0()");
    }
    
    /**
     * Marks this insertion asynchronous
     */
    public static void updateDatabaseSchema(SQLiteDatabase db)
    {
        Logger.debug(TAG, "--> updateDatabaseSchema()");        
        
        // set upgrade required for this version
        Logger.debug("BaseUpgrade", Logger.format("<--> setAsyncUpgradeRequired(%d)", 72));
        // INSERT OR REPLACE keeps a single row for the key even if this runs again.
        db.execSQL(ForecastUtil.format("INSERT OR REPLACE INTO persistent_context(key,value) VALUES('async_upgrade_version', '%d')", 72));
        
        Logger.debug(TAG, "<-- updateDatabaseSchema()");
    }
    
    /**
     * notifies the global listener and sets the upgradeProgress
     */
    public static void notifyProgress(int progress)
    {
        // Only increases are reported. Equal or lower values are ignored.
        if (progress > upgradeProgress)
        {
            upgradeProgress = progress;
            progressListener.notifyProgressChanged(upgradeProgress);
            
            Logger.debug(TAG, Logger.format("<--> notifyAsyncUpgradeProgress(%d)", upgradeProgress));
        }
    }
    
    /**
     * Internal class to help upgrade app version rows.
     */
    public static final class AppVersionRow
    {
    	public final ArrayList appVersionIds;
    	public String localizedDisplayName;
    	public String locale;
    	public String displayName;
    	public String packageName;
    	
    	public AppVersionRow()
    	{
    		appVersionIds = new ArrayList();
    	}
    	
    	/**
    	 * localized_display_name falls back from localizedDisplayName to displayName, then
    	 * packageName, then "U/A". For example, with only displayName "Maps" set, the result is
    	 * localized_display_name='Maps',locale='en_US'.
    	 */
    	public String toSqlAssignments()
    	{	    	
    		ArrayList columns = new ArrayList();
	    	String str = String.format("%s='%s'", "localized_display_name", 
	    			((localizedDisplayName != null) ? localizedDisplayName : 
	    				((displayName != null) ? displayName : 
	    					((packageName != null) ? packageName : "U/A"))).replace("'", "''"));
	    	columns.add(str);
	    	
	    	str = String.format("%s='%s'", "locale", locale);
	    	columns.add(str); 
	    	return StringUtils.join(columns, ",");
    	}
    }
}
