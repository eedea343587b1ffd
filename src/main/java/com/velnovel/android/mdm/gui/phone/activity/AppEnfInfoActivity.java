/*
 * Lists every exposed app with its rule in three plans and writes edits back to the content
 * provider. loadAppRules reads the exposed app list into one AppRule per row, sorted by name. The
 * three apply methods then query each plan's app rules and copy the rule id, trigger and action
 * into the matching AppRule. The submit button walks the list once per plan, then reloads all
 * three plans and refreshes the adapter. The appRules list is the shared state: the adapter, the
 * click handler and the apply methods all work on that same instance.
 */
package com.velnovel.android.mdm.gui.phone.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.gui.adapter.AppRuleAdapter;
import com.velnovel.android.mdm.gui.general.AppInfo;
import com.velnovel.android.mdm.gui.general.AppRule;
import com.velnovel.android.mdm.gui.general.ProviderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppEnfInfoActivity extends Activity 
{
  public final String logTag = "AppEnfInfoActivity";

  /**
   * The plan ids stay -1 until onCreate sets them to 1, 3 and 5. loadAppRules must run after that,
   * because it copies the ids into each AppRule as strings.
   */
  private int firstPlanId;
  private int secondPlanId;
  private int thirdPlanId;
  private ListView listView;

  /**
   * This same list instance is handed to the adapter, so in-place changes show after
   * notifyDataSetChanged.
   */
  private List<AppRule> appRules;

  public AppEnfInfoActivity() {
    firstPlanId = -1;
    secondPlanId = -1;
    thirdPlanId = -1;
  }
  
  /**
   * Builds one AppRule per provider row and assigns the result to the field even on failure. An
   * exception is logged and keeps whatever rows were already added, so an error during sorting
   * leaves a full but unsorted list. A null or empty query leaves the list empty.
   */
  private List<AppRule> loadAppRules(){

    List<AppRule> appRules = new ArrayList<AppRule>();
    try {
      String[] projection = new String[] {
          "uid",
          "app_name",
          "package_name"};

      HashMap<String, String>[] ruleArray = ProviderHelper.queryRows(this.getContentResolver(), "App Name List", "content://com.velnovel.android.mdm.CONTENT_PROVIDER/app_list_exposed", projection);
      if(ruleArray != null && ruleArray.length > 0){
        for(int i = 0; i < ruleArray.length; i++){
          String uid = ruleArray[i].get("uid");
          String name = ruleArray[i].get("app_name");
          String pkg_name = ruleArray[i].get("package_name");
          AppInfo appInfo = new AppInfo(name, uid, pkg_name);
          AppRule appRule = new AppRule(appInfo);
          // With the ids set in onCreate, each rule gets "1", "3" and "5"; called any earlier,
          // each would get "-1".
          appRule.setPlanIdFirst(String.valueOf(firstPlanId));
          appRule.setPlanIdSecond(String.valueOf(secondPlanId));
          appRule.setPlanIdThird(String.valueOf(thirdPlanId));
          appRules.add(appRule);
        }//end: for
      }
      // The sort is case-insensitive by name, so "alpha" sorts before "Beta". A null name throws
      // inside compare and is caught below.
      Collections.sort(appRules, new Comparator() {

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
      Log.e(logTag, "Failed to load app rules.", e);
    }
    this.appRules = appRules;
    return appRules;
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
      
      // The ids are set here, ahead of loadAppRules, because each AppRule copies them when it is
      // built.
      firstPlanId = 1;
      secondPlanId = 3;
      thirdPlanId = 5;
      
      Button submitButton = (Button)this.findViewById(AppResources.ViewIds.submit_button);
      // Saves the edited rules of every plan to the provider, then reloads them.
      submitButton.setOnClickListener(new Button.OnClickListener() {
          public final void onClick(View view) {
            // The list is read from the field at click time. Its context is cast back to this
            // activity, which holds because the view was inflated by this activity.
            ListView listView = AppEnfInfoActivity.this.listView;

            AppEnfInfoActivity activity = (AppEnfInfoActivity)listView.getContext();
            List<AppRule> appRules;

            //second plan
            try
            {
              appRules = activity.appRules;
              Iterator<AppRule> iterator = appRules.iterator();
              // The map records the uids already written in this pass. A later AppRule with the
              // same uid is skipped, so only the first in sorted order reaches the provider.
              Map<String, AppRule> map = new HashMap<String, AppRule>();
              while (iterator.hasNext()) {
                AppRule appRule = iterator.next();
                if (map.containsKey(appRule.getAppInfo().getUid())) {
                  continue;
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("trigger", appRule.getTrigger());
                contentValues.put("action", appRule.getActionSecond());

                // There are four cases. A stored id with isNewSecond true is updated in place. A
                // stored id with the flag false is deleted, and the id is cleared only if rows
                // were removed. No id with the flag true is inserted. No id with the flag false
                // writes nothing.
                if(appRule.getRuleIdSecond() != null){
                  
                  Uri url = ProviderHelper.buildUri(
                      "content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rule/#", 
                      new String[]{appRule.getPlanIdSecond(), appRule.getRuleIdSecond()});
                  if(appRule.isNewSecond()){
                    activity.getContentResolver().update(url, contentValues, null, null);
                  } else {
                    //delete the existing rule.
                    String[] args = new String[2];
                    // The selection uses the activity's int plan id, while the URI uses the rule's
                    // string copy of it. After onCreate, both are 3 for this plan.
                    args[0] = String.valueOf(activity.secondPlanId);
                    args[1] = appRule.getAppInfo().getUid();
                    int count = activity.getContentResolver().delete(url, "plan_id=? AND uid=?", args);
                    if (count > 0) {
                      appRule.setRuleIdSecond(null);
                    }
                  }
                } else if(appRule.isNewSecond()){
                  //create a new rule.
                  Uri url = ProviderHelper.buildUri(
                      "content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules", new String[]{appRule.getPlanIdSecond()}); 
                  // A new row gets the uid plus zero threshold, interval and severity, with
                  // threshold type "mb".
                  contentValues.put("uid", appRule.getAppInfo().getUid());
                  contentValues.put("threshold", 0);
                  contentValues.put("interval", 0);
                  contentValues.put("severity", 0);
                  contentValues.put("threshold_type", "mb");
                  Uri uri = activity.getContentResolver().insert(url, contentValues);

                  // The new rule id is the last segment of the returned URI. A null URI throws
                  // here, and the exception ends only this plan's pass.
                  appRule.setRuleIdSecond(uri.getLastPathSegment());
                }
                map.put(appRule.getAppInfo().getUid(), appRule);
              }//while
            }
            catch(Exception e){
              // Each plan runs in its own try block, so a failure stops the remaining rows of this
              // plan while the other two plans are still written.
              e.printStackTrace();
            }

            //first plan
            try
            {
              // This pass matches the second-plan pass, using the first-plan id, action, flag and
              // rule id.
              appRules = activity.appRules;
              Iterator<AppRule> iterator = appRules.iterator();
              Map<String, AppRule> map = new HashMap<String, AppRule>();
              while (iterator.hasNext()) {
                AppRule appRule = iterator.next();
                if (map.containsKey(appRule.getAppInfo().getUid())) {
                  continue;
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("trigger", appRule.getTrigger());
                contentValues.put("action", appRule.getActionFirst());

                if(appRule.getRuleIdFirst() != null){
                  Uri url = ProviderHelper.buildUri(
                      "content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rule/#", 
                      new String[]{appRule.getPlanIdFirst(), appRule.getRuleIdFirst()}); 
                  if(appRule.isNewFirst()){
                    activity.getContentResolver().update(url, contentValues, null, null);
                  } else {
                    //delete the existing rule.
                    String[] args = new String[2];
                    args[0] = String.valueOf(activity.firstPlanId);
                    args[1] = appRule.getAppInfo().getUid();
                    int count = activity.getContentResolver().delete(url, "plan_id=? AND uid=?", args);
                    if (count > 0) {
                      appRule.setRuleIdFirst(null);
                    }
                  }
                } else if(appRule.isNewFirst()){
                  //create a new rule.
                  Uri url = ProviderHelper.buildUri(
                      "content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules", new String[]{appRule.getPlanIdFirst()});
                  contentValues.put("uid", appRule.getAppInfo().getUid());
                  contentValues.put("threshold", 0);
                  contentValues.put("interval", 0);
                  contentValues.put("severity", 0);
                  contentValues.put("threshold_type","mb");
                  Uri uri = activity.getContentResolver().insert(url, contentValues);
                  appRule.setRuleIdFirst(uri.getLastPathSegment());
                }
                map.put(appRule.getAppInfo().getUid(), appRule);
              }//while
            }
            catch(Exception e){
              e.printStackTrace();
            }
            //third plan
            try
            {
              // This pass matches the second-plan pass, using the third-plan accessors.
              appRules = activity.appRules;
              Iterator<AppRule> iterator = appRules.iterator();
              Map<String, AppRule> map = new HashMap<String, AppRule>();
              while (iterator.hasNext()) {
                AppRule appRule = iterator.next();
                if (map.containsKey(appRule.getAppInfo().getUid())) {
                  continue;
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("trigger", appRule.getTrigger());
                contentValues.put("action", appRule.getActionThird());

                if(appRule.getRuleIdThird() != null){
                  Uri url = ProviderHelper.buildUri(
                      "content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rule/#", 
                      new String[]{appRule.getPlanIdThird(), appRule.getRuleIdThird()});
                  if(appRule.isNewThird()){
                    activity.getContentResolver().update(url, contentValues, null, null);
                  } else {
                    //delete the existing rule.
                    String[] args = new String[2];
                    args[0] = String.valueOf(activity.thirdPlanId);
                    args[1] = appRule.getAppInfo().getUid();
                    int count = activity.getContentResolver().delete(url, "plan_id=? AND uid=?", args);
                    if (count > 0) {
                      appRule.setRuleIdThird(null);
                    }
                  }
                } else if(appRule.isNewThird()){
                  //create a new rule.
                  Uri url = ProviderHelper.buildUri(
                      "content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules", 
                      new String[]{appRule.getPlanIdThird()});
                  contentValues.put("uid", appRule.getAppInfo().getUid());
                  contentValues.put("threshold", 0);
                  contentValues.put("interval", 0);
                  contentValues.put("severity", 0);
                  contentValues.put("threshold_type","mb");
                  Uri uri = activity.getContentResolver().insert(url, contentValues);
                  appRule.setRuleIdThird(uri.getLastPathSegment());
                }
                map.put(appRule.getAppInfo().getUid(), appRule);
              }
            }
            catch(Exception e){
              e.printStackTrace();
            }
            
            AppRuleAdapter adapter = (AppRuleAdapter) listView.getAdapter();

            // Reloading replaces the in-memory plan fields with what the provider now holds. This
            // uses the same third, first, second order as onCreate.
            activity.applyThirdPlanRules();
            activity.applyFirstPlanRules();
            activity.applySecondPlanRules();
            adapter.notifyDataSetChanged();
          }
        }
      );
      
      // The list view is stored before loading, because the click handler reads this field when
      // the button is pressed.
      this.listView = (ListView)findViewById(AppResources.ViewIds.app_rule_list);
      loadAppRules();
      applyThirdPlanRules();
      applyFirstPlanRules();
      applySecondPlanRules();
      // The adapter gets the same list that the apply methods just filled.
      AppRuleAdapter adapter = new AppRuleAdapter(this, appRules, AppResources.LayoutIds.app_list_activity);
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
    // This refetch only matters if onCreate threw before the list view was assigned.
    if (listView == null) {
      listView = (ListView)findViewById(AppResources.ViewIds.app_rule_list);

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
  /**
   * Queries the first plan's rules as a map keyed by uid. For each AppRule, it resets the
   * first-plan fields and then copies _id, trigger and action when the uid is present. For
   * example, the row {_id "7", trigger "1", action "2"} gives rule id "7", trigger 1 and action 2.
   * A non-numeric or missing trigger or action throws, which stops the loop with the later rules
   * neither reset nor filled.
   */
  private void applyFirstPlanRules() {

    try{
      Map<String, Object> ruleMap;

      Uri url = ProviderHelper.buildUri(
          "content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules", String.valueOf(firstPlanId));
      ruleMap = ProviderHelper.queryMap(getContentResolver(), "Current plan apps", url, "uid");
      if(appRules != null && appRules.size() > 0){
        for(AppRule appRule : appRules){
          // Resetting before the lookup clears stale values for apps that the plan no longer
          // contains.
          appRule.resetFirstPlan();
          String uid = appRule.getAppInfo().getUid();
          if(ruleMap.containsKey(uid)){
            Map<String, String> map = (Map<String, String>) ruleMap.get(uid);
            appRule.setRuleIdFirst(map.get("_id"));
            appRule.setTriggerFirst(Integer.valueOf(map.get("trigger")));
            appRule.setActionFirst(Integer.valueOf(map.get("action")));
          }
        }//for
      }
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Same as applyFirstPlanRules, but it reads the second plan and sets the second-plan fields.
   */
  private void applySecondPlanRules() {

    try{
      Map<String, Object> ruleMap;

      Uri url = ProviderHelper.buildUri(
          "content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules", String.valueOf(secondPlanId));
      ruleMap = ProviderHelper.queryMap(getContentResolver(), "Current plan apps", url, "uid");
      if(appRules != null && appRules.size() > 0){
        for(AppRule appRule : appRules){
          appRule.resetSecondPlan();
          String uid = appRule.getAppInfo().getUid();
          if(ruleMap.containsKey(uid)){
            Map<String, String> map = (Map<String, String>) ruleMap.get(uid);
            appRule.setRuleIdSecond(map.get("_id"));
            appRule.setTriggerSecond(Integer.valueOf(map.get("trigger")));
            appRule.setActionSecond(Integer.valueOf(map.get("action")));
          }
        }//for
      }
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }
  /**
   * Same as applyFirstPlanRules, but it reads the third plan and sets the third-plan fields.
   */
  private void applyThirdPlanRules() {

    try{
      Map<String, Object> ruleMap;

      Uri url = ProviderHelper.buildUri(
          "content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules", String.valueOf(thirdPlanId));
      ruleMap = ProviderHelper.queryMap(getContentResolver(), "Current plan apps", url, "uid");
      if(appRules != null && appRules.size() > 0){
        for(AppRule appRule : appRules){
          appRule.resetThirdPlan();
          String uid = appRule.getAppInfo().getUid();
          if(ruleMap.containsKey(uid)){
            Map<String, String> map = (Map<String, String>) ruleMap.get(uid);
            appRule.setRuleIdThird(map.get("_id"));
            appRule.setTriggerThird(Integer.valueOf(map.get("trigger")));
            appRule.setActionThird(Integer.valueOf(map.get("action")));
          }
        }//for
      }
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

}
