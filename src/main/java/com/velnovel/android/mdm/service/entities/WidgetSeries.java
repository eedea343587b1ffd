package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import java.util.ArrayList;
import java.util.List;

import plans.Plan;
import plans.Alert;

/**
 * One widget series holding its plans, triggered alerts and usage totals; it travels inside
 * WidgetData.
 */
public class WidgetSeries implements Parcelable
{
    private boolean         mIsVisible;                 //!< indicates if the series in the widget is visible
    private List<Plan>   mPlanConfigs;               //!< the plans enabled for the series
    private List<Alert> mTriggeredAlerts;           //!< the alerts triggered for the series
    private long            mTotalUsage;                //!< the total usage for the series
    private long            mForecastUsage;             //!< the forecasted usage for the series
    private long            mRolloverAdjustment;        //!< the rollover adjustment for the series

    
    /**
     * Default constructor
     */
    public WidgetSeries()
    {
        // The lists start empty, so size checks and the base-plan lookup work before anything is
        // added.
        this.mPlanConfigs = new ArrayList<Plan>();
        this.mTriggeredAlerts = new ArrayList<Alert>();
    }
    

    /**
     * Code to construct a list of fields in the object
     */
    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mIsVisible [%s]", String.valueOf(this.mIsVisible)));
        fields.add(Logger.format("mPlanConfigs [%d]", this.mPlanConfigs.size()));
        fields.add(Logger.format("mTriggeredAlerts [%d]", this.mTriggeredAlerts.size()));
        fields.add(Logger.format("mTotalUsage [%d]", this.mTotalUsage));
        fields.add(Logger.format("mForecastUsage [%d]", this.mForecastUsage));
        fields.add(Logger.format("mRolloverAdjustment [%d]", this.mRolloverAdjustment));
        
        for (Plan planConfig : this.mPlanConfigs)
        {
            fields.add(Logger.format("PlanConfig [%s]", planConfig.getId()));
        }
        
        for (Alert triggeredAlert : this.mTriggeredAlerts)
        {
            fields.add(Logger.format("TriggeredAlert [%d]", triggeredAlert.getId()));
        }
        
        return fields;
    }


    /**
     * Reads an entity from a parcel
     */
    private void readFromParcel(Parcel parcel)
    {
        // The parcel constructor skips the default constructor, so the lists are created here;
        // readList appends into them.
        this.mPlanConfigs = new ArrayList<Plan>();
        this.mTriggeredAlerts = new ArrayList<Alert>();
        // Order must match writeToParcel: visibility byte, plan list, alert list, then total,
        // forecast and rollover.
        this.mIsVisible = parcel.readByte() == 1;
        parcel.readList(this.mPlanConfigs, Plan.class.getClassLoader());
        parcel.readList(this.mTriggeredAlerts, Alert.class.getClassLoader());
        this.mTotalUsage = parcel.readLong();
        this.mForecastUsage = parcel.readLong();
        this.mRolloverAdjustment = parcel.readLong();
    }
    

    /**
     * Retrieves the base plan, that is, the first plan config.
     * @return base plan, or null if none
     */
    public Plan getBasePlanConfig()
    {
        // The base plan is whichever plan was added first through addPlanConfig; an empty list
        // gives null.
        if (this.mPlanConfigs != null &&
            this.mPlanConfigs.size() > 0)
        {
            Plan basePlan = this.mPlanConfigs.get(0);
            return basePlan;
        }
        
        return null;
    }
    

    /**
     * Retrieves whether or not the series is in overage.
     */
    public boolean getIsInOverage()
    {
        // A limit of 0 or less counts as no limit, so such a series is never in overage. Example:
        // with a limit of 1200, a total of 1300 is overage. A total of 1200 is not, because the
        // test is strictly greater.
        long usageLimit = this.getUsageLimit();
        
        return (usageLimit > 0 &&
                this.mTotalUsage > usageLimit);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (this.mIsVisible ? 1 : 0));
        dest.writeList(mPlanConfigs);
        dest.writeList(mTriggeredAlerts);
        dest.writeLong(mTotalUsage);
        dest.writeLong(mForecastUsage);
        dest.writeLong(mRolloverAdjustment);
    }


    public WidgetSeries(Parcel parcelIn)
    {
        this.readFromParcel(parcelIn);
    }


    public static final Parcelable.Creator<WidgetSeries> CREATOR = new Parcelable.Creator<WidgetSeries>()
    {
        public WidgetSeries createFromParcel(Parcel in)
        {
            return new WidgetSeries(in);
        }

        public WidgetSeries[] newArray(int size)
        {
            return new WidgetSeries[size];
        }
    };

    
    /**
     * Adds a new plan config to the list of plan configs.
     */
    public void addPlanConfig(Plan planConfig)
    {
        this.mPlanConfigs.add(planConfig);
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * Accessor for the forecast usage field
     */
    public long getForecastUsage()
    {
        return this.mForecastUsage;
    }


    /**
     * Retrieves whether or not there are unacknowledged triggered alerts.
     * @return true if there are unacknowledged alerts, false otherwise
     */
    public boolean getHasUnacknowledgedAlerts()
    {
        // Every entry counts as unacknowledged, because the list holds no acknowledged state. This
        // relies on setTriggeredAlerts receiving only such alerts.
        return this.mTriggeredAlerts.size() > 0;
    }


    /**
     * Accessor for the visible field.
     */
    public boolean getIsVisible()
    {
        return this.mIsVisible;
    }


    /**
     * Accessor for the plan configurations field
     */
    public List<Plan> getPlanConfigs()
    {
        // Returns the live list; adding to it changes the base plan only when the list was empty.
        return this.mPlanConfigs;
    }

    
    /**
     * Accessor for the total usage
     */
    public long getTotalUsage()
    {
        return this.mTotalUsage;
    }


    /**
     * Usage limit of the base plan plus the rollover adjustment.
     */
    public long getUsageLimit()
    {
        // With no plan config there is no limit, so 0 is returned. Example: a base limit of 1000
        // with a rollover of 200 gives 1200; a negative rollover lowers the limit.
        Plan basePlan = this.getBasePlanConfig();
        if (basePlan == null)
        {
            return 0;
        }
        long usageLimit = basePlan.getUsageLimit();
        usageLimit += this.mRolloverAdjustment;
        return usageLimit;
    }


    /**
     * Mutator for forecast field
     */
    public void setForecastUsage(long forecastUsage)
    {
        this.mForecastUsage = forecastUsage;
    }


    /**
     * Mutator for the visibility field.
     */
    public void setIsVisible(boolean isVisible)
    {
        this.mIsVisible = isVisible;
    }


    /**
     * Mutator for rollover adjustment field
     */
    public void setRolloverAdjustment(long rolloverAdjustment)
    {
        this.mRolloverAdjustment = rolloverAdjustment;
    }

    
    /**
     * Mutator for the total usage field
     */
    public void setTotalUsage(long totalUsage)
    {
        this.mTotalUsage = totalUsage;
    }
    

    /**
     * Mutator for the triggered alerts field
     */
    public void setTriggeredAlerts(List<Alert> triggeredAlerts)
    {
        // Keeps the caller's list itself, not a copy.
        this.mTriggeredAlerts = triggeredAlerts;
    }


    @Override
    public String toString()
    {
        return StringUtils.join(this.getFields(), ",");
    }
}
