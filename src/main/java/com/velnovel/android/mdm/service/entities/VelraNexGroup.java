/*
 * Holds one shared plan group row, which ORMLite stores in the shared_plan_group table and Android
 * passes between components as a Parcelable. The database maps fields by annotation. The Parcel
 * form writes the same fields in a fixed order in writeToParcel, and readFromParcel reads them
 * back in that order; the Parcel constructor and CREATOR both call readFromParcel. equals compares
 * all ten fields, matching the subscriber by id only, and hashCode mixes a subset of them.
 * toString joins the formatted list from getFields with commas.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import app.hibernation.Logger;

import util.StringUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import plans.SubscriberGroup;

@SuppressWarnings("serial")
@DatabaseTable(tableName = "shared_plan_group")
public class VelraNexGroup implements Parcelable, Serializable, SubscriberGroup
{
    // //////////////////////////////////////////////////////////////////////////////
    // Parcelable creator.
    // //////////////////////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<VelraNexGroup> CREATOR = new Parcelable.Creator<VelraNexGroup>() {
        // Delegates to the Parcel constructor, which reads the fields in the order writeToParcel
        // wrote them.
        public VelraNexGroup createFromParcel(Parcel in) {
            return new VelraNexGroup(in);
        }

        // Sizes an array for the Parcel framework when it unpacks arrays of groups; every entry
        // starts as null.
        public VelraNexGroup[] newArray(int size) {
            return new VelraNexGroup[size];
        }
    };

    // //////////////////////////////////////////////////////////////////////////////
    // Private Fields
    // //////////////////////////////////////////////////////////////////////////////

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * The column holds only the subscriber's id. foreignAutoCreate inserts the subscriber when a
     * group is created with a subscriber whose id is unset, and foreignAutoRefresh loads the full
     * subscriber whenever a group is queried.
     */
    @DatabaseField(foreignAutoCreate = true, foreignAutoRefresh = true, foreign = true, columnName = "mobile_subscriber_id")
    private MobileSubscriber mMobileSubscriber;

    @DatabaseField(columnName = "hashed_admin_password")
    private String mHashedAdminPassword;

    @DatabaseField(columnName = "am_group_owner")
    private boolean mAmGroupOwner;

    @DatabaseField(columnName = "group_pin")
    private String mGroupPin;

    @DatabaseField(columnName = "server_group_id")
    private String mServerGroupId;

    /**
     * DATE_LONG stores the date as epoch milliseconds in a numeric column; null means no expiry,
     * which getHasPinExpired treats as not expired.
     */
    @DatabaseField(columnName = "pin_expiry_timestamp", dataType = DataType.DATE_LONG)
    private Date mPinExpiryTimestamp;

    @DatabaseField(columnName = "server_group_details_last_modified_time")
    private String mServerGroupDetailsLastModifiedTime;

    @DatabaseField(columnName = "server_stats_last_modified_time")
    private String mServerGroupStatsLastModifiedTime;

    /**
     * canBeNull = false makes the database reject a row with no quota type, so set it before the
     * group is created or updated.
     */
    @DatabaseField(columnName = "quota_type", canBeNull = false)
    private VelraNexQuotaTypeEnum mQuotaType;

    // //////////////////////////////////////////////////////////////////////////////
    // Private Methods
    // //////////////////////////////////////////////////////////////////////////////

    private List<String> getFields()
    {
        List<String> fieldValues = new ArrayList<String>();

        fieldValues.add(Logger.format("mId [%d]", mId));
        // A missing subscriber is shown as id 0, so formatting never dereferences null.
        fieldValues.add(Logger.format("mMobileSubscriberId [%d]", mMobileSubscriber == null ? 0 : mMobileSubscriber.getId()));
        fieldValues.add(Logger.format("mHashedAdminPassword [%s]", mHashedAdminPassword));
        fieldValues.add(Logger.format("mAmGroupOwner [%s]", mAmGroupOwner));
        fieldValues.add(Logger.format("mGroupPin [%s]", mGroupPin));
        fieldValues.add(Logger.format("mServerGroupId [%s]", mServerGroupId));
        // A missing expiry shows as 0, the same sentinel writeToParcel uses.
        fieldValues.add(Logger.format("mPinExpiryTimestamp [%d]", mPinExpiryTimestamp == null ? 0 : mPinExpiryTimestamp.getTime()));
        fieldValues.add(Logger.format("mServerGroupDetailsLastModifiedTime [%s]", mServerGroupDetailsLastModifiedTime));
        fieldValues.add(Logger.format("mServerGroupStatsLastModifiedTime [%s]", mServerGroupStatsLastModifiedTime));
        fieldValues.add(Logger.format("mQuotaType [%s]", mQuotaType == null ? null : mQuotaType.name()));

        return fieldValues;
    }

    /**
     * Must read in exactly the order writeToParcel writes; reordering, or adding a field on one
     * side only, shifts every later value into the wrong field.
     */
    private void readFromParcel(Parcel source)
    {
        mId = source.readInt();
        mMobileSubscriber = source.readParcelable(MobileSubscriber.class.getClassLoader());
        mHashedAdminPassword = source.readString();
        // Any byte other than 1 reads as false; writeToParcel only ever writes 0 or 1.
        mAmGroupOwner = source.readByte() == 1;
        mGroupPin = source.readString();
        mServerGroupId = source.readString();
        long pinExpiryTimestamp = source.readLong();
        // 0 is the null sentinel from writeToParcel, so a Date set exactly at epoch zero also
        // comes back as null.
        mPinExpiryTimestamp = (pinExpiryTimestamp == 0 ? null : new Date(pinExpiryTimestamp));
        mServerGroupDetailsLastModifiedTime = source.readString();
        mServerGroupStatsLastModifiedTime = source.readString();
        // Relies on VelraNexQuotaTypeEnum being Parcelable, to match the writeParcelable call in
        // writeToParcel.
        mQuotaType = source.readParcelable(VelraNexQuotaTypeEnum.class.getClassLoader());
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Public Constructors
    // //////////////////////////////////////////////////////////////////////////////

    public VelraNexGroup()
    {
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Public Methods
    // //////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object other)
    {
        // Reflexive test.
        if (this == other) return true;

        // Non-null test.
        if (other == null) return false;

        // Check that classes match.
        if (getClass() != other.getClass()) return false;

        // Compare members.
        VelraNexGroup that = (VelraNexGroup)other;
        // Subscribers match on getId alone, so two different subscriber instances with the same id
        // count as equal; a null subscriber only equals another null one.
        return (this.mId == that.mId) &&
            ((this.mMobileSubscriber == null) ? (that.mMobileSubscriber == null) : (that.mMobileSubscriber != null && this.mMobileSubscriber.getId() == that.mMobileSubscriber.getId())) &&
            ((this.mHashedAdminPassword == null) ? (that.mHashedAdminPassword == null) : (this.mHashedAdminPassword.equals(that.mHashedAdminPassword))) &&
            ((this.mGroupPin == null) ? (that.mGroupPin == null) : (this.mGroupPin.equals(that.mGroupPin))) &&
            ((this.mServerGroupId == null) ? (that.mServerGroupId == null) : (this.mServerGroupId.equals(that.mServerGroupId))) &&
            ((this.mPinExpiryTimestamp == null) ? (that.mPinExpiryTimestamp == null) : (this.mPinExpiryTimestamp.equals(that.mPinExpiryTimestamp))) &&
            ((this.mServerGroupDetailsLastModifiedTime == null) ? (that.mServerGroupDetailsLastModifiedTime == null) : (this.mServerGroupDetailsLastModifiedTime.equals(that.mServerGroupDetailsLastModifiedTime))) &&
            ((this.mServerGroupStatsLastModifiedTime == null) ? (that.mServerGroupStatsLastModifiedTime == null) : (this.mServerGroupStatsLastModifiedTime.equals(that.mServerGroupStatsLastModifiedTime))) &&
            ((this.mQuotaType == null) ? (that.mQuotaType == null) : (this.mQuotaType.equals(that.mQuotaType))) &&
            (this.mAmGroupOwner == that.mAmGroupOwner);
    }

    /**
     * The comparison is strict: with an expiry of 1000 ms, the PIN still counts as valid at
     * exactly 1000 and reads as expired from 1001 on.
     */
    public boolean getHasPinExpired()
    {
        // A missing expiry timestamp counts as not expired.
        return ((mPinExpiryTimestamp == null) ? false : System.currentTimeMillis() > mPinExpiryTimestamp.getTime());
    }

    @Override
    public int hashCode()
    {
        // Mixes only the string, date and quota fields, and equals compares each of them, so equal
        // groups always share a hash. With every field null the result is 0. With only mQuotaType
        // set to a value hashing to h, the result is h * 31, because one more step follows it.
        int hash = 0;
        hash = hash * 31 + (mHashedAdminPassword != null ? mHashedAdminPassword.hashCode() : 0);
        hash = hash * 31 + (mGroupPin != null ? mGroupPin.hashCode() : 0);
        hash = hash * 31 + (mServerGroupId != null ? mServerGroupId.hashCode() : 0);
        hash = hash * 31 + (mPinExpiryTimestamp != null ? mPinExpiryTimestamp.hashCode() : 0);
        hash = hash * 31 + (mServerGroupDetailsLastModifiedTime != null ? mServerGroupDetailsLastModifiedTime.hashCode() : 0);
        hash = hash * 31 + (mServerGroupStatsLastModifiedTime != null ? mServerGroupStatsLastModifiedTime.hashCode() : 0);
        hash = hash * 31 + (mQuotaType != null ? mQuotaType.hashCode() : 0);
        hash = hash * 31 + (mServerGroupId != null ? mServerGroupId.hashCode() : 0);
        return hash;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    /**
     * The field order here is the wire format that readFromParcel reads back, so the two methods
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        // The subscriber is written with its class name, so readParcelable can rebuild it with
        // MobileSubscriber's class loader; a null subscriber round-trips as null.
        dest.writeParcelable(mMobileSubscriber, flags);
        dest.writeString(mHashedAdminPassword);
        dest.writeByte((byte)(mAmGroupOwner ? 1 : 0));
        dest.writeString(mGroupPin);
        dest.writeString(mServerGroupId);
        // writeLong cannot carry null, so a missing expiry is encoded as 0.
        dest.writeLong(mPinExpiryTimestamp == null ? 0 : mPinExpiryTimestamp.getTime());
        dest.writeString(mServerGroupDetailsLastModifiedTime);
        dest.writeString(mServerGroupStatsLastModifiedTime);
        dest.writeParcelable(mQuotaType, flags);
    }

    /**
     * The no-argument constructor above is the one ORMLite needs to build rows from queries; this
     * one rebuilds a group entirely from a Parcel, including its database id.
     */
    public VelraNexGroup(Parcel source)
    {
        readFromParcel(source);
    }

    public boolean getAmGroupOwner()
    {
        return mAmGroupOwner;
    }

    @Override
    public String getGroupPin()
    {
        return mGroupPin;
    }

    public String getHashedAdminPassword()
    {
        return mHashedAdminPassword;
    }

    public int getId()
    {
        return mId;
    }

    @Override
    public MobileSubscriber getMobileSubscriber()
    {
        return mMobileSubscriber;
    }

    public Date getPinExpiryTimestamp()
    {
        return mPinExpiryTimestamp;
    }

    public VelraNexQuotaTypeEnum getQuotaType()
    {
        return mQuotaType;
    }

    public String getServerGroupDetailsLastModifiedTime()
    {
        return mServerGroupDetailsLastModifiedTime;
    }

    @Override
    public String getServerGroupId()
    {
        return mServerGroupId;
    }

    public String getServerGroupStatsLastModifiedTime()
    {
        return mServerGroupStatsLastModifiedTime;
    }

    public void setAmGroupOwner(boolean amGroupOwner)
    {
        this.mAmGroupOwner = amGroupOwner;
    }

    /**
     * Stores the PIN as given and leaves mPinExpiryTimestamp alone, so the expiry must be set
     * separately.
     */
    public void setGroupPin(String txtPin)
    {
        this.mGroupPin = txtPin;
    }

    public void setHashedAdminPassword(String hashedAdminPassword)
    {
        this.mHashedAdminPassword = hashedAdminPassword;
    }

    /**
     * The database normally assigns mId on create because of generatedId; setting it by hand
     * changes which row ORMLite updates and deletes by id.
     */
    public void setId(int id)
    {
        this.mId = id;
    }

    public void setMobileSubscriber(MobileSubscriber mobileSubscriber)
    {
        this.mMobileSubscriber = mobileSubscriber;
    }

    /**
     * Passing null clears the expiry, which makes getHasPinExpired return false.
     */
    public void setPinExpiryTimestamp(Date pinExpiryTimestamp)
    {
        this.mPinExpiryTimestamp = pinExpiryTimestamp;
    }

    /**
     * Null is accepted here, but the quota_type column rejects it when the row is written.
     */
    public void setQuotaType(VelraNexQuotaTypeEnum quotaType)
    {
        this.mQuotaType = quotaType;
    }

    public void setServerGroupDetailsLastModifiedTime(String serverGroupDetailsLastModifiedTime)
    {
        this.mServerGroupDetailsLastModifiedTime = serverGroupDetailsLastModifiedTime;
    }

    public void setServerGroupId(String serverGroupId)
    {
        this.mServerGroupId = serverGroupId;
    }

    public void setServerGroupStatsLastModifiedTime(String serverGroupStatsLastModifiedTime)
    {
        this.mServerGroupStatsLastModifiedTime = serverGroupStatsLastModifiedTime;
    }

    @Override
    public String toString()
    {
        // Produces entries such as mId [3],mMobileSubscriberId [0],..., with no spaces between
        // them.
        return StringUtils.join(getFields(), ",");
    }
}
