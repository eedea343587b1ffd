package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Widget state sent across processes as a Parcel, with one series per plan mode type.
 */
public class WidgetData implements Parcelable
{
    private long                                mTimestamp;                 //!< the timestamp of the data
    private boolean                             mIsMobileDataDisabled;      //!< flag indicating if mobile data is disabled
    private boolean                             mCurrentlyRoaming;          //!< flag indicating if mobile data is currently roaming
    private boolean                             mIsWifiAlignedToPlan;       //!< flag indicating if wifi is aligned to a plan
    private HashMap<PlanModeTypeEnum, WidgetSeries> mSeries;                    //!< the series to display

    
    /**
     * Default constructor
     */
    public WidgetData()
    {
        // Starts empty rather than null, so lookups, the alert and overage scans and toString work
        // before any series is added.
        this.mSeries = new HashMap<PlanModeTypeEnum, WidgetSeries>();
    }
    

    /**
     * Code to construct a list of fields in the object
     */
    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mIsMobileDataDisabled [%s]", String.valueOf(this.mIsMobileDataDisabled)));
        fields.add(Logger.format("mCurrentlyRoaming [%s]", String.valueOf(this.mCurrentlyRoaming)));
        fields.add(Logger.format("mIsWifiAlignedToPlan [%s]", String.valueOf(this.mIsWifiAlignedToPlan)));
        // Logs the count, then each series in HashMap iteration order, which is not fixed.
        fields.add(Logger.format("mSeries [%d]", this.mSeries.size()));
        
        for (Map.Entry<PlanModeTypeEnum, WidgetSeries> entry : this.mSeries.entrySet())
        {
            fields.add(Logger.format("PlanModeType [%s], Series [%s]", entry.getKey().name(), entry.getValue().toString()));
        }
        
        return fields;
    }


    /**
     * Reads an entity from a parcel
     */
    @SuppressWarnings("unchecked")
    private void readFromParcel(Parcel parcel)
    {
        ArrayList<WidgetSeries> series = new ArrayList<WidgetSeries>();
        // A fresh map, so nothing from an earlier state of this object survives the read.
        this.mSeries = new HashMap<PlanModeTypeEnum, WidgetSeries>();
        // Reads in the order writeToParcel writes: timestamp, three flag bytes, then the series
        // list.
        this.mTimestamp = parcel.readLong();
        // Any byte other than 1 reads as false.
        this.mIsMobileDataDisabled = parcel.readByte() == 1;
        this.mCurrentlyRoaming = parcel.readByte() == 1;
        this.mIsWifiAlignedToPlan = parcel.readByte() == 1;
        parcel.readList(series, WidgetSeries.class.getClassLoader());

        // Keys are rebuilt from each series' base plan mode type and are not read from the parcel.
        // A series stored under another key comes back under its base plan's type. When two series
        // share a type, the one read last wins.
        for (WidgetSeries widgetSeries : series)
        {
            this.mSeries.put(widgetSeries.getBasePlanConfig().getPlanModeType(),
            		 			widgetSeries);
        }
    }


    /**
     * Retrieves whether or not there are unacknowledged triggered alerts.
     * @return true if there are unacknowledged alerts, false otherwise
     */
    public boolean getHasUnacknowledgedAlerts()
    {
        // Returns true as soon as one series reports an alert; an empty map gives false.
        for (WidgetSeries series : this.mSeries.values())
        {
            if (series.getHasUnacknowledgedAlerts())
            {
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * Retrieves whether or not at least one series is in overage.
     * @return true if at least one series is in overage, false otherwise
     */
    public boolean getIsInOverage()
    {
        for (WidgetSeries series : this.mSeries.values())
        {
            if (series.getIsInOverage())
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Retrieves the series for the given plan mode type, adding an empty one
     * if none exists yet.
     * @return the series; never null
     */
    public WidgetSeries getSeries(PlanModeTypeEnum type)
    {
        // This lookup has a side effect: a missing type gets a new empty series stored under it.
        // Calling it therefore grows the map, and later iteration and parceling include that
        // series.
        WidgetSeries series = this.mSeries.get(type);
        
        if (series == null)
        {
            series = new WidgetSeries();
            this.addSeries(type, series);
        }
        
        return series;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.mTimestamp);
        dest.writeByte((byte) (this.mIsMobileDataDisabled ? 1 : 0));
        dest.writeByte((byte) (this.mCurrentlyRoaming ? 1 : 0));
        dest.writeByte((byte) (this.mIsWifiAlignedToPlan ? 1 : 0));
        // Only the values are written; readFromParcel recovers the keys from each series' base
        // plan.
        dest.writeList(new ArrayList<WidgetSeries>(mSeries.values()));
    }


    public WidgetData(Parcel parcelIn)
    {
        this.readFromParcel(parcelIn);
    }


    public static final Parcelable.Creator<WidgetData> CREATOR = new Parcelable.Creator<WidgetData>()
    {
        public WidgetData createFromParcel(Parcel in)
        {
            return new WidgetData(in);
        }

        public WidgetData[] newArray(int size)
        {
            return new WidgetData[size];
        }
    };

    
    /**
     * Adds a series.
     */
    private void addSeries(PlanModeTypeEnum type, WidgetSeries series)
    {
        this.mSeries.put(type, series);
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * Accessor for Series field
     */
    public Map<PlanModeTypeEnum, WidgetSeries> getSeriesMap()
    {
        // Returns the live map, so changes made through it alter this object.
        return this.mSeries;
    }


    /**
     * Accessor for Timestamp field
     */
    public long getTimestamp()
    {
        return this.mTimestamp;
    }


    /**
     * Mutator for Currently Roaming field
     */
    public void setCurrentlyRoaming(boolean currentlyRoaming)
    {
        this.mCurrentlyRoaming = currentlyRoaming;
    }


    /**
     * Mutator for Is Mobile Data Disabled field
     */
    public void setIsMobileDataDisabled(boolean isMobileDataDisabled)
    {
        this.mIsMobileDataDisabled = isMobileDataDisabled;
    }


    /**
     * Mutator for Is Wifi Aligned To Plan field
     */
    public void setIsWifiAlignedToPlan(boolean isWifiAlignedToPlan)
    {
        this.mIsWifiAlignedToPlan = isWifiAlignedToPlan;
    }


    /**
     * Mutator for Timestamp field
     */
    public void setTimestamp(long timestamp)
    {
        this.mTimestamp = timestamp;
    }


    @Override
    public String toString()
    {
        return StringUtils.join(this.getFields(), ",");
    }
}
