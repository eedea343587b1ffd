/*
 * Lets the user add, change or remove per-app rules for each exposed app across three fixed plans.
 * onCreate loads the exposed apps into items, then fills each item from the stored rules of every
 * plan and binds the list to AppEnfInfoAdapter. The right button walks items once per plan,
 * updating, deleting or inserting provider rows according to each item's selection flags, then
 * reloads all three plans and refreshes the list. items is shared by the loaders, the click
 * handler and the adapter, so loadApps must run before any load*PlanRules call.
 */
package com.velnovel.android.mdm.gui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.gui.adapter.AppEnfInfoAdapter;
import com.velnovel.android.mdm.gui.general.AppInfo;
import com.velnovel.android.mdm.gui.general.AppRuleItem;
import com.velnovel.android.mdm.gui.general.ContentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppEnfInfoActivity extends Activity {
	public final String TAG = "AppEnfInfoActivity";
    private ListView listView;
    // ----- Plans information -----
    private int planIdFirst = -1;
    private int planIdSecond = -1;
    private int planIdThird = -1;
    /**
     * The same list object is handed to the adapter; the plan loaders mutate its items in place,
     * so notifyDataSetChanged is enough to show reloaded rules, while loadApps replaces the
     * reference.
     */
    private List<AppRuleItem> items;    
    
    /**
     * Queries app_list_exposed for uid, name and package and builds one item per row stamped with
     * all three plan ids, then sorts by name. A null or empty result gives an empty list; if an
     * exception interrupts the loop, the rows added before it are kept and the sort is skipped.
     */
    private List<AppRuleItem> loadApps() {
        List<AppRuleItem> list = new ArrayList<AppRuleItem>();
        String appUid = "";
        String appName = "";
        String appPackage = "";
        try {
        	// Load the list of exposed Apps
        	String[] s_colNames = {"uid",
        							"app_name",
        							"package_name"
					};
        	HashMap<String, String> [] v_values = ContentUtil.queryMaps(getContentResolver(),
						"content://com.velnovel.android.mdm.CONTENT_PROVIDER/app_list_exposed", s_colNames);
        	if( v_values != null ) {
        		if( v_values.length > 0 ) {
        			for(int i = 0; i < v_values.length; i++) {
			        	appUid = v_values[i].get("uid");
			        	appName = v_values[i].get("app_name");
			        	appPackage = v_values[i].get("package_name");
			        	AppRuleItem item = new AppRuleItem(new AppInfo(appName, appUid, appPackage));
			        	item.setFirstPlanId(String.valueOf(planIdFirst));
			        	item.setSecondPlanId(String.valueOf(planIdSecond));
			        	item.setThirdPlanId(String.valueOf(planIdThird));
			        	list.add(item);
        			}
        		}
        	}
        	
			// Sort
			Collections.sort(list, new Comparator<AppRuleItem>(){
			    // Case-insensitive, so "alpha" sorts before "Beta"; a null app name throws
			    // NullPointerException, which the catch below logs, leaving the list in query
			    // order.
			    public int compare(AppRuleItem one, AppRuleItem another){
			        return one.getAppInfo().getAppName().compareToIgnoreCase(another.getAppInfo().getAppName());
			    }
			});	        	
        }
        catch (Exception ignored)
        {
        	Log.e(TAG, "Failed to load the exposed app list", ignored);
        }
        // Assigned even after a failure, so items is never null once loadApps has run.
        this.items = list;    	
        return list;
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate is called.");        		

        try{
	        setContentView(R.layout.control_app_selector);
	        
	        Bundle bundle = getIntent().getExtras();
	        // The three plan ids are fixed at 1, 3 and 5 and must be set before loadApps stamps
	        // them into the items.
	        this.planIdFirst = 1;
	        this.planIdSecond = 3;
	        this.planIdThird = 5;
	        
	        // To insert/remove back the rules
	        Button button = (Button) findViewById(R.id.button_right);
	        button.setOnClickListener(new Button.OnClickListener() {
				@SuppressLint("UseValueOf")
				public void onClick(View v) {
					// The list view was inflated by this activity, so its context is the activity;
					// listView is only assigned later in onCreate, but a click can only arrive
					// after onCreate has finished.
					AppEnfInfoActivity act = (AppEnfInfoActivity) listView.getContext();

					// second rule
					try {
						// Plans are saved in the order second, first, third, each in its own try,
						// so a failure in one plan's loop does not stop the other two.
						Iterator<AppRuleItem> iter = act.items.iterator();
						// Only the first item seen for each uid is saved; later items with the
						// same uid are skipped, so one uid never gets two inserts for the same
						// plan in a single click.
						Map<String, AppRuleItem> iterProcessed = new HashMap<String, AppRuleItem>();
						while (iter.hasNext()) {
							AppRuleItem item = iter.next();
							if( iterProcessed.containsKey(item.getAppInfo().getUid()) == false ) {								
								ContentValues values = new ContentValues();
								// The trigger comes from the item's general getTrigger, while the
								// action is this plan's own.
								values.put("trigger", new Integer(item.getTrigger()));
								values.put("action", new Integer(item.getSecondAction()));
								
								// An existing rule id means update when selected or delete when
								// not; no rule id means insert when selected and do nothing
								// otherwise.
								if (item.getSecondRuleId() != null) {
									// UPDATE
									Uri appPolicyRuleUri = ContentUtil.buildUri("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rule/#",
																				new String[]{item.getSecondPlanId(),
																							item.getSecondRuleId()});
									if (item.isSecondPlanSelected()) {
										act.getContentResolver().update(appPolicyRuleUri, values, null, null);
									}
									else { // DELETE
										// The delete also filters on plan_id and uid, with the
										// plan id taken from the activity field (3 here) rather
										// than from the item.
										String planId = String.valueOf(act.planIdSecond);										
										String uid = item.getAppInfo().getUid();
										
										String where = "plan_id=? AND uid=?";
										String[] selectionArgs = {planId, uid};
										
										int rowsDeleted = act.getContentResolver().delete(appPolicyRuleUri, where, selectionArgs);
										// The rule id is cleared only when a row was actually
										// deleted, so a delete that removed nothing keeps the id
										// and the next click tries again.
										if (rowsDeleted > 0) {
											item.setSecondRuleId(null);
										}
									}
								}
								else { // INSERT
									if (item.isSecondPlanSelected()) {
										// New rules are posted to the plan's app_rules collection,
										// with the uid, zero threshold, interval and severity, and
										// threshold_type "mb" added to trigger and action.
										Uri appPolicyRulesUri = ContentUtil.buildUri("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules",
																					 new String[]{item.getSecondPlanId()});
										values.put("uid", item.getAppInfo().getUid());
										values.put("threshold", 0);
										values.put("interval", 0);
										values.put("severity", 0);
										values.put("threshold_type", "mb");
										Uri uri = act.getContentResolver().insert(appPolicyRulesUri, values);
										// The returned URI's last segment becomes the rule id,
										// e.g. ".../app_rule/42" gives "42", so a later click
										// updates this row instead of inserting another; a null
										// URI throws here and ends this plan's loop.
										item.setSecondRuleId(uri.getLastPathSegment());
									}
								}
								
								// Marks the uid so duplicates later in the list are skipped for
								// this plan.
								iterProcessed.put(item.getAppInfo().getUid(), item);
							}
						}
	
					} catch (Exception e) {
						// Any exception abandons the remaining items for this plan only.
						e.printStackTrace();
					}

					// first rule
					try {
						// Same flow as the second plan, using the first plan's id (1), action,
						// rule id and selection flag.
						Iterator<AppRuleItem> iter = act.items.iterator();
						Map<String, AppRuleItem> iterProcessed = new HashMap<String, AppRuleItem>();
						while (iter.hasNext()) {
							AppRuleItem item = iter.next();
							if( iterProcessed.containsKey(item.getAppInfo().getUid()) == false ) {								
								ContentValues values = new ContentValues();
								values.put("trigger", new Integer(item.getTrigger()));
								values.put("action", new Integer(item.getFirstAction()));
								
								if (item.getFirstRuleId() != null) {
									// UPDATE
									Uri appPolicyRuleUri = ContentUtil.buildUri("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rule/#",
																				new String[]{item.getFirstPlanId(),
																							item.getFirstRuleId()});
									if (item.isFirstPlanSelected()) {
										act.getContentResolver().update(appPolicyRuleUri, values, null, null);
									}
									else { // DELETE
										// Delete filter uses plan id 1 from the activity field.
										String planId = String.valueOf(act.planIdFirst);										
										String uid = item.getAppInfo().getUid();
										
										String where = "plan_id=? AND uid=?";
										String[] selectionArgs = {planId, uid};
										
										int rowsDeleted = act.getContentResolver().delete(appPolicyRuleUri, where, selectionArgs);
										if (rowsDeleted > 0) {
											item.setFirstRuleId(null);
										}
									}
								}
								else { // INSERT
									if (item.isFirstPlanSelected()) {
										Uri appPolicyRulesUri = ContentUtil.buildUri("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules",
																					 new String[]{item.getFirstPlanId()});
										values.put("uid", item.getAppInfo().getUid());
										values.put("threshold", 0);
										values.put("interval", 0);
										values.put("severity", 0);
										values.put("threshold_type", "mb");
										Uri uri = act.getContentResolver().insert(appPolicyRulesUri, values);
										item.setFirstRuleId(uri.getLastPathSegment());
									}
								}
								
								iterProcessed.put(item.getAppInfo().getUid(), item);
							}
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}					
					
					// third rule
					try {
						// Same flow again for the third plan (id 5).
						Iterator<AppRuleItem> iter = act.items.iterator();
						Map<String, AppRuleItem> iterProcessed = new HashMap<String, AppRuleItem>();
						while (iter.hasNext()) {
							AppRuleItem item = iter.next();
							if( iterProcessed.containsKey(item.getAppInfo().getUid()) == false ) {								
								ContentValues values = new ContentValues();
								values.put("trigger", new Integer(item.getTrigger()));
								values.put("action", new Integer(item.getThirdAction()));
								
								if (item.getThirdRuleId() != null) {
									// UPDATE
									Uri appPolicyRuleUri = ContentUtil.buildUri("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rule/#",
																				new String[]{item.getThirdPlanId(),
																							item.getThirdRuleId()});
									if (item.isThirdPlanSelected()) {
										act.getContentResolver().update(appPolicyRuleUri, values, null, null);
									}
									else { // DELETE
										String planId = String.valueOf(act.planIdThird);										
										String uid = item.getAppInfo().getUid();
										
										String where = "plan_id=? AND uid=?";
										String[] selectionArgs = {planId, uid};
										
										int rowsDeleted = act.getContentResolver().delete(appPolicyRuleUri, where, selectionArgs);
										if (rowsDeleted > 0) {
											item.setThirdRuleId(null);
										}
									}
								}
								else { // INSERT
									if (item.isThirdPlanSelected()) {
										Uri appPolicyRulesUri = ContentUtil.buildUri("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules",
																					 new String[]{item.getThirdPlanId()});
										values.put("uid", item.getAppInfo().getUid());
										values.put("threshold", 0);
										values.put("interval", 0);
										values.put("severity", 0);
										values.put("threshold_type", "mb");
										Uri uri = act.getContentResolver().insert(appPolicyRulesUri, values);
										item.setThirdRuleId(uri.getLastPathSegment());
									}
								}
								
								iterProcessed.put(item.getAppInfo().getUid(), item);
							}
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Re-load records
					AppEnfInfoAdapter appEnfAdapter = (AppEnfInfoAdapter)listView.getAdapter();
					act.loadThirdPlanRules();
					act.loadFirstPlanRules();
					act.loadSecondPlanRules();
					appEnfAdapter.notifyDataSetChanged();
				}
			});
	        
	        // The list view is looked up after the listener is registered; the listener reads it
	        // only when clicked.
	        this.listView = (ListView) findViewById(R.id.appenf_list);
	        
	        // loadApps must come first because each plan loader iterates the items it creates.
	        loadApps();		// Load all exposed Apps
	        loadThirdPlanRules();
	        loadFirstPlanRules();
	        loadSecondPlanRules(); // items updated with rules
	        
	        // The adapter shares the items list, so later in-place updates by the loaders reach
	        // it.
	        AppEnfInfoAdapter appEnfAdapter = new AppEnfInfoAdapter(AppEnfInfoActivity.this, items);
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
        
        // Re-fetches the list view when onCreate's try failed before assigning it.
        if( null == this.listView ) {
        	this.listView = (ListView) findViewById(R.id.appenf_list);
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
    
    // Loading methods
	private void loadFirstPlanRules() {
        try {
        	// get rules for plan
        	Uri relativePathUri = ContentUtil.buildUri("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules",
					new String[]{String.valueOf(planIdFirst)});
            // Each value in the returned map is treated as one rule row of column names to
            // strings.
            Map<String, Object> rules = ContentUtil.queryMap(getContentResolver(),
                    relativePathUri,
                    "uid");
            
            // now update items with info about rules
            if( null != items ) {
	            if( items.size() > 0 ) {
	            	for(AppRuleItem item: items) {
	            		item.clearFirstPlan();
	            		
	            		String uid = item.getAppInfo().getUid();
	            		
	            		// Items whose uid has no rule in this plan keep the cleared first-plan
	            		// state.
	            		if( rules.containsKey(uid) ) {
	            			@SuppressWarnings("unchecked")
							Map<String, String> v_rule = (Map<String, String>)rules.get(uid);
	            			item.setFirstRuleId(v_rule.get("_id"));
	            			// A null or non-numeric trigger or action throws, the catch below
	            			// prints it, and items after this one keep their previous first-plan
	            			// values.
	            			item.setFirstTrigger( Integer.valueOf(v_rule.get("trigger")).intValue() );
	            			item.setFirstAction( Integer.valueOf(v_rule.get("action")).intValue() );
	            		}
	            	}
	            }
            }
        }
        catch (Exception ignored)
        {
        	ignored.printStackTrace();
        }
	}	
	
	/**
	 * Same as loadFirstPlanRules for plan id 3, clearing and refilling the second-plan fields of
	 * every item.
	 */
	private void loadSecondPlanRules() {
        try {
        	// get rules for plan
        	Uri relativePathUri = ContentUtil.buildUri("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules",
					new String[]{String.valueOf(planIdSecond)});
            Map<String, Object> rules = ContentUtil.queryMap(getContentResolver(),
                    relativePathUri,
                    "uid");
            
            // now update items with info about rules
            if( null != items ) {
	            if( items.size() > 0 ) {
	            	for(AppRuleItem item: items) {
	            		item.clearSecondPlan();
	            		
	            		String uid = item.getAppInfo().getUid();
	            		
	            		// Only uids with a stored rule in this plan get a rule id, trigger and
	            		// action.
	            		if( rules.containsKey(uid) ) {
	            			@SuppressWarnings("unchecked")
							Map<String, String> v_rule = (Map<String, String>)rules.get(uid);
	            			item.setSecondRuleId(v_rule.get("_id"));
	            			item.setSecondTrigger( Integer.valueOf(v_rule.get("trigger")).intValue() );
	            			item.setSecondAction( Integer.valueOf(v_rule.get("action")).intValue() );
	            		}
	            	}
	            }
            }
        }
        catch (Exception ignored)
        {
        	ignored.printStackTrace();
        }
	}	
	
	/**
	 * Same as loadFirstPlanRules for plan id 5, clearing and refilling the third-plan fields.
	 */
	private void loadThirdPlanRules() {
        try {
        	// get rules for plan
        	Uri relativePathUri = ContentUtil.buildUri("content://com.velnovel.android.mdm.CONTENT_PROVIDER/plan_mode/#/app_rules",
					new String[]{String.valueOf(planIdThird)});
            Map<String, Object> rules = ContentUtil.queryMap(getContentResolver(),
                    relativePathUri,
                    "uid");
            
            // now update items with info about rules
            if( null != items ) {
	            if( items.size() > 0 ) {
	            	for(AppRuleItem item: items) {
	            		item.clearThirdPlan();
	            		
	            		String uid = item.getAppInfo().getUid();
	            		
	            		// Parsing failures here end the loop the same way as in the first-plan
	            		// loader.
	            		if( rules.containsKey(uid) ) {
	            			@SuppressWarnings("unchecked")
							Map<String, String> v_rule = (Map<String, String>)rules.get(uid);
	            			item.setThirdRuleId(v_rule.get("_id"));
	            			item.setThirdTrigger( Integer.valueOf(v_rule.get("trigger")).intValue() );
	            			item.setThirdAction( Integer.valueOf(v_rule.get("action")).intValue() );
	            		}
	            	}
	            }
            }
        }
        catch (Exception ignored)
        {
        	ignored.printStackTrace();
        }
	}
	
}
