/*
 * Stores a region, made of a code and a display name, in the available_region table and passes it
 * between processes as a Parcelable. A region can be built from a planner Region, read back from a
 * parcel, or filled in by ORMLite through the no-argument constructor. Equality and hashing use
 * the name and code, and sorting uses the name.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import util.StringUtils;
import app.hibernation.Logger;
import com.velnovel.android.mdm.common.sdk.entities.planRecommender.Region;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "available_region")
public class AvailableRegion implements Parcelable, Comparable<AvailableRegion>
{
    private static final String TAG = "AvailableRegion";

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    @DatabaseField(columnName = "region_code")
    private String mRegionCode;

    @DatabaseField(columnName = "name")
    private String mName;

    public AvailableRegion()
    {
        super();
    }

    /**
     * Copies only the code and name; mId stays 0 until ORMLite inserts the row.
     */
    public AvailableRegion(Region plannerRegion)
    {
        super();
        mRegionCode = plannerRegion.getCode();
        mName = plannerRegion.getName();
    }

    public AvailableRegion(Parcel in)
    {
        super();
        readFromParcel(in);
    }

    public int getId()
    {
        return mId;
    }

    public String getRegionCode()
    {
        return mRegionCode;
    }

    public void setRegionCode(String regionCode)
    {
        this.mRegionCode = regionCode;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes id, code and name in the same order readFromParcel reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeString(mRegionCode);
        dest.writeString(mName);
    }

    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        mRegionCode = in.readString();
        mName = in.readString();
    }

    public static final Parcelable.Creator<AvailableRegion> CREATOR = new Parcelable.Creator<AvailableRegion>()
    {
        @Override
        public AvailableRegion createFromParcel(Parcel in) { return new AvailableRegion(in); }

        @Override
        public AvailableRegion[] newArray(int size)
        {
            return new AvailableRegion[size];
        }
    };

    /**
     * The key is the display name alone, so two regions with the same name but different codes
     * share a key.
     */
    public String getAvailableRegionKey()
    {
        return mName;
    }

    private List<String> getFields()
    {
        List<String> fieldsList = new ArrayList<String>();
        fieldsList.add(Logger.format("mId [%d]", mId));
        fieldsList.add(Logger.format("mRegionCode [%s]", mRegionCode));
        fieldsList.add(Logger.format("mName [%s]", mName));
        return fieldsList;
    }

    @Override
    public String toString()
    {
        return StringUtils.join(getFields(), ",");
    }

    /**
     * Compares the name first and then the region code, each null-aware. The generated id is
     * ignored, so a stored region equals an unsaved copy built from the same planner Region. A
     * non-AvailableRegion argument is logged and gives false.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean result = true;
        if (o == null)
        {
            return false;
        }
        AvailableRegion other;
        try
        {
            other = (AvailableRegion) o;
        }
        catch (ClassCastException e)
        {
            Logger.log(TAG, "Can't cast to AvailableRegion");
            return result = false;
        }
        if (mName == null)
        {
            if (other.mName != null)
            {
                return result = false;
            }
        }
        else if (!mName.equals(other.mName))
        {
            return result = false;
        }
        if (mRegionCode == null)
        {
            if (other.mRegionCode != null)
            {
                result = false;
            }
        }
        else
        {
            result = mRegionCode.equals(other.mRegionCode);
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields as equals, so equal regions hash alike.
        int hash = mName == null ? 0 : mName.hashCode();
        hash = 31 * hash + (mRegionCode == null ? 0 : mRegionCode.hashCode());
        return hash;
    }

    /**
     * Orders by name alone; a null name on either side throws a NullPointerException, so sorting
     * assumes every region has a name.
     */
    @Override
    public int compareTo(AvailableRegion another)
    {
        return this.getName().compareTo(another.getName());
    }
}
