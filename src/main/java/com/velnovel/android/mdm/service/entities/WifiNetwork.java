/*
 * Stores a Wi-Fi network's BSSID, SSID and public flag in the wifi_network table through ORMLite
 * and passes it between components as a Parcelable. Parcel writing and reading follow one fixed
 * field order, and CREATOR rebuilds instances through the Parcel constructor. There are two
 * notions of sameness: equals prefers the generated id when both sides have one, while
 * isEquivalentForDatabaseMigration ignores the id and compares only the values.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "wifi_network")
public class WifiNetwork implements Parcelable
{
    /**
     * Assigned by the database on insert, so it stays 0 until the row is saved.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int     mId;

    /**
     * bssid and ssid share one unique index name, so the pair must be unique while either value
     * may repeat on its own; neither column accepts null.
     */
    @DatabaseField(columnName = "bssid", canBeNull = false, uniqueIndexName = "wifi_network_unique_index")
    private String  mBssid;
    
    @DatabaseField(columnName = "ssid", canBeNull = false, uniqueIndexName = "wifi_network_unique_index")
    private String  mSsid;
    
    @DatabaseField(columnName = "is_public")
    private boolean mIsPublic;
    
    
    /**
     * Default constructor
     */
    public WifiNetwork()
    {
        
    }
    

    /**
     * Code to construct a list of fields in the object
     */
    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mId [%d]", this.mId));
        fields.add(Logger.format("mBssid [%s]", this.mBssid));
        fields.add(Logger.format("mSsid [%s]", this.mSsid));
        fields.add(Logger.format("mIsPublic [%s]", String.valueOf(mIsPublic)));
        return fields;
    }


    /**
     * Reads an entity from a parcel
     */
    private void readFromParcel(Parcel parcel)
    {
        this.mId = parcel.readInt();
        this.mBssid = parcel.readString();
        this.mSsid = parcel.readString();
        // Reads id, bssid, ssid, then the flag, matching writeToParcel; only a byte of 1 restores
        // true.
        this.mIsPublic = parcel.readByte() == 1;
    }


    @Override
    public boolean equals(Object object)
    {
        boolean returnValue = false;

        if (object != null &&
            object instanceof WifiNetwork)
        {
            WifiNetwork compare = (WifiNetwork) object;
            
            // Two saved networks match on id alone; if either is unsaved, bssid, ssid and the
            // public flag must all match, so a saved copy and an unsaved copy with the same values
            // are equal.
            if (this.mId != 0 &&
                compare.getId() != 0)
            {
                returnValue = (this.mId == compare.getId());
            }
            else
            {
                returnValue = (this.mBssid.equals(compare.getBssid()) &&
                               this.mSsid.equals(compare.getSsid()) &&
                               this.mIsPublic == compare.getIsPublic());
            }
        }

        return returnValue;
    }


    /**
     * equals may match by id alone or by values alone, so no field can be hashed without
     * giving two equal networks different hash codes.
     */
    @Override
    public int hashCode()
    {
        return 0;
    }


    /**
     * Indicates whether two wifi networks are equivalent if the database were
     * re-created from scratch.
     */
    public boolean isEquivalentForDatabaseMigration(WifiNetwork wifiNetwork)
    {
        // Unlike equals, this never looks at the id: networks with ids 3 and 7 but the same bssid,
        // ssid and flag match here, while equals says they differ.
        if (StringUtils.isEqual(this.mBssid, wifiNetwork.getBssid()) &&
            StringUtils.isEqual(this.mSsid, wifiNetwork.getSsid()) &&
            this.mIsPublic == wifiNetwork.getIsPublic())
        {
            return true;
        }
        
        return false;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order is what readFromParcel depends on.
        dest.writeInt(this.mId);
        dest.writeString(this.mBssid);
        dest.writeString(this.mSsid);
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.mIsPublic ? 1 : 0));
    }


    /**
     * Parcel constructor
     */
    public WifiNetwork(Parcel parcel)
    {
        this.readFromParcel(parcel);
    }


    private String getBssid()
    {
        return this.mBssid;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * Accessor for id field
     */
    public int getId()
    {
        return this.mId;
    }


    /**
     * Accessor for public field
     */
    public boolean getIsPublic()
    {
        return this.mIsPublic;
    }


    /**
     * Accessor for ssid field
     */
    public String getSsid()
    {
        return this.mSsid;
    }


    /**
     * Mutator for bssid field
     */
    public void setBssid(String bssid)
    {
        this.mBssid = bssid;
    }


    /**
     * Mutator for id field
     */
    public void setId(int id)
    {
        this.mId = id;
    }


    /**
     * Mutator for is public field
     */
    public void setIsPublic(boolean isPublic)
    {
        this.mIsPublic = isPublic;
    }


    /**
     * Mutator for ssid field
     */
    public void setSsid(String ssid)
    {
        this.mSsid = ssid;
    }


    @Override
    public String toString()
    {
        return StringUtils.join(this.getFields(), ",");
    }


    public static final Parcelable.Creator<WifiNetwork> CREATOR = new Parcelable.Creator<WifiNetwork>()
    {
        public WifiNetwork createFromParcel(Parcel in)
        {
            // Android calls this to rebuild a network from data written by writeToParcel.
            return new WifiNetwork(in);
        }


        public WifiNetwork[] newArray(int size)
        {
            return new WifiNetwork[size];
        }
    };
}
