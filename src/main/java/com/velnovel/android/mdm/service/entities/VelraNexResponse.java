/*
 * Holds the outcome of one server request: the guid and request type it answers, the server's
 * response code, a success flag, a usage count, and the group, user, device and triggered alerts
 * returned with it. It moves between components as a Parcelable. writeToParcel and readFromParcel
 * must use the same field order. toString builds a compact log line in which nested objects shrink
 * to their ids and the alert list to its size.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import java.util.ArrayList;
import java.util.List;

public class VelraNexResponse implements Parcelable {

    private String mGuid;
    private VelraNexRequestTypeEnum mRequestType;
    private ServerResponseCodeEnum mServerResponseCode;
    private boolean mWasSuccessful;
    private long mUsage;
    
    private VelraNexGroup mVelraNexGroup;
    private VelraNexUser mVelraNexUser;
    private VelraNexDevice mVelraNexDevice;
    private List<VelraNexTriggeredAlert> mTriggeredAlerts;
        
    // Default Constructor
    public VelraNexResponse() {}    
    /**
     * Request type has no setter, so it is fixed here or by unparcelling; the default constructor
     * leaves it null.
     */
    public VelraNexResponse(String guid, VelraNexRequestTypeEnum requestTypeEnum) {
        mGuid = guid;
        mRequestType = requestTypeEnum;
    }
    
    /**
     * Nested objects are logged by id and the alert list by size, with 0 for null. A response with
     * no device and three alerts shows mVelraNexDevice [0] and mTriggeredAlerts [3], and an object
     * whose id is 0 looks the same as a missing one.
     */
    private List<String> getFields() {
    	List<String> fields = new ArrayList<String>();
		fields.add(Logger.format("mGuid [%s]", mGuid));
		fields.add(Logger.format("mRequestType [%s]", (null == mRequestType)? null : mRequestType.name()));
		fields.add(Logger.format("mServerResponseCOde [%s]", (null == mServerResponseCode)? null : mServerResponseCode.name()));
		fields.add(Logger.format("mWasSuccessful [%s]", String.valueOf(mWasSuccessful)));
		fields.add(Logger.format("Usage [%d]", mUsage));
		fields.add(Logger.format("mVelraNexGroup [%d]", (null == mVelraNexGroup)? 0 : mVelraNexGroup.getId()));
		fields.add(Logger.format("mVelraNexUser [%d]", (null == mVelraNexUser)? 0 : mVelraNexUser.getId()));
		fields.add(Logger.format("mVelraNexDevice [%d]", (null == mVelraNexDevice)? 0 : mVelraNexDevice.getId()));
		fields.add(Logger.format("mTriggeredAlerts [%d]", (null == mTriggeredAlerts)? 0 : mTriggeredAlerts.size()));
		return fields;
    }

	@Override
    public String toString() {
		return StringUtils.join(getFields(), ",");
    }
    
    
    // Parcelable Implementation
	@Override
	public int describeContents() { return 0; }

    private void readFromParcel(Parcel in) {
    	// readList adds into the list it is given instead of creating one, so a fresh list must
    	// exist first; any list held before is replaced.
    	mTriggeredAlerts = new ArrayList<VelraNexTriggeredAlert>();
    	mGuid = in.readString();
    	// Enum values are read back as Parcelables, giving null where null was written, in exactly
    	// the order writeToParcel used; reordering either side shifts every later field.
    	mRequestType = in.readParcelable(VelraNexRequestTypeEnum.class.getClassLoader());
    	mServerResponseCode = in.readParcelable(ServerResponseCodeEnum.class.getClassLoader());
    	// The flag comes back true only for a byte of 1, matching the 1 or 0 written below.
    	mWasSuccessful = in.readByte() == 1;
    	mUsage = in.readLong();
		mVelraNexGroup = in.readParcelable(VelraNexGroup.class.getClassLoader());
		mVelraNexUser =  in.readParcelable(VelraNexUser.class.getClassLoader());
		mVelraNexDevice = in.readParcelable(VelraNexDevice.class.getClassLoader());
	    in.readList(mTriggeredAlerts, VelraNexTriggeredAlert.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(mGuid);
    	out.writeParcelable(mRequestType, 0);
    	out.writeParcelable(mServerResponseCode, 0);
    	out.writeByte((byte) (mWasSuccessful? 1 : 0));
    	out.writeLong(mUsage);
    	out.writeParcelable(mVelraNexGroup, 0);
    	out.writeParcelable(mVelraNexUser, 0);
    	out.writeParcelable(mVelraNexDevice, 0);
    	out.writeList(mTriggeredAlerts);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild responses from a parcel and to size
     * arrays of them.
     */
    public static final Parcelable.Creator<VelraNexResponse> CREATOR =
            new Parcelable.Creator<VelraNexResponse>()
            {
                    @Override
                    public VelraNexResponse createFromParcel(Parcel in)
                    {
                            return new VelraNexResponse(in);
                    }
                    @Override
                    public VelraNexResponse[] newArray(int size)
                    {
                            return new VelraNexResponse[size];
                    }
            };

    public VelraNexResponse(Parcel in)
    {
            readFromParcel(in);
    } 
    
    
    // Get / Set Methods    
    public String getGuid() {
    	return mGuid;
    }
    
	public VelraNexRequestTypeEnum getRequestType() {
		return mRequestType;
	}

	public ServerResponseCodeEnum getServerResponseCode() {
		return mServerResponseCode;
	}
    
	public VelraNexDevice getVelraNexDevice() {
		return mVelraNexDevice;
	}

	public VelraNexGroup getVelraNexGroup() {
		return mVelraNexGroup;
	}

	public VelraNexUser getVelraNexUser() {
		return mVelraNexUser;
	}
	
	/**
	 * Returns the list itself, not a copy, so changes made by the caller show up in this response.
	 */
	public List<VelraNexTriggeredAlert> getTriggeredAlerts() {
		return mTriggeredAlerts;
	}

	public long getUsage() {
		return mUsage;
	}

	public boolean getWasSuccessful() {
		return mWasSuccessful;
	}

	
    public void setGuid(String guid) {
    	mGuid = guid;
    }
    
	public void setServerResponseCode(ServerResponseCodeEnum serverResponseCode) {
		mServerResponseCode = serverResponseCode;
	}
	
	public void setVelraNexDevice(VelraNexDevice velraNexDevice) {
		mVelraNexDevice = velraNexDevice;
	}

	public void setVelraNexGroup(VelraNexGroup velraNexGroup) {
		mVelraNexGroup = velraNexGroup;
	}
	
	public void setVelraNexUser(VelraNexUser velraNexUser) {
		mVelraNexUser = velraNexUser;
	}

	/**
	 * Stores the given reference, so the caller's later changes to that list reach this response;
	 * null is allowed and logs as size 0.
	 */
	public void setTriggeredAlerts(List<VelraNexTriggeredAlert> triggeredAlerts) {
		mTriggeredAlerts = triggeredAlerts;
	}
	
	public void setUsage(long usage) {
		mUsage = usage;
	}
	
	public void setWasSuccessful(boolean wasSuccessful) {
		mWasSuccessful = wasSuccessful;
	}
}
