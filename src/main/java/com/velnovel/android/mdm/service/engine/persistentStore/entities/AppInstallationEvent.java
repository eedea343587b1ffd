/*
 * ORMLite entity for the app_installation_event table, where each row records one installation
 * event for an app version under a plan configuration, with a time and an event type. The plan
 * configuration and app version are stored as foreign ids and loaded with the row. toString builds
 * a one-line summary for logging.
 */
package com.velnovel.android.mdm.service.engine.persistentStore.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.util.Logger;
import com.velnovel.android.mdm.common.util.ListJoiner;
import com.velnovel.android.mdm.common.sdk.entities.AppVersion;
import com.velnovel.android.mdm.common.sdk.entities.PlanConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "app_installation_event")
public class AppInstallationEvent
{
    // private fields
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    // public fields
    @DatabaseField(columnName = "plan_config_id", canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
	public PlanConfig planConfig;

    /**
     * foreignAutoCreate makes ORMLite insert an AppVersion that has no id yet when this event is
     * created, and foreignAutoRefresh fills in its fields whenever an event is read.
     */
    @DatabaseField(columnName = "app_version_id", canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    public AppVersion appVersion;

    /**
     * DATE_LONG stores the date as epoch milliseconds in a numeric column.
     */
    @DatabaseField(columnName = "timestamp", canBeNull = false, dataType = DataType.DATE_LONG)
	public Date timestamp;

    /**
     * ENUM_INTEGER stores the constant's ordinal, so reordering AppInstallationEventTypeEnum would
     * change the meaning of rows already saved, for example a stored 2 would no longer read back
     * as Install.
     */
    @DatabaseField(columnName = "event_type", canBeNull = false, dataType = DataType.ENUM_INTEGER)
    public AppInstallationEventTypeEnum eventType;

    @Override
    public String toString( )
    {
        List<String> stringListOfMembers = new ArrayList<String>( );
        stringListOfMembers.add( Logger.format( "mId [%d]", mId ) );
        // A missing plan config prints as 0, so in the log it cannot be told apart from an entity
        // whose id is 0. The same holds for the app version and timestamp below.
        stringListOfMembers.add( Logger.format( "mPlanConfig [%d]", planConfig == null ? 0 : planConfig.getId() ) );
        stringListOfMembers.add( Logger.format( "mAppVersion [%d]", appVersion == null ? 0 : appVersion.getId() ) );
        stringListOfMembers.add( Logger.format( "mTimestamp [%d]", timestamp == null ? 0 : timestamp.getTime() ) );
        stringListOfMembers.add( Logger.format( "mEventType[%s]", eventType == null ? "null" : eventType.name() ) );

        // The entries are joined with commas in a fixed order: id, plan config, app version,
        // timestamp, event type.
        return ListJoiner.join( stringListOfMembers, "," );
    }
}
