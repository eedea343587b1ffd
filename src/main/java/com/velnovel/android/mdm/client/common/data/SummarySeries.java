/*
 * Summarizes one usage category over a plan period: base usage corrected by a plan adjustment,
 * peak and off-peak usage, entry lists, and usage and limits per device. The constructor clamps
 * the start date to the plan start and, only for Data, fetches the base plan's adjustment at that
 * clamped date. getDeviceLimits derives limits lazily from the keys of deviceUsages and caches
 * them, so deviceUsages must be filled before the first call. Parceling appends summary fields
 * after the base series fields. deviceLimits, usages and cutoffDate are not written.
 */
package com.velnovel.android.mdm.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.VelraNexUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import plans.Plan;

@SuppressWarnings("unchecked")
public class SummarySeries extends UsageSeries implements Parcelable
{
	public static final Parcelable.Creator<SummarySeries> CREATOR = new Parcelable.Creator<SummarySeries>()
	{
		public SummarySeries createFromParcel(Parcel in)
		{
			return new SummarySeries(in);
		}

		public SummarySeries[] newArray(int size)
		{
			return new SummarySeries[size];
		}
	};
	
	public long					baseUsage	= 0;
	public long					peakUsage	= 0;
	public long					offPeakUsage	= 0;
	public Date					startDate;
	public Date					cutoffDate;
	public List<Usage>			usages;
	public long					planAdjustment;
	public ArrayList			entries;
	public ArrayList			extras;
	public UsageCategoryEnum	category;
	public HashMap				deviceUsages;
	public HashMap				deviceLimits;
	
	/**
	 * Returns the total (adjusted) usage for this series
	 */
	@Override
	public long getTotalUsage(UsageFilterEnum usageFilter)
	{
		// Every filter gives the same adjusted total here, unlike the base series, which picks a
		// total per filter.
		return getAdjustedTotal();
	}
	
	/**
	 * Returns <code>0</code> if the sum <code>baseUsage + planAdjustment</code> is negative, or <code>baseUsage + planAdjustment</code> otherwise.
	 */
	public long getAdjustedTotal()
	{
		// The result is floored at zero: baseUsage 500 with adjustment -800 gives 0, and with
		// adjustment 200 gives 700.
		return Math.max(0, baseUsage + planAdjustment);
	}
	
	public SummarySeries(Plan planConfig, Date startDate, UsageCategoryEnum category)
	{
		super(planConfig);
				
		this.startDate = new Date(Math.max(startDate.getTime(), planConfig.getStartDate().getTime()));		
		// Uses this.startDate, the clamped value, so the adjustment is read at or after the plan
		// start. Every category other than Data gets 0.
		planAdjustment = (category.equals(UsageCategoryEnum.Data)) ? getBasePlanConfig().getPlanAdjustmentValueAtTime(this.startDate) : 0;
		entries = new ArrayList();		
		extras = new ArrayList();
		deviceUsages = new HashMap();
		deviceLimits = new HashMap();
		this.category = category;
	}
	
	public HashMap getDeviceLimits()
	{
		// The cache is keyed only on emptiness. If deviceUsages is empty, nothing is stored and
		// the work repeats on each call. Once filled, devices added to deviceUsages later get no
		// limit.
		if(deviceLimits.isEmpty())
		{
			long realUsageLimit = getBasePlanConfig().getUsageLimit();					
			ArrayList<VelraNexDevice> eligibleVelraNexDevices = new ArrayList<VelraNexDevice>(deviceUsages.keySet()); 
			// A negative plan limit means unlimited, so every device is given -1.
			if(realUsageLimit < 0 /* unlimited */)
            {
                for(VelraNexDevice velraNexDevice : eligibleVelraNexDevices)
                {
                    deviceLimits.put(velraNexDevice, -1L /* unlimited */);
                }
            }
            else
            {
                for(VelraNexDevice velraNexDevice : eligibleVelraNexDevices)
                {   
                    // The base plan must be a VelraNexPlanConfig, or the cast throws. Each
                    // device's limit is computed against the full list of devices.
                    long deviceUsageLimit = VelraNexUtil.getUsageLimitForDevice(velraNexDevice,  velraNexDevice.getVelraNexUser().getVelraNexGroup(), (VelraNexPlanConfig) getBasePlanConfig(),eligibleVelraNexDevices);
                    deviceLimits.put(velraNexDevice, deviceUsageLimit);
                }
            }
		}
		return deviceLimits;
	}
	
	public long getRemainingPeriodDuration()
	{	
		long periodDuration = getBasePlanConfig().getPlanPeriodDuration();
		
		Date periodEndTime = getBasePlanConfig().clampToPeriodBoundary(startDate, PeriodBoundary.EndBoundary);
        long remainingPeriodDuration = periodEndTime.getTime() - startDate.getTime();
        
		// With a 30-day period whose end boundary lies 10 days after startDate, this returns 10
		// days. A startDate past the boundary gives a negative difference, which is floored to 0.
		return Math.max(0, Math.min(periodDuration, remainingPeriodDuration));
	}
	
	public SummarySeries(Parcel in)
	{
		super(in);

		entries = new ArrayList<Long>();
		extras = new ArrayList<Long>();
		deviceUsages = new HashMap();
		deviceLimits = new HashMap();
		
		baseUsage = in.readLong();
		peakUsage = in.readLong();
		offPeakUsage = in.readLong();
        long date = in.readLong();
        // -1 is the marker writeToParcel uses for a null startDate.
        startDate = (date != -1) ? new Date(date) : null;
		planAdjustment = in.readLong();
		in.readList(entries, Long.class.getClassLoader());
		in.readList(extras, Long.class.getClassLoader());
		// deviceLimits stays empty after unparceling, so the first getDeviceLimits call rebuilds
		// it from these devices.
		in.readMap(deviceUsages, VelraNexDevice.class.getClassLoader());
		category = (UsageCategoryEnum) in.readParcelable(UsageCategoryEnum.class.getClassLoader());
	}

	/**
	 * Each write here must stay in step with the reads in the Parcel constructor. Adding, removing
	 * or reordering one shifts every later field.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		
		dest.writeLong(baseUsage);
		dest.writeLong(peakUsage);
		dest.writeLong(offPeakUsage);
        dest.writeLong((startDate != null) ? startDate.getTime() : -1);
		dest.writeLong(planAdjustment);
		dest.writeList(entries);		
		dest.writeList(extras);		
		dest.writeMap(deviceUsages);
		dest.writeParcelable(category, flags);
	}

	public int describeContents()
	{
		return 0;
	}
}
