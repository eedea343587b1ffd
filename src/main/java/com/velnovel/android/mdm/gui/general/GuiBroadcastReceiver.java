/*
 * Turns app and system broadcasts into UI events posted on Analytics channels. The action picks a
 * branch, and some branches narrow further by an extra such as "type" or "status". Most branches
 * post a fixed integer dialog code to showDialog. Some copy extras into a Bundle for
 * showDialogWithArgs. Import results also trigger data recalculation. An action matching no branch
 * does nothing.
 */
package com.velnovel.android.mdm.gui.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnovel.android.mdm.data.AppDataManager;

/**
 * This class routes broadcast intents to GUI events.
 */
public class GuiBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if(action == null) {
			// Without an action no branch can be chosen, so the broadcast is dropped.
			return;
		}
		
		// dialogs stuff
		if(action.equals("com.velnovel.android.mdm.SHOW_DIALOG")) {
			String type = intent.getExtras().getString("type");
			
			// hourly upgrade
			if (type.equals("hourly_upgrade")) {
				// The "percent" extra is boxed and posted as progress. The "hourly_upgrade_done"
				// branch posts null on the same channel to signal the end.
				int progress = intent.getExtras().getInt("percent");
				Analytics.progressEvents.post(new Integer(progress));
				
			} else if (type.equals("hourly_upgrade_done")) 
				Analytics.progressEvents.post(null);
			
			// rate dialog
			else if (type.equals("request_rate"))
				Analytics.showDialog.post(64);
			
			// survey dialog
			else if (type.equals("request_survey"))
				Analytics.showDialog.post(65);
		
			// update dialog
			else if (type.equals("request_upgrade"))
				Analytics.showDialog.post(66);
			
			// phone number dialog
			else if (type.equals("phone_number"))
				Analytics.showDialog.post(80);
		}
		
		// request registration 
		else if (action.equals("com.velnovel.android.mdm.REQUEST_REGISTER")) 
			Analytics.showDialog.post(3);

		else if (action.equals("com.velnovel.android.mdm.REGISTER_RESPONSE")) {
			String status = intent.getExtras().getString("status");
			// A missing status and "fail" post the same code, 10. A status that matches none of
			// the known values posts nothing.
			if (status == null || status.equals("fail")) 
				Analytics.showDialog.post(10);
			else {
				if (status.equals("success")) 
					Analytics.showDialog.post(4);
				else if (status.equals("check_connection")) 
					Analytics.showDialog.post(2);
				else if (status.equals("over_limit")) 
					Analytics.showDialog.post(7);
				else if (status.equals("timeout")) 
					Analytics.showDialog.post(5);
			} 
		} 
	
		// upgrade prompt
		else if (action.equals("com.velnovel.android.mdm.UPGRADE_PROMPT")) 
			Analytics.showDialog.post(42);
		
		// uninstall
		else if (action.equals("com.velnovel.android.mdm.UNINSTALL_IMPORT")) 
			Analytics.showDialog.post(23);
		
		else if (action.equals("com.velnovel.android.mdm.UNINSTALL_NO_IMPORT")) 
			Analytics.showDialog.post(24);
		
		// memory full
		else if (action.equals("com.velnovel.android.mdm.MEMORY_INTERNAL_FULL")) 
			Analytics.showDialog.post(25);
		
		else if (action.equals("com.velnovel.android.mdm.MEMORY_EXTERNAL_FULL")) 
			Analytics.showDialog.post(26);
		
		// backup from intent
		else if (action.equals("com.velnovel.android.mdm.BACKUP_SUCCESS"))  {
			// Only the "import_file" extra is passed on, in a new Bundle. The success and fail
			// branches differ only in dialog code, 72 or 73.
			Bundle importFileKey = new Bundle();
			importFileKey.putString("import_file", intent.getStringExtra("import_file"));
			Analytics.showDialogWithArgs.post(72, importFileKey);
		} else if (action.equals("com.velnovel.android.mdm.BACKUP_FAIL"))  {
			Bundle importFileKey = new Bundle();
			importFileKey.putString("import_file", intent.getStringExtra("import_file"));
			Analytics.showDialogWithArgs.post(73, importFileKey);
		} 
		
		//Import File Check
		else if (action.equals("com.velnovel.android.mdm.IMPORT_SUCCESS")) {
			// The dialog is posted first, then all four data sets are recalculated. The failure
			// branch does the same after an import attempt.
			Analytics.showDialog.post(61);
			
			//IMPORT SUCCESS, ALL DATA SOURCES ARE RE-CALCULATED
			AppDataManager.recalculateMobileData();
			AppDataManager.recalculateRoamingData();
			AppDataManager.recalculateWifiData();
			AppDataManager.recalculateAppData();
			
		} else if (action.equals("com.velnovel.android.mdm.IMPORT_FAIL")) {
			Analytics.showDialog.post(62);
			
			//IMPORT FAILED, ALL DATA SOURCES ARE RE-CALCULATED
			AppDataManager.recalculateMobileData();
			AppDataManager.recalculateRoamingData();
			AppDataManager.recalculateWifiData();
			AppDataManager.recalculateAppData();
		}
		
		// app updated
		else if (action.equals("com.velnovel.android.mdm.APP_UPDATE")) 
			Analytics.reloadEvents.post(null);
		
		// user changed time or time zone
		else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) 
			Analytics.reloadEvents.post();
		
		// service landing notifications
		else if (action.equals("com.velnovel.android.mdm.SERVICE_NOTIFICATION")) {
			
			// notif_id is checked first, so an intent carrying both extras gets code 79. An intent
			// with neither extra posts nothing. All extras are copied into a new Bundle.
			if (intent.hasExtra("com.velnovel.android.mdm.notif_id")) {
				Bundle extras = new Bundle(intent.getExtras());
				Analytics.showDialogWithArgs.post(79, extras);
			} else if (intent.hasExtra("com.velnovel.android.mdm.UsageAlarm")) {
				Bundle extras = new Bundle(intent.getExtras());
				Analytics.showDialogWithArgs.post(78, extras);
			}
		}
	} 
}
