/*
 * Records one firing of an alert rule, both as a row in the ORMLite table triggered_alert and as a
 * Parcelable passed between components. The row links to its AlertRule through alert_rule_id,
 * which ORMLite creates and refreshes along with the alert, and stores the trigger time as epoch
 * milliseconds. Identity rests on the generated id alone: equals and hashCode use only mId, so
 * distinct alerts not yet saved, still holding id 0, compare equal. toString joins the debug field
 * list for logging.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import app.hibernation.Logger;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import plans.UsageRule;
import plans.Alert;

@DatabaseTable ( tableName = "triggered_alert" )
public class TriggeredAlert implements Parcelable, Alert {

	@DatabaseField ( columnName = "id", generatedId = true )
	private int 				mId;
	@DatabaseField ( columnName = "alert_rule_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private AlertRule 			mAlertRule;
	// Stored as a long of epoch milliseconds and may not be null in the table; writeToParcel also
	// calls getTime on it, so it must be set before parcelling.
	@DatabaseField ( canBeNull = false, columnName = "timestamp", dataType = DataType.DATE_LONG )
	private Date 				mTriggerTimestamp;
	@DatabaseField ( columnName = "timestamp_offset" )
	private int 				mTimestampOffset;
	@DatabaseField ( columnName = "description")
	private String 				mDescription;
	@DatabaseField ( columnName = "acknowledged")
	private boolean				mAcknowledged;
	
	public TriggeredAlert() { }
	
	// Debug
	private List<String> getFields() {
		// Null references are logged as -1 for the rule id and 0 for the time rather than failing.
		List<String> lFields = new ArrayList<String>();
		lFields.add(Logger.format("mId [%d]", mId));
		lFields.add(Logger.format("mAlertRule [%d]", mAlertRule == null ? -1 : mAlertRule.getId()));
		lFields.add(Logger.format("mTriggerTimestamp [%d]", mTriggerTimestamp == null ? 0 : mTriggerTimestamp.getTime()));
		lFields.add(Logger.format("mTimestampOffset [%d]", mTimestampOffset));
		lFields.add(Logger.format("mDescription [%s]", mDescription));
		lFields.add(Logger.format("mAcknowledged [%s]", String.valueOf(mAcknowledged)));
		
		return lFields;
	}
	
	// Mirrors writeToParcel field for field; the timestamp is always rebuilt as a new Date, and
	// the acknowledged flag is true only for a stored byte of exactly 1.
	private void readFromParcel(Parcel in) {				
		setId(in.readInt());
		setAlertRule((AlertRule) in.readParcelable(AlertRule.class.getClassLoader()));
		setTriggerTimestamp(new Date(in.readLong()));
		setTimestampOffset(in.readInt());		
		setDescription(in.readString());
		setAcknowledged(in.readByte() == 1);
	}
	
	@Override
	public boolean equals(Object object) {
		// Any TriggeredAlert with the same id matches, whatever its rule, time, description or
		// acknowledged state.
		if (object == null || !(object instanceof TriggeredAlert))
			return false;
		
		return ((Alert) object).getId() == mId;
	}

	public static final Parcelable.Creator<TriggeredAlert> CREATOR = new Parcelable.Creator<TriggeredAlert>() {
		@Override
		public TriggeredAlert createFromParcel(Parcel in) {
			return new TriggeredAlert(in);
		}

		@Override
		public TriggeredAlert[] newArray(final int size) {
			return new TriggeredAlert[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {		
		out.writeInt(mId);
		out.writeParcelable(mAlertRule, flags);
		out.writeLong(mTriggerTimestamp.getTime());
		out.writeInt(this.mTimestampOffset);
		out.writeString(mDescription);
		out.writeByte((byte) (mAcknowledged ? 1 : 0));
	}
	    
	public TriggeredAlert(final Parcel in) {
		readFromParcel(in);
	}

	@Override
	public boolean getAcknowledged() {
		return this.mAcknowledged;
	}
	
	@Override
	public UsageRule getAlertRule() {
		return this.mAlertRule;
	}
	
	@Override
	public String getDescription() {
		return this.mDescription;
	}
	
	@Override
	public int getId() {
		return this.mId;
	}
	
	@Override
	public int getTimestampOffset() {
		return this.mTimestampOffset;
	}
	
	@Override
	public Date getTriggerTimestamp() {
		return this.mTriggerTimestamp;
	}
	
	@Override
	public int hashCode() {
		return mId;
	}
	
	@Override
	public void setAcknowledged(boolean acknowledged) {
		this.mAcknowledged = acknowledged;
	}
	
	@Override
	public void setAlertRule(final UsageRule alertRule) {
		// The argument must actually be an AlertRule, since the field and its foreign column hold
		// that type; any other UsageRule throws ClassCastException.
		this.mAlertRule = (AlertRule) alertRule;
	}
	
	@Override
	public void setDescription(String description) {
		this.mDescription = description;
	}
	
	public void setId(int id) {
		this.mId = id;
	}
	
	@Override
	public void setTimestampOffset(int timestampOffset) {
		this.mTimestampOffset = timestampOffset;
	}
	
	@Override
	public void setTriggerTimestamp(Date triggerTimestamp) {
		this.mTriggerTimestamp = triggerTimestamp;
	}
	
	@Override
	public String toString() {
		return StringUtils.join(getFields(), ",");
	}
}
