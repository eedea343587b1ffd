/*
 * Migrates app install data in two steps. addInstallationColumns creates the
 * app_installation_event table and three installer columns on app_version. updateAppVersionMarkets
 * then reads every app version with its package name, asks the package manager once per package,
 * and writes one UPDATE per package. The columns must exist before updateAppVersionMarkets runs,
 * since its UPDATE statements write them. Errors while reading rows are only logged, so rows
 * collected before the error are still updated.
 */
package app.db.upgrade2;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;


import app.hibernation.Logger;

import util.StringUtils;

import com.velnovel.android.mdm.service.entities.AppMarketTypeEnum;

import plans.AppInstallerInfo;

import reporting.db.AppMarketType;

import provider.ForecastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Various static helper methods to perform database upgrades from version 67-68
 */
public final class AppMarketUpgrade
{
    
	/**
	 * Receives installer details through the AppInstallerInfo setters and also collects the ids of
	 * every app_version row that shares one package.
	 */
	public static final class AppInstallInfo implements AppInstallerInfo
	{
		public AppMarketTypeEnum marketType;
        public String installerPackage;
        public String installerLocalizedName;
        public final ArrayList versionIds;
        
        public AppInstallInfo()
        {
        	this.versionIds = new ArrayList();
        }
        
		@Override
		public void setMarketType(AppMarketTypeEnum marketType)
		{
			this.marketType = marketType;			
		}		

		@Override
		public void setInstallerPackage(String packageName)
		{
			this.installerPackage = packageName;			
		}

		@Override
		public void setInstallerLocalizedDisplayName(String localizedDisplayName)
		{
			this.installerLocalizedName = localizedDisplayName;			
		}
	}
	
    /**
     * Updates the app market information by querying the device package manager for install information
     */
    public static void updateAppVersionMarkets(PackageManager packageManager, SQLiteDatabase db)
    {        
    	// Resets is_public and was_test_successful to 0 on every wifi_network row before the
    	// market work.
    	String cmd        = "UPDATE `wifi_network` SET `is_public`=0,`was_test_successful`=0;";       
        db.execSQL(cmd);
    	
    	/**
         * Get Application Versions to update in the local database
         */
        final HashMap<String, AppInstallInfo> mapAppInfo = new HashMap<String, AppInstallInfo>();
        Cursor cur =  null;
        try
        {                       
            // Read the cursor
            String sql = "SELECT av.id, a.package_name FROM app_version AS av LEFT JOIN app AS a ON av.app_id=a.id";
            // The LEFT JOIN keeps versions with no matching app row; their package name is null,
            // and because HashMap accepts a null key they are grouped together under it.
            cur = db.rawQuery(sql, null);
            if (cur != null && cur.moveToFirst())
            {                   
            	// now we have the column index
            	HashMap<String, Integer> map = ColumnIndexes.of(cur);
            	
	            do
	            {
            		int id = cur.getInt(map.get("id"));
            		String packageName = cur.getString(map.get("package_name"));
            		// Caches per package so loadInstallerInfo runs once per package: three
            		// versions of one package give one lookup and a versionIds list of three ids.
            		AppInstallInfo info = mapAppInfo.get(packageName);
            		if (info == null)
            		{
            			info = new AppInstallInfo();
            			AppMarketType.loadInstallerInfo(packageManager, packageName, info);
            			mapAppInfo.put(packageName, info);
            		}
            		info.versionIds.add(id);
            		
	            } while(cur.moveToNext());
            }                  
        }
        catch (Exception e)
        {
            Logger.error("V67_V68", e.toString());
        }
        finally
        {
            if (cur != null)
            {
                cur.close();
            }            
        }        
        
        // now update the market type
        for(AppInstallInfo info : new ArrayList<AppInstallInfo>(mapAppInfo.values()))
        {
        	ArrayList sets = new ArrayList();
        	// The market type is stored as its enum ordinal, so the stored numbers depend on the
        	// declaration order of AppMarketTypeEnum.
        	sets.add(ForecastUtil.format("%s=%d", "market_type", info.marketType.ordinal()));
        	if (!TextUtils.isEmpty(info.installerPackage))
        	{
        		// Single quotes are doubled to keep the SQL literal intact, so A'B is written as
        		// 'A''B'; null or empty values are skipped and leave the column unchanged.
        		sets.add(String.format("%s='%s'", "installer_package", info.installerPackage.replace("'", "''")));
        	}
        	if (!TextUtils.isEmpty(info.installerLocalizedName))
        	{
        		sets.add(String.format("%s='%s'", "installer_localized_display_name", info.installerLocalizedName.replace("'", "''")));
        	}
        	// One statement per package updates all of that package's version rows at once through
        	// the comma-joined id list.
        	cmd = String.format("UPDATE app_version SET %s WHERE id IN (%s)", StringUtils.join(sets, ","),
        			StringUtils.join(info.versionIds, ","));
        	db.execSQL(cmd);
        }
    }
    
    /**
     * Adds new columns to the tables app_version, app_installation_event
     */
	public static void addInstallationColumns(SQLiteDatabase db) 
    {
	    ArrayList<String> queries = new ArrayList<String>();
	    queries.add("CREATE TABLE `app_installation_event` (`app_version_id` INTEGER NOT NULL , " +
	    			"`event_type` INTEGER NOT NULL , `plan_config_id` INTEGER NOT NULL , " +
	    			"`timestamp` BIGINT NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT );");
	    // The default of 0 gives existing rows the market type with ordinal 0 until
	    // updateAppVersionMarkets sets it.
	    queries.add("ALTER TABLE `app_version` ADD COLUMN `market_type` INTEGER DEFAULT 0;");
	    queries.add("ALTER TABLE `app_version` ADD COLUMN `installer_package` VARCHAR;");
	    queries.add("ALTER TABLE `app_version` ADD COLUMN `installer_localized_display_name` VARCHAR;");
	    
	    for(String query : queries)
	    {
	         db.execSQL(query);
	    } 
	}
}
