/*
 * Stores a device on a shared plan as an ORMLite row tied to its user, and makes it both
 * Parcelable and Serializable. Two shorter identifiers are cut from the one server device id: a
 * device id from its start and a SIM id from its end. A display label is built from the user and
 * device names, with iOS model names cut back to the bare model when matching them against the
 * user name. Equality and hashing use only the database id.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.hibernation.Logger;

import util.StringUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "shared_plan_device")
public class VelraNexDevice implements Parcelable, Serializable {

    /////////////////////////////////////////////////////////////////////////
    // Fields
    /////////////////////////////////////////////////////////////////////////
    private static final int SIM_ID_LENGTH = 40;
    /**
     * Maximum lengths of the identifiers cut from mServerDeviceId. The device id is its first 32
     * characters and the SIM id its last 40.
     */
    private static final int DEVICE_ID_LENGTH = 32;

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * Non-null foreign link to the owning user. getDeviceFullName dereferences it, so the user
     * must be set before that call.
     */
    @DatabaseField(columnName = "shared_plan_user_id", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private VelraNexUser mVelraNexUser;

    @DatabaseField(columnName = "display_name", canBeNull = false)
    private String mDisplayName;

    /**
     * Stored as epoch milliseconds. A null timestamp travels through a parcel as 0.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "last_update")
    private Date mLastUpdateTimestamp;

    @DatabaseField(columnName = "server_device_id", canBeNull = false)
    private String mServerDeviceId;

    @DatabaseField(columnName = "is_registered", canBeNull = false)
    private boolean mIsRegistered;

    @DatabaseField(columnName = "is_admin", canBeNull = false)
    private boolean mIsAdmin;

    @DatabaseField(columnName = "quota", canBeNull = false)
    private long mQuota;

    /////////////////////////////////////////////////////////////////////////
    // Constructor(s)
    /////////////////////////////////////////////////////////////////////////
    public VelraNexDevice() {

    }

    public VelraNexDevice(Parcel in) {
        readFromParcel(in);
    }

    /////////////////////////////////////////////////////////////////////////
    // Methods
    /////////////////////////////////////////////////////////////////////////

    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mId [%d]", mId));
        fields.add(Logger.format("mVelraNexUser [%d]", (mVelraNexUser == null ? 0 : mVelraNexUser.getId())));
        fields.add(Logger.format("mDisplayName [%s]", mDisplayName));
        fields.add(Logger.format("mLastUpdateTimestamp [%d]", mLastUpdateTimestamp == null ? 0 : mLastUpdateTimestamp
                .getTime()));
        fields.add(Logger.format("mServerDeviceId [%s]", mServerDeviceId));
        fields.add(Logger.format("mIsRegistered [%s]", mIsRegistered ? "Yes" : "No"));
        fields.add(Logger.format("mIsAdmin [%s]", mIsAdmin ? "Yes" : "No"));
        fields.add(Logger.format("mQuota [%d]", mQuota));

        return fields;
    }

    /**
     * A timestamp of 0 becomes null, so a Date at epoch 0 reads back as null. The read order must
     * match writeToParcel.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mVelraNexUser = in.readParcelable(VelraNexUser.class.getClassLoader());
        mDisplayName = in.readString();
        long timestamp = in.readLong();
        mLastUpdateTimestamp = timestamp == 0 ? null : new Date(timestamp);
        mServerDeviceId = in.readString();
        mIsRegistered = in.readByte() == (byte) 0x01;
        mIsAdmin = in.readByte() == (byte) 0x01;
        mQuota = in.readLong();
    }

    /**
     * Cuts a name that starts with an iOS model down to that model, for example "iPhone 8" to
     * "iPhone". Only the first matching prefix applies, and null or empty names come back
     * unchanged.
     */
    private String truncateIosDeviceNameIfRequired(String deviceName) {
        if (!TextUtils.isEmpty(deviceName)) {
            for (String model : new String[] { "iPhone", "iPad", "iPod" }) {
                if (deviceName.startsWith(model)) {
                    deviceName = model;
                    break;
                }
            }
        }
        return deviceName;
    }

    /**
     * Compares one shared plan device to another
     * 
     * @param object
     *            the other shared plan device to be compared with
     * @return true if the object is a shared plan device, and the ids are the same; otherwise false
     */
    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (object != null && object instanceof VelraNexDevice) {
            VelraNexDevice device = (VelraNexDevice) object;

            // Two unsaved devices both have id 0 and therefore compare equal.
            isEqual = mId == (device.getId());
        }

        return isEqual;
    }

    /**
     * Returns the device name alone when it equals the user name, ignoring case, or when the user
     * name equals its iOS-truncated form. Otherwise it joins the two names. For example, user
     * "Home" with device "Tablet" gives "Home - Tablet", while user "iPhone" with device "iPhone
     * 8" gives "iPhone 8".
     */
    public String getDeviceFullName() {
        String userName = getVelraNexUser().getDisplayName();
        String deviceName = getDisplayName();
        String iosDeviceName = truncateIosDeviceNameIfRequired(deviceName);

        String fullName = deviceName;

        if (!(userName == null ? deviceName == null : userName.equalsIgnoreCase(deviceName))) {
            boolean isIosDeviceName = (userName == null ? iosDeviceName == null : userName.equalsIgnoreCase(iosDeviceName));
            
            if(isIosDeviceName)
                fullName = deviceName;
            else
                fullName = userName + " - " + deviceName;
        }

        return fullName;
    }

    /**
     * Keeps the first 32 characters. For example, a 50-character server id yields characters 0 to
     * 31, and shorter ids or null pass through unchanged.
     */
    public String getDeviceId() {
        String value = null;

        if (mServerDeviceId == null) {
            value = null;
        } else if (mServerDeviceId.length() > DEVICE_ID_LENGTH) {
            value = mServerDeviceId.substring(0, DEVICE_ID_LENGTH);
        } else {
            value = mServerDeviceId;
        }

        return value;
    }

    /**
     * Keeps the last 40 characters. For example, a 50-character server id yields characters 10 to
     * 49, which overlap the device id, and shorter ids or null pass through unchanged.
     */
    public String getSimId() {

        String value = null;

        if (mServerDeviceId == null) {
            value = null;
        } else if (mServerDeviceId.length() > SIM_ID_LENGTH) {
            value = mServerDeviceId.substring(mServerDeviceId.length() - SIM_ID_LENGTH);
        } else {
            value = mServerDeviceId;
        }

        return value;

    }

    /**
     * Flatten this object in to a Parcel.
     * 
     * @param dest
     *            The Parcel in which the object should be written.
     * @param flags
     *            Additional flags about how the object should be written. May be 0 or
     *            {@link android.os.Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel. Booleans are written as single bytes of
        // 1 or 0.
        dest.writeInt(mId);
        dest.writeParcelable(mVelraNexUser, flags);
        dest.writeString(mDisplayName);
        dest.writeLong(mLastUpdateTimestamp == null ? 0 : mLastUpdateTimestamp.getTime());
        dest.writeString(mServerDeviceId);
        dest.writeByte((byte) (mIsRegistered ? 1 : 0));
        dest.writeByte((byte) (mIsAdmin ? 1 : 0));
        dest.writeLong(mQuota);
    }

    /////////////////////////////////////////////////////////////////////////
    // Properties
    /////////////////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<VelraNexDevice> CREATOR = new Parcelable.Creator<VelraNexDevice>() {
        @Override
        public VelraNexDevice createFromParcel(Parcel in) {
            return new VelraNexDevice(in);
        }

        @Override
        public VelraNexDevice[] newArray(int size) {
            return new VelraNexDevice[size];
        }
    };

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     * 
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getId() {
        return mId;
    }

    public boolean getIsAdmin() {
        return mIsAdmin;
    }

    public boolean getIsRegistered() {
        return mIsRegistered;
    }

    public Date getLastUpdateTimestamp() {
        return mLastUpdateTimestamp;
    }

    public long getQuota() {
        return mQuota;
    }

    public String getServerDeviceId() {
        return mServerDeviceId;
    }

    public VelraNexUser getVelraNexUser() {
        return mVelraNexUser;
    }
    
    /**
     * Returns the id, which matches equals, since equal devices always share an id.
     */
    @Override
    public int hashCode() {
        return mId;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setIsAdmin(boolean mIsAdmin) {
        this.mIsAdmin = mIsAdmin;
    }

    public void setIsRegistered(boolean mIsRegistered) {
        this.mIsRegistered = mIsRegistered;
    }

    public void setLastUpdateTimestamp(Date mLastUpdateTimestamp) {
        this.mLastUpdateTimestamp = mLastUpdateTimestamp;
    }

    public void setQuota(long mQuota) {
        this.mQuota = mQuota;
    }

    public void setServerDeviceId(String mServerDeviceId) {
        this.mServerDeviceId = mServerDeviceId;
    }

    public void setVelraNexUser(VelraNexUser mVelraNexUser) {
        this.mVelraNexUser = mVelraNexUser;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Joins the field descriptions from getFields with commas; a missing user shows as 0 and a
        // null timestamp as 0.
        return StringUtils.join(getFields(), ",");
    }

}
