package app.context2;

import android.app.AppOpsManager;
import android.content.Context;

import app.hibernation.Logger;

import com.velnovel.android.mdm.service.entities.AppPermission;
import com.velnovel.android.mdm.service.entities.AppPermissionStates;
import com.velnovel.android.mdm.service.utils.AppPermissionUtils;

/**
 * Listener that re-reads the usage access and READ_PHONE_STATE permission states when an app operation changes,
 * stores whether the data usage pop-up summary is shown and posts the new states to the engine.
 */
public final class AppOpsChangeListener implements AppOpsManager.OnOpChangedListener {
	public final ServiceLocator engine;

	public AppOpsChangeListener(ServiceLocator serviceLocator) {
		engine = serviceLocator;
	}

	@Override
	public void onOpChanged(String op, String packageName) {
		// op and packageName are only logged; they do not narrow what is re-read.
		Logger.d("Engine", "onOpChanged. op: " + op + ". packageName: " + packageName);
		Context context = engine.getContext();
		AppPermissionStates permissionStates = new AppPermissionStates();
		// Only usage access and READ_PHONE_STATE are re-read, whichever op or package triggered
		// the callback.
		permissionStates.setPermissionState(AppPermission.UsageAccess, AppPermissionUtils.getPermissionState(context, AppPermission.UsageAccess));
		permissionStates.setPermissionState(AppPermission.ReadPhoneState, AppPermissionUtils.getPermissionState(context, AppPermission.ReadPhoneState));
		Logger.format("<--> fireAppPermissionStatesChanged(%s)", permissionStates.getPermissionState(AppPermission.UsageAccess).name());
		Logger.e("Engine", permissionStates.getPermissionState(AppPermission.ReadPhoneState).name());

		// "1" only when usage access is Granted; any other state stores "0".
		String showDataUsagePopupSummaryValue = permissionStates.getPermissionState(AppPermission.UsageAccess).equals(AppPermissionStates.PermissionState.Granted) ? "1" : "0";

		// This store entry controls whether the data usage pop-up summary is shown.
		engine.persistentStoreManager.updatePersistentContext("show_data_usage_popup_summary", showDataUsagePopupSummaryValue);

		// Post an engine message with the new permission states
		engine.notificationManager.sendEngineMessage(2007, permissionStates);
	}
}
