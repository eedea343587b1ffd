/*
 * Shows every app from the provider's app list, including its exposed flag, in a list sorted by
 * name. onCreate inflates the layout, loads the rows into AppRule wrappers and binds them through
 * an AppInfoAdapter. The remaining lifecycle overrides only log, and onResume re-finds the list
 * view if it is missing.
 */
package com.velnovel.android.mdm.gui.phone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.gui.adapter.AppInfoAdapter;
import com.velnovel.android.mdm.gui.general.AppInfo;
import com.velnovel.android.mdm.gui.general.AppRule;
import com.velnovel.android.mdm.gui.general.ProviderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppInfoSelectActivity extends Activity 
{
  public final String logTag = "AppInfoSelectActivity";

  private ListView listView;

  /**
   * This list is filled by loadAppInfos, and the adapter receives this same instance.
   */
  private List<AppRule> appInfos;

  /**
   * Wraps each row in an AppRule with no plan data and assigns the field even when loading fails.
   * A null or empty query leaves the list empty.
   */
  private List<AppRule> loadAppInfos(){

    List<AppRule> appInfos = new ArrayList<AppRule>();
    try {
      String[] projection = new String[] {
          "uid",
          "app_name",
          "package_name",
          "exposed"};

      // The full app list is queried, not the exposed subset, and the projection adds the exposed
      // column.
      HashMap<String, String>[] appArray = ProviderHelper.queryRows(this.getContentResolver(), "App Name List", "content://com.velnovel.android.mdm.CONTENT_PROVIDER/app_list", projection);
      if(appArray != null && appArray.length > 0){
        for(int i = 0; i < appArray.length; i++){
          String uid = appArray[i].get("uid");
          String name = appArray[i].get("app_name");
          String pkg_name = appArray[i].get("package_name");
          // A missing or non-numeric exposed value throws and is caught below. The rows read
          // before it stay in the list unsorted.
          int exposed = Integer.parseInt(appArray[i].get("exposed"));
          AppInfo appInfo = new AppInfo(name, uid, pkg_name, exposed);
          AppRule appRule = new AppRule(appInfo);
          appInfos.add(appRule);
        }//for
      }
      // The sort is case-insensitive by app name. A null name throws inside compare, which leaves
      // the list unsorted.
      Collections.sort(appInfos, new Comparator() {

        @Override
        public int compare(Object object1, Object object2) {
            AppRule a = (AppRule)object1;
            AppRule b = (AppRule)object2;
            String aName = a.getAppInfo().getName();
            String bName = b.getAppInfo().getName();
            return aName.compareToIgnoreCase(bName);
        }
      });
    } catch (Exception e) {
      Log.e(logTag, "Failed to load app list.", e);
    }
    this.appInfos = appInfos;
    return appInfos;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    Log.i(logTag, "onCreate is called.");

    try
    {
      setContentView(AppResources.LayoutIds.app_list_activity);
      getIntent().getExtras();
      
      // The list view must be found before the adapter is set on it; if it is absent, the cast is
      // null and setAdapter throws into the catch below.
      this.listView = (ListView)findViewById(AppResources.ViewIds.app_info_list);
      loadAppInfos();
      AppInfoAdapter adapter = new AppInfoAdapter(this, appInfos, AppResources.LayoutIds.app_list_activity);
      listView.setAdapter(adapter);
      
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    Log.i(logTag, "onDestroy is called.");
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    Log.i(logTag, "onRestart is called.");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    Log.i(logTag, "onResume is called.");
    if (listView == null) {
      listView = (ListView)findViewById(AppResources.ViewIds.app_info_list);

    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    Log.i(logTag, "onStart is called.");
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    Log.i(logTag, "onStop is called.");
  }
}
