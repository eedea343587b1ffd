/*
 * Records one firing of a usage alert rule as an ORMLite row in the shared_plan_triggered_alert
 * table and as a Parcelable, exposing it through the Alert interface. The rule is a foreign
 * reference that ORMLite saves with the alert if it is new and reloads whenever the alert is read.
 * An alert can be copied from any other Alert, and equality and hashing rest on the database id
 * alone.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import plans.UsageRule;
import plans.Alert;

@DatabaseTable(tableName = "shared_plan_triggered_alert")
public class VelraNexTriggeredAlert implements Parcelable, Alert {
    /**
     * generatedId makes the database assign this id on insert; a value of 0 marks an alert not yet
     * stored.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;
    
    @DatabaseField(foreign = true, columnName = "shared_plan_alert_rule_id", foreignAutoCreate = true, foreignAutoRefresh = true)
    private VelraNexAlertRule mVelraNexAlertRule;
    
    /**
     * DATE_LONG stores the time as epoch milliseconds; the column may not be null, and
     * writeToParcel also calls getTime on it.
     */
    @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG, canBeNull = false)
    private Date mTriggerTimestamp;
    
    @DatabaseField(columnName = "timestamp_offset")
    private int mTimestampOffset;
    
    @DatabaseField(columnName = "description")
    private String mDescription;
    
    @DatabaseField(columnName = "acknowledged")
    private boolean mAcknowledged;
    
    /**
     * ORMLite constructor
     */
    public VelraNexTriggeredAlert() {

    }
    
    /**
     * Copies acknowledgement, text and both time fields from another Alert but takes the rule
     * separately and sets id 0, so creating it stores a new row rather than reusing the source
     * alert's id.
     */
    public VelraNexTriggeredAlert(VelraNexAlertRule mmdmAlertRule, Alert alert) {
    	mId = 0;
    	mVelraNexAlertRule = mmdmAlertRule;
    	mAcknowledged = alert.getAcknowledged();
    	mDescription = alert.getDescription();
    	mTimestampOffset = alert.getTimestampOffset();
    	mTriggerTimestamp = alert.getTriggerTimestamp();
    }
    
    private List<String> getFields() {
    	List<String> fields = new ArrayList<String>();
		fields.add(Logger.format("mId [%d]", mId));
		// The rule and timestamp fall back to 0 when null, so an unset timestamp logs as [0], the
		// same as the epoch.
		fields.add(Logger.format("mVelraNexAlertRule [%d]", (null == mVelraNexAlertRule)? 0 : mVelraNexAlertRule.getId()));
		fields.add(Logger.format("mTriggerTimestamp [%d]", (null == mTriggerTimestamp)? 0L : mTriggerTimestamp.getTime()));
		fields.add(Logger.format("mTimestampOffset [%d]", mTimestampOffset));
		fields.add(Logger.format("mDescription [%s]", mDescription));
		fields.add(Logger.format("mAcknowledged [%s]", String.valueOf(mAcknowledged)));
		return fields;
    }
    
	@Override
    public String toString() {
		return StringUtils.join(getFields(), ",");
    }
    
    
    // Parcelable Implementation

	@Override
	public int describeContents() {
		return 0;
	}

    private void readFromParcel(Parcel in) {
    	mId = in.readInt();
    	mVelraNexAlertRule = in.readParcelable(AlertRule.class.getClassLoader());
    	// The timestamp travels as a long of epoch milliseconds and is rebuilt as a new Date, so
    	// the copy never shares a Date with the sender.
    	mTriggerTimestamp = new Date(in.readLong());
    	mTimestampOffset = in.readInt();
    	mDescription = in.readString();
    	mAcknowledged = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	// Fields must be written in the same order readFromParcel reads them: id, rule, timestamp,
    	// offset, description, acknowledged byte.
    	out.writeInt(mId);
    	out.writeParcelable(mVelraNexAlertRule, flags);
    	out.writeLong(mTriggerTimestamp.getTime());
    	out.writeInt(mTimestampOffset);
    	out.writeString(mDescription);
    	out.writeByte((byte) (mAcknowledged? 1 : 0));
    }

    public static final Parcelable.Creator<VelraNexTriggeredAlert> CREATOR =
            new Parcelable.Creator<VelraNexTriggeredAlert>()
            {
                    @Override
                    public VelraNexTriggeredAlert createFromParcel(Parcel in)
                    {
                            return new VelraNexTriggeredAlert(in);
                    }
                    @Override
                    public VelraNexTriggeredAlert[] newArray(int size)
                    {
                            return new VelraNexTriggeredAlert[size];
                    }
            };

    public VelraNexTriggeredAlert(Parcel in)
    {
            readFromParcel(in);
    } 
    
    
    // Get / Set Methods


	@Override
	public boolean getAcknowledged() {
		return mAcknowledged;
	}


	@Override
	public UsageRule getAlertRule() {
		return mVelraNexAlertRule;
	}


	@Override
	public String getDescription() {
		return mDescription;
	}


	@Override
	public int getId() {
		return mId;
	}


	@Override
	public int getTimestampOffset() {
		return mTimestampOffset;
	}


	@Override
	public Date getTriggerTimestamp() {
		return mTriggerTimestamp;
	}


	@Override
	public void setAcknowledged(boolean acknowledged) {
		mAcknowledged = acknowledged;
	}

	
	/**
	 * Only a VelraNexAlertRule is accepted; any other UsageRule throws ClassCastException.
	 */
	@Override
	public void setAlertRule(UsageRule alertRule) {
		mVelraNexAlertRule = (VelraNexAlertRule) alertRule;
	}

	
	@Override
	public void setDescription(String description) {
		mDescription = description;
	}


	public void setId(int id) {
		mId = id;
	}


	@Override
	public void setTimestampOffset(int timeStampOffset) {
		mTimestampOffset = timeStampOffset;
	}


	@Override
	public void setTriggerTimestamp(Date triggerTimestamp) {
		mTriggerTimestamp = triggerTimestamp;
	}
	
	
	/**
	 * Hash and equality use only mId, so two unsaved alerts, both with id 0, count as equal
	 * whatever their text or time; setId changes the hash.
	 */
	@Override
	public int hashCode() {
		return mId;
	}
	
	
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		
		if ((null != object) && (object instanceof VelraNexTriggeredAlert)) {
			VelraNexTriggeredAlert triggeredAlert = ((VelraNexTriggeredAlert) object);
			if (mId == triggeredAlert.getId()) {
				result = true;
			}
		}		
		return result;
	}
}
