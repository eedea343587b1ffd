package com.velnovel.android.mdm.common.sdk;

import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

/**
 * The {@link Intent Intent} actions known to the application.
 */
public enum IntentTypeEnum
{
	Unknown(""),

	BootCompleted(Intent.ACTION_BOOT_COMPLETED),

	SystemTimeChanged(Intent.ACTION_TIME_CHANGED),

	SystemDateChanged(Intent.ACTION_DATE_CHANGED),

	SystemTimeZoneChanged(Intent.ACTION_TIMEZONE_CHANGED),

	SystemLocaleChanged(Intent.ACTION_LOCALE_CHANGED),

	ScreenOn(Intent.ACTION_SCREEN_ON),

	ScreenOff(Intent.ACTION_SCREEN_OFF),

	PackageAdded(Intent.ACTION_PACKAGE_ADDED),

	PackageRemoved(Intent.ACTION_PACKAGE_REMOVED),

	PackageReplaced(Intent.ACTION_PACKAGE_REPLACED),

	EngineStarted("com.velnovel.android.mdm.START_SERVICE"),

	AppUpdated("com.velnovel.android.mdm.APP_UPDATE"),

	AppForceUpdated("com.velnovel.android.mdm.APP_FORCE_UPDATE"),

	AlertReceived("com.velnovel.android.mdm.SERVICE_NOTIFICATION"),

	ConnectivityChanged(ConnectivityManager.CONNECTIVITY_ACTION),

	ConnectivityChangeHandled("com.velnovel.android.mdm.AFTER_CONNECTIVITY_CHANGE_HANDLED"),

	SimStateChanged("android.intent.action.SIM_STATE_CHANGED"),

	RatStateChanged("android.intent.action.ANY_DATA_STATE"),

	InstallReferrer("com.android.vending.INSTALL_REFERRER"),

	HourRollover("com.velnovel.android.mdm.HOUR_ROLLOVER"),

	TetherStateChanged("android.net.conn.TETHER_STATE_CHANGED"),

	DebugCommands("com.velnovel.android.mdm.DEBUG_COMMANDS"),

	LocationProviderChanged(LocationManager.PROVIDERS_CHANGED_ACTION),

	WidgetConfigChanged("com.velnovel.android.mdm.WIDGET_CONFIG_CHANGED"),

	WidgetConfigRemoved("com.velnovel.android.mdm.WIDGET_REMOVED");

	private final String mAction;

	/**
	 * Constructs a new action type with the provided action.
	 * 
	 * @param action
	 *            string representing the action code.
	 */
	private IntentTypeEnum(final String action)
	{
		mAction = action;
	}

	/**
	 * fromAction matches against this string, so two values with the same action would leave the
	 * later one unreachable through fromAction.
	 */
	public final String getAction()
	{
		return mAction;
	}

	/**
	 * The input action will convert to a {@link IntentTypeEnum} value by
	 * matching the action with the provided string.
	 * 
	 * @param action
	 *            operational string representing an action.
	 * @return the {@link IntentTypeEnum} that corresponds to the action.
	 *         Conversion failure will return an unknown value.
	 */
	public static IntentTypeEnum fromAction(final String action)
	{
		// A non-matching action yields Unknown rather than null, so callers need no null check on
		// the result.
		final IntentTypeEnum LOCAL_DEFAULT_VALUE = IntentTypeEnum.Unknown;

		// This is a linear scan in declaration order, so the first match wins. Each values() call
		// also builds a fresh array.
		for (IntentTypeEnum ite : values())
		{
			// Calling equals on the argument means a null action throws NullPointerException
			// instead of returning Unknown.
			if (action.equals(ite.getAction()))
			{
				return ite;
			}
		}

		return LOCAL_DEFAULT_VALUE;
	}

	@SuppressWarnings("unused")
	private static final String TAG = "IntentTypeEnum";
}
