package com.velnovel.android.mdm.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.hibernation.Logger;

import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.client.common.interfaces.IUsageStat;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import plans.Plan;

/**
 * Keeps three parallel buckets of stats, totals and maxima: all usage, zero-rated and
 * non-zero-rated. NonZeroRatedWithUsagePermission always shares the non-zero-rated bucket.
 */
public class UsageSeries implements IUsageSeries
{
    // Parcelable Implementation
	public static final Parcelable.Creator<UsageSeries> CREATOR = new Parcelable.Creator<UsageSeries>()
	{
		@Override
		public UsageSeries createFromParcel(Parcel in)
		{
			return new UsageSeries(in);
		}

		@Override
		public UsageSeries[] newArray(int size)
		{
			return new UsageSeries[size];
		}
	};

	// Fields
	/** List of all PlanConfig objects for this series. */
    public ArrayList       planConfigs;
    /** Flag to indicate whether this series is visible or not (i.e. enabled in legend) */
    public boolean         visible = true;

    /** Total of all usage in this series. */
    public long            allTotal = 0;
    /** Max single usage stat total in this series. */
    public long            allMaxUsage = 0;
    /** Mapping of all UsageStats in this series by concatenated key. */
    public HashMap<String, IUsageStat> allUsageStats = new HashMap<String, IUsageStat>();

    /** Total of zero-rated usage in this series. */
    public long            zeroRatedTotal = 0;
    /** Max single usage stat total of zero-rated usage in this series. */
    public long            zeroRatedMaxUsage = 0;
    /** Mapping of all zero-rated UsageStats in this series by concatenated key. */
    public HashMap<String, IUsageStat> zeroRatedUsageStats = new HashMap<String, IUsageStat>();

    /** Total of non-zero-rated usage in this series. */
    public long            nonZeroRatedTotal = 0;
    /** Max single usage stat total of non-zero-rated usage in this series. */
    public long            nonZeroRatedMaxUsage = 0;
    /** Mapping of all non-zero-rated UsageStats in this series by concatenated key. */
    public HashMap<String, IUsageStat> nonZeroRatedUsageStats = new HashMap<String, IUsageStat>();

    public UsageSeries(Parcel in)
	{
		planConfigs = new ArrayList<Plan>();
		// The list is read first, then visible, the three maps and six longs. This mirrors
		// writeToParcel, and subclasses read their own fields after this.
		in.readList(getPlanConfigs(), Plan.class.getClassLoader());
		visible = (in.readInt() != 0);
		in.readMap(allUsageStats, UsageStat.class.getClassLoader());
		in.readMap(zeroRatedUsageStats, UsageStat.class.getClassLoader());
		in.readMap(nonZeroRatedUsageStats, UsageStat.class.getClassLoader());
		
		allTotal = in.readLong();
		allMaxUsage = in.readLong();
		zeroRatedTotal = in.readLong();
		zeroRatedMaxUsage = in.readLong();
		nonZeroRatedTotal = in.readLong();
		nonZeroRatedMaxUsage = in.readLong();
	}

    public UsageSeries(Plan planConfig)
    {
        this.visible = true;
        // The field has no initializer, so getPlanConfigs creates the list. The given plan becomes
        // the base plan at index 0, even when null.
        this.getPlanConfigs().add(planConfig);
    }

    /**
     * @param usageFilter
     *          {@link UsageFilterEnum} used to select which usage total to return
     * @return
     *          this series total of usage (i.e. sum of the individual data usage total)
     */
    @Override
    public long getTotalUsage(UsageFilterEnum usageFilter)
    {
        long result = 0;

        // An unknown filter is logged and yields 0.
        switch (usageFilter)
        {
            case All:
                result = allTotal;
                break;
            case ZeroRatedOnly:
                result = zeroRatedTotal;
                break;
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                result = nonZeroRatedTotal;
                break;
            default:
                Logger.log("UsageSeries", Logger.format("getTotalUsage for unknown usageFilter [%s]", usageFilter.name()));
        }

        return result;
    }

    /**
     * @param usageStat
     *          usage amount and key to add to this series
     * @param usageFilter
     *          {@link UsageFilterEnum} used to determine type of Usage to add to this series
     */
    @Override
    public void addUsageStat(UsageStat usageStat, UsageFilterEnum usageFilter)
    {
        // Determine which collections to append based on the usage filter
        HashMap<String, IUsageStat> usageStats = null;
        IUsageStat seriesUsageStat;

        switch (usageFilter)
        {
            case All:
                seriesUsageStat = allUsageStats.get(usageStat.getUniqueKey());
                usageStats = allUsageStats;
                break;
            case ZeroRatedOnly:
                seriesUsageStat = zeroRatedUsageStats.get(usageStat.getUniqueKey());
                usageStats = zeroRatedUsageStats;
                break;
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                seriesUsageStat = nonZeroRatedUsageStats.get(usageStat.getUniqueKey());
                usageStats = nonZeroRatedUsageStats;
                break;
            default:
                Logger.log("UsageSeries", Logger.format("addUsageStat to unknown usageFilter [%s]", usageFilter.name()));
                // With an unknown filter, nothing is stored and no total changes.
                return;
        }

        // Stats sharing a unique key are merged by adding bytes to the stored stat. The incoming
        // object is then not kept.
        if (null != seriesUsageStat)
        {
            // Append bytes to this series for this UsageStat
            seriesUsageStat.setIngressUsage(seriesUsageStat.getIngressUsage() + usageStat.getIngressUsage());
            seriesUsageStat.setEgressUsage(seriesUsageStat.getEgressUsage() + usageStat.getEgressUsage());
        }
        else
        {
            // Add this UsageStat to the appropriate collection
            seriesUsageStat = usageStat;
            // The first stat for a key is stored by reference, so later merges change that
            // caller's object.
            usageStats.put(usageStat.getUniqueKey(), usageStat);
        }

        // Append totals to this series
        setTotalUsage(usageFilter, getTotalUsage(usageFilter) + usageStat.getTotalUsage());
        // The max tracks the merged per-key total, not the single incoming stat. For example,
        // adding 100 then 50 under one key gives a max of 150.
        setMaxUsage(usageFilter, Math.max(getMaxUsage(usageFilter), seriesUsageStat.getTotalUsage()));
    }

    @Override
    public void addPlanConfig(Plan planConfig)
    {
        boolean append = true;

        // Duplicates are found with equals and skipped. A null plan skips the check and is
        // appended every time.
        if (null != planConfig && getPlanConfigs().contains(planConfig))
        {
            append = false;
        }

        // Add this PlanConfig to the list
        if (append)
        {
            getPlanConfigs().add(planConfig);
        }
    }

    @Override
    public ArrayList getUsageStats(UsageFilterEnum usageFilter)
    {
        ArrayList usageStats = new ArrayList();

        switch (usageFilter)
        {
            case All:
                usageStats.addAll(allUsageStats.values());
                break;
            case ZeroRatedOnly:
                usageStats.addAll(zeroRatedUsageStats.values());
                break;
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                usageStats.addAll(nonZeroRatedUsageStats.values());
                break;
            default:
                Logger.log("UsageSeries", Logger.format("getUsageStats for unknown usageFilter [%s]", usageFilter.name()));
        }

        return usageStats;
    }

    @Override
    public int compareTo(IUsageSeries other)
    {
        // Orders by plan mode ordinal. A null other, or a lower ordinal, gives -1.
        IUsageSeries context = (IUsageSeries) other;

        if (context != null)
        {
            if (this.getPlanModeType().ordinal() > context.getPlanModeType().ordinal())
            {
                return 1;
            }
            else if (this.getPlanModeType().ordinal() == context.getPlanModeType().ordinal())
            {
                return 0;
            }
        }

        return -1;
    }

    /**
     * @return the first Plan associated with this UsageSeries
     */
    @Override
    public Plan getBasePlanConfig()
    {
    	// The first plan added is the base plan. With an empty list, get(0) throws.
    	return getPlanConfigs().get(0);
    }

    @Override
	public List<Plan> getPlanConfigs()
    {
        if (planConfigs == null)
        {
            planConfigs = new ArrayList<Plan>();
        }
        return planConfigs;
    }
    
    /**
     * @return {@link PlanModeTypeEnum} for the plan type or <code>null</code> if the planConfig for this UsageSeries is not set yet.
     */
    @Override
    public PlanModeTypeEnum getPlanModeType()
    {
        // Returns null instead of throwing when no plan has been added.
        if (getPlanConfigs().isEmpty())
        {
            return null;
        }
        else
        {
            return getBasePlanConfig().getPlanModeType();
        }
    }

    /**
     * @return
     *          <code>true</code> if this series is visible (i.e. enabled in legend)
     */
    @Override
    public boolean getIsVisible()
    {
        return visible;
    }
    @Override
    public void setIsVisible(boolean value)
    {
        visible = value;
    }

    public void setTotalUsage(UsageFilterEnum usageFilter, long totalUsage)
    {
        switch (usageFilter)
        {
            case All:
                allTotal = totalUsage;
                break;
            case ZeroRatedOnly:
                zeroRatedTotal = totalUsage;
                break;
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                nonZeroRatedTotal = totalUsage;
                break;
            default:
                Logger.log("UsageSeries", Logger.format("setTotalUsage for unknown usageFilter [%s]", usageFilter.name()));
        }
    }

    /**
     * An unknown filter is logged and treated as a max of 0.
     */
    private long getMaxUsage(UsageFilterEnum usageFilter)
    {
        long result = 0;

        switch (usageFilter)
        {
            case All:
                result = allMaxUsage;
                break;
            case ZeroRatedOnly:
                result = zeroRatedMaxUsage;
                break;
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                result = nonZeroRatedMaxUsage;
                break;
            default:
                Logger.log("UsageSeries", Logger.format("getMaxUsage for unknown usageFilter [%s]", usageFilter.name()));
        }

        return result;
    }

    private void setMaxUsage(UsageFilterEnum usageFilter, long maxUsage)
    {
        switch (usageFilter)
        {
            case All:
                allMaxUsage = maxUsage;
                break;
            case ZeroRatedOnly:
                zeroRatedMaxUsage = maxUsage;
                break;
            case NonZeroRatedWithUsagePermission:
            case NonZeroRatedOnly:
                nonZeroRatedMaxUsage = maxUsage;
                break;
            default:
                Logger.log("UsageSeries", Logger.format("setMaxUsage for unknown usageFilter [%s]", usageFilter.name()));
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    	// This is the wire order read by the Parcel constructor. Subclasses append their fields
    	// after calling this.
    	dest.writeList(planConfigs);
        dest.writeInt(visible ? 1 : 0);
        dest.writeMap(allUsageStats);
        dest.writeMap(zeroRatedUsageStats);
        dest.writeMap(nonZeroRatedUsageStats);
        
        dest.writeLong(allTotal);
        dest.writeLong(allMaxUsage);
        dest.writeLong(zeroRatedTotal);
        dest.writeLong(zeroRatedMaxUsage);
        dest.writeLong(nonZeroRatedTotal);
        dest.writeLong(nonZeroRatedMaxUsage);
    }
}
