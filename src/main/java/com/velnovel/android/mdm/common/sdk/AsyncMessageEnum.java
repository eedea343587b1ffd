package com.velnovel.android.mdm.common.sdk;

/**
 * The types of asynchronous messages, convertible to and from message codes.
 */
public enum AsyncMessageEnum
{
	/**
	 * Message codes follow declaration order, so inserting or reordering values shifts every later
	 * code. Here FetchedAllTriggeredAlerts is 1 and RecommendedPlansResponse is 28.
	 */
	FetchedAllTriggeredAlerts,

	FetchedAllTriggeredAlertsForPlan,

	FetchedRawUsage,

	FetchedUsage,

	FetchedUsageInRegion,

	FetchedTotalUsage,

	FetchedEarliestUsageDate,

	FetchedActiveSubscriber,

	CheckedDatabaseConnection,

	ExportedDatabase,

	ImportedDatabase,

	EngineStateChanged,

	DatabaseAvailable,

	DatabaseMigrationProgress,

	AlertsTriggered,

	UsageUpdated,

	ConfigurationChanged,

	VelraNexResponse,

	VelraNexGroupDetailsUpdated,

	VelraNexUsageUpdated,

	FetchedDatabaseExtract,

	FetchedDebugPackage,

	LocationSettingsChanged,

	FetchedLeanplumRetentionCheckIns,

	AppOpsModeChanged,

	AutomationHelper,

	PlanMatcherResponse,

	RecommendedPlansResponse;

	/**
	 * An {@link AsyncMessageEnum} value can be converted to a message
	 * code via this method. The code is simply the value's ordinal + 1.
	 * 
	 * @return An integer representing an {@link AsyncMessageEnum} value. That
	 *         value must be non-zero.
	 */
	public final int toMessageCode()
	{
		// The +1 keeps 0 unused, so no value ever maps to code 0.
		return this.ordinal() + 1;
	}

	/**
	 * A message code can be converted to an {@link AsyncMessageEnum}
	 * value via this method.
	 * 
	 * @param code
	 *            integer representing an {@link AsyncMessageEnum} value.
	 *            Non-zero code corresponds to ordinal + 1.
	 * @return {@link AsyncMessageEnum} value that corresponds to a given
	 *         message code. Conversion failure will return null.
	 */
	public static AsyncMessageEnum fromMessageCode(final int code)
	{
		// Codes outside 1 to _values.length, including 0 and negatives, give null. For example, 28
		// gives RecommendedPlansResponse and 29 gives null.
		return (code > 0 && code <= (_values.length)) ? _values[code - 1] : null;
	}
	
	/**
	 * As an optimization internal values array is used so that {@link Enum#values()}
	 * base implementation, which uses clone, is not used. 
	 */
	private static final AsyncMessageEnum _values[] = AsyncMessageEnum.values();
}
