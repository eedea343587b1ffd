/*
 * ORMLite entity for the reporter_check_in table, where each row is one check-in for a mobile
 * subscriber, with its reason, OS version and delivery status. A new instance starts with its
 * timestamp set to the moment of creation, its status set to Pending and no response time. The
 * referenced MobileSubscriber is stored as a foreign id and is inserted and loaded along with the
 * row. toString builds a comma-joined summary for logging.
 */
package com.velnovel.android.mdm.service.engine.persistentStore.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.util.Logger;
import com.velnovel.android.mdm.common.util.ListJoiner;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.mdm.common.sdk.entities.MobileSubscriber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The entity which contains a MobileSubscriber entity.
 */
@DatabaseTable(tableName = "reporter_check_in")
public class ReporterCheckIn
{
    // private fields
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    // public fields
    @DatabaseField(columnName = "timestamp", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date timestamp = new Date(System.currentTimeMillis());

    /**
     * With no dataType, ORMLite persists an enum by its name, so renaming a CheckInReasonEnum
     * constant would break how existing rows are read.
     */
    @DatabaseField(columnName = "reason", canBeNull = false)
    public CheckInReasonEnum reason;

    /**
     * foreignAutoCreate inserts a MobileSubscriber that has no id yet when the check-in is
     * created, and foreignAutoRefresh loads its fields on read.
     */
    @DatabaseField(columnName = "mobile_subscriber_id", canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    public MobileSubscriber mobileSubscriber;

    @DatabaseField(columnName = "os_version", canBeNull = false)
    public String osVersion;

    /**
     * Also stored by constant name, since no dataType is given.
     */
    @DatabaseField(columnName = "status", canBeNull = false)
    public CheckInStatusEnum status = CheckInStatusEnum.Pending;

    /**
     * This is the only nullable column. It stays null until a response time is assigned.
     */
    @DatabaseField(columnName = "response_timestamp", canBeNull = true, dataType = DataType.DATE_LONG)
    public Date responseTimestamp = null;

    /**
     * ORMLite needs a no-argument constructor to build instances when it reads rows.
     */
    public ReporterCheckIn(){
    }

    @Override
    public String toString()
    {
        List<String> stringListOfMembers = new ArrayList<String>();
        stringListOfMembers.add( Logger.format("mId [%d]", mId) );
        stringListOfMembers.add( Logger.format("mTimestamp [%d]", timestamp == null ? 0 : timestamp.getTime()) );
        stringListOfMembers.add( Logger.format("mReason[%s]", reason == null ? "null" : reason.name()) );
        // A missing subscriber prints as 0 rather than failing on getId.
        stringListOfMembers.add( Logger.format("mMobileSubscriber [%d]", mobileSubscriber == null ? 0: mobileSubscriber.getId() ) );
        stringListOfMembers.add( Logger.format("mOsVersion [%s]", osVersion) );
        stringListOfMembers.add( Logger.format("mStatus [%s]", status == null ? "null" : status.name() ) );
        // A null response time prints as 0, so the log cannot tell it apart from a response
        // stamped at epoch zero.
        stringListOfMembers.add( Logger.format("mResponseTimestamp [%d]",  responseTimestamp != null ? responseTimestamp.getTime() : 0) );

        return ListJoiner.join(stringListOfMembers, ",");
    }
}
