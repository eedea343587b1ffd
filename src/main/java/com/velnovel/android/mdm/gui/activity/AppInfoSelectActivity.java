/*
 * Shows each app row from the provider's app_list, including its exposed flag, in a list bound to
 * AppInfoSelectAdapter. onCreate inflates the layout, loads and sorts the apps into items and
 * hands that list to the adapter; the other lifecycle methods only log, with onResume re-fetching
 * the list view when it was never set.
 */
package com.velnovel.android.mdm.gui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.gui.adapter.AppInfoSelectAdapter;
import com.velnovel.android.mdm.gui.general.AppInfo;
import com.velnovel.android.mdm.gui.general.AppRuleItem;
import com.velnovel.android.mdm.gui.general.ContentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppInfoSelectActivity extends Activity {
	public final String TAG = "AppInfoSelectActivity";
    private ListView listView;
    /**
     * Filled by loadApps and shared with the adapter as the same list object.
     */
    private List<AppRuleItem> items;    
    
    /**
     * Reads uid, name, package and the exposed column, which is parsed as an int; a null or
     * non-numeric value throws, and the catch keeps only the rows added before it, unsorted.
     */
    private List<AppRuleItem> loadApps() {
        List<AppRuleItem> list = new ArrayList<AppRuleItem>();
        String appUid = "";
        String appName = "";
        String appPackage = "";
        int appExposed = 0;
        try {
        	// Load the list of all Apps
        	String[] s_colNames = {"uid",
        							"app_name",
        							"package_name",
        							"exposed"
					};
        	HashMap<String, String> [] v_values = ContentUtil.queryMaps(getContentResolver(),
						"content://com.velnovel.android.mdm.CONTENT_PROVIDER/app_list", s_colNames);
        	if( v_values != null ) {
        		if( v_values.length > 0 ) {
        			for(int i = 0; i < v_values.length; i++) {
			        	appUid = v_values[i].get("uid");
			        	appName = v_values[i].get("app_name");
			        	appPackage = v_values[i].get("package_name");
			        	appExposed = Integer.parseInt(v_values[i].get("exposed"));
			        	list.add(new AppRuleItem(new AppInfo(appName, appUid, appPackage, appExposed)));
        			}
        		}
        	}
        	
			// Sort
			Collections.sort(list, new Comparator<AppRuleItem>(){
			    // Case-insensitive, so "alpha" sorts before "Beta"; a null name aborts the sort
			    // and is logged below.
			    public int compare(AppRuleItem one, AppRuleItem another){
			        return one.getAppInfo().getAppName().compareToIgnoreCase(another.getAppInfo().getAppName());
			    }
			});	        	
        }
        catch (Exception ignored)
        {
        	Log.e(TAG, "Failed to load app list", ignored);
        }
        // Assigned even after a failure, so the adapter always receives a list.
        this.items = list;    	
        return list;
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate is called.");        		

        try{
	        // Inflates control_app_selector and looks up appselect_list within it.
	        setContentView(R.layout.control_app_selector);
	        
	        Bundle bundle = getIntent().getExtras();
	        
	        this.listView = (ListView) findViewById(R.id.appselect_list);
	        
	        loadApps();		// Load all Apps
	        
	        // The adapter is built after loadApps, since items is null until then.
	        AppInfoSelectAdapter appEnfAdapter = new AppInfoSelectAdapter(AppInfoSelectActivity.this, items);
	        this.listView.setAdapter(appEnfAdapter);
        }
        catch (Exception ignored)
        {
        	ignored.printStackTrace();
        }
    }    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        Log.i(TAG, "onDestroy is called.");        
    }
    @Override
    protected void onRestart() {
    	super.onRestart();
        Log.i(TAG, "onRestart is called.");        
    }    
    @Override
    protected void onResume() {
    	super.onResume();
        Log.i(TAG, "onResume is called.");        
        
        // Set here only when onCreate's try failed before the list view was assigned.
        if( null == this.listView ) {
        	this.listView = (ListView) findViewById(R.id.appselect_list);
        }
    }
    @Override
    protected void onStart() {
    	super.onStart();
        Log.i(TAG, "onStart is called.");        
        
    }    
    @Override
    protected void onStop() {
    	super.onStop();
        Log.i(TAG, "onStop is called.");        
    }
	
}
