/*
 * Holds one usage amount for a device under a plan configuration, taken at a timestamp with an int
 * of flags. ORMLite stores it in the shared_plan_usage table, and it moves between components as a
 * Parcelable. The plan configuration and device are required foreign rows that ORMLite creates
 * with the usage if new and reloads on each read. toString and writeToParcel both read the
 * timestamp, so it must be set before either is called.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "shared_plan_usage")
public class VelraNexUsage implements Parcelable, Serializable {
	/**
	 * Assigned by the database on insert; 0 until the row is stored.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int mId;

	/**
	 * canBeNull=false means a usage row cannot be saved without a plan configuration, and likewise
	 * below for the device.
	 */
	@DatabaseField(foreign = true, columnName = "shared_plan_plan_config_id", canBeNull = false, foreignAutoCreate = true, foreignAutoRefresh = true)
	private VelraNexPlanConfig mVelraNexPlanConfig;

	@DatabaseField(foreign = true, columnName = "shared_plan_device_id", canBeNull = false, foreignAutoCreate = true, foreignAutoRefresh = true)
	private VelraNexDevice mVelraNexDevice;

	@DatabaseField(columnName = "usage")
	private long mUsage;

	/**
	 * Stored as epoch milliseconds in a non-null column.
	 */
	@DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG, canBeNull = false)
	private Date mTimestamp;

	@DatabaseField(columnName = "flags")
	private int mFlags;

	public VelraNexUsage() {
	}
	
    private List<String> getFields() {
    	List<String> fields = new ArrayList<String>();
		fields.add(Logger.format("mId [%d]", mId));
		// Foreign rows are logged by id with 0 when absent, so a usage without a device logs
		// mVelraNexDevice [0].
		fields.add(Logger.format("mVelraNexPlanConfig [%d]", (null == mVelraNexPlanConfig? 0 : mVelraNexPlanConfig.getId())));
		fields.add(Logger.format("mVelraNexDevice [%d]", (null == mVelraNexDevice)? 0 : mVelraNexDevice.getId()));
		fields.add(Logger.format("mUsage [%d]", mUsage));
		fields.add(Logger.format("mTimestamp [%d]", mTimestamp.getTime()));
		fields.add(Logger.format("mFlags [%d]", mFlags));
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
    	mVelraNexPlanConfig = in.readParcelable(VelraNexPlanConfig.class.getClassLoader());
    	mVelraNexDevice = in.readParcelable(VelraNexDevice.class.getClassLoader());
    	mUsage = in.readLong();
    	// The timestamp returns as a fresh Date from its epoch milliseconds; the read order here
    	// must match the write order below field for field.
    	mTimestamp = new Date(in.readLong());
    	mFlags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	out.writeInt(mId);
    	// Both foreign objects are written whole as Parcelables, not as their ids, so the receiver
    	// gets full copies of the plan configuration and device.
    	out.writeParcelable(mVelraNexPlanConfig, flags);
    	out.writeParcelable(mVelraNexDevice, flags);
    	out.writeLong(mUsage);
    	out.writeLong(mTimestamp.getTime());
    	out.writeInt(mFlags);
    }

    public static final Parcelable.Creator<VelraNexUsage> CREATOR =
            new Parcelable.Creator<VelraNexUsage>()
            {
                    @Override
                    public VelraNexUsage createFromParcel(Parcel in)
                    {
                            return new VelraNexUsage(in);
                    }
                    @Override
                    public VelraNexUsage[] newArray(int size)
                    {
                            return new VelraNexUsage[size];
                    }
            };

    public VelraNexUsage(Parcel in)
    {
            readFromParcel(in);
    } 
    
    
    // Get / Set Methods
	public int getFlags() {
		return mFlags;
	}

	public int getId() {
		return mId;
	}

	public VelraNexDevice getVelraNexDevice() {
		return mVelraNexDevice;
	}

	public VelraNexPlanConfig getVelraNexPlanConfig() {
		return mVelraNexPlanConfig;
	}

	public Date getTimestamp() {
		return mTimestamp;
	}

	public long getUsage() {
		return mUsage;
	}

	public void setFlags(int flags) {
		mFlags = flags;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setVelraNexDevice(VelraNexDevice velraNexDevice) {
		mVelraNexDevice = velraNexDevice;
	}
	
	public void setVelraNexPlanConfig(VelraNexPlanConfig velraNexPlanConfig) {
		mVelraNexPlanConfig = velraNexPlanConfig;
	}

	public void setTimestamp(Date timestamp) {
		mTimestamp = timestamp;
	}

	public void setUsage(long usage) {
		mUsage = usage;
	}

}
