package app.db.upgrade2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import app.hibernation.Logger;

import app.network.MobileNetworkKey;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Various static helper methods to perform database upgrades from version 72 to 73
 * 
 */
public final class MobileNetworkUpgrade
{
	private static final String TAG = "V72_V73";

	/**
	 * All rows are read and the cursor is closed before any statement runs, so no write happens
	 * while the cursor is open.
	 */
	public static void updateMobileNetworks(SQLiteDatabase db) 
    {
	    Logger.debug(TAG, "--> updateDatabaseContent()");


	    // Update mobile network in local database
	    final ArrayList<MobileNetworkKey> keys = new ArrayList<MobileNetworkKey>();
	    Cursor cur =  null;
	    try
	    {                       
	        // Read all mobile network records
	    	String sql = "SELECT id,mcc,mnc FROM mobile_network";
	        cur = db.rawQuery(sql, null);                    
	        if (cur != null && cur.moveToFirst())
	        {                   
	        	HashMap<String, Integer> result = ColumnIndexes.of(cur);
	            do
	            {
	            	// Rows for which create returns null get no statement.
	            	MobileNetworkKey k = MobileNetworkKey.create(cur.getInt(result.get("id")), cur.getString(result.get("mcc")), cur.getString(result.get("mnc")));
	            	if (k != null)
	            	{
	            	    keys.add(k);
	            	}
	            	
	            } while(cur.moveToNext());                
	        }
	    }
	    catch (Exception e)
	    {
	        // A read error is logged and not rethrown. Keys collected before the failure are still
	        // applied below.
	        Logger.error(TAG, e.toString());
	    }
	    finally
	    {
	        if (cur != null)
	        {
	            cur.close();
	        }
	        Logger.debug(TAG, "<-- getMobileNetworksToUpdate()");
	    }       
	    
	    for(MobileNetworkKey k : keys)
	    {
	        // Each key carries one complete SQL statement and the values bound to it.
	        db.execSQL(k.sql, k.args);
	    }	    
	    
	    Logger.debug(TAG, "<-- updateDatabaseContent()");
	}
}
