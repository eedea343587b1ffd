/*
 * Holds a plan filter made of one count and a list of carrier names, filled by Gson from the JSON
 * keys device_count and carrier_name and passed between Android components as a Parcelable.
 * writeToParcel and readFromParcel must handle the fields in the same order, and toString reports
 * only how many carriers are held.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import util.StringUtils;
import app.hibernation.Logger;

import java.util.ArrayList;
import java.util.List;

public class RecommendedPlanFilter implements Parcelable
{
    /*
     * Public Static Members
     */

    public static final Parcelable.Creator<RecommendedPlanFilter> CREATOR   = new Parcelable.Creator()
    {
        public RecommendedPlanFilter createFromParcel(Parcel in)
        {
            return new RecommendedPlanFilter(in);
        }

        public RecommendedPlanFilter[] newArray(int size)
        {
            return new RecommendedPlanFilter[size];
        }
    };

    /*
     * Data Members
     */

    @SerializedName("device_count")
    private int                                     mMaxLines;

    /**
     * Starts as an empty list from the no-arg constructor or readFromParcel; setCarriers swaps in
     * the caller's list object, so later addCarrier calls append to that list.
     */
    @SerializedName("carrier_name")
    private List<String>                            mCarriers;

    /*
     * Constructors
     */

    public RecommendedPlanFilter()
    {
        mMaxLines = 0;
        mCarriers = new ArrayList<String>();
    }

    public RecommendedPlanFilter(Parcel in)
    {
        readFromParcel(in);
    }

    /*
     * Public Methods
     */

    public int getMaxLines()
    {
        return mMaxLines;
    }

    public void setMaxLines(int maxLines)
    {
        mMaxLines = maxLines;
    }

    public List<String> getCarriers()
    {
        return mCarriers;
    }

    public void setCarriers(List<String> carriers)
    {
        mCarriers = carriers;
    }

    public void addCarrier(String carrier)
    {
        mCarriers.add(carrier);
    }

    /*
     * Parcelable Implementation
     */

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(mMaxLines);
        out.writeList(mCarriers);
    }

    private void readFromParcel(Parcel in)
    {
        // A fresh list is created before reading because readList appends into an existing list
        // rather than creating one.
        mCarriers = new ArrayList<String>();

        mMaxLines = in.readInt();
        // Reads back the list written by writeList, using the String class loader for the
        // elements.
        in.readList(mCarriers, String.class.getClassLoader());
    }

    private List<String> getFields()
    {
        List<String> fieldList = new ArrayList<String>();

        fieldList.add(Logger.format("mMaxLines [%d]", mMaxLines));
        // Logs the size, not the names, so a list holding "a" and "b" gives "mCarriers [2]".
        fieldList.add(Logger.format("mCarriers [%d]", mCarriers.size()));

        return fieldList;
    }

    @Override
    public String toString()
    {
        return StringUtils.join(getFields(), ",");
    }

}
