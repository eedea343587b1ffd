/*
 * Holds one usage record: ingress and egress bytes, a timestamp, an app, a location, and amounts
 * per plan mode. A stat is built from a service Usage, copied from another stat, or read from a
 * parcel. getUniqueKey joins timestamp, package name and location key so a series can merge stats
 * that share all three. The parcel order is identical in the write and the read, and writing needs
 * a non-null timestamp.
 */
package com.velnovel.android.mdm.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.mdm.client.common.interfaces.IUsageStat;
import com.velnovel.android.mdm.service.entities.App;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.Location;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.Usage;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UsageStat implements IUsageStat
{
    // Parcelable Implementation
    public static final Parcelable.Creator<UsageStat> CREATOR = new Parcelable.Creator<UsageStat>()
    {
        @Override
        public UsageStat createFromParcel(Parcel in)
        {
            return new UsageStat(in);
        }

        @Override
        public UsageStat[] newArray(int size)
        {
            return new UsageStat[size];
        }
    };

    // Members
    public final HashMap usageByPlanMode = new HashMap(); 
    public long	ingressUsage;
    public long	egressUsage;
    public Date    timestamp;
    public App     app;
	public Location location;
    
	// Methods

    public UsageStat(IUsageStat usageStat)
    {
        this.ingressUsage = usageStat.getIngressUsage();
        this.egressUsage = usageStat.getEgressUsage();
        this.timestamp = usageStat.getTimestamp();
        this.app = usageStat.getApp();
		this.location = usageStat.getLocation();
        // Only a UsageStat carries plan-mode amounts. Another IUsageStat type copies just its byte
        // counts, timestamp, app and location. putAll fills this stat's own map, while app and
        // location remain shared references.
        if (usageStat instanceof UsageStat)
        {
            this.usageByPlanMode.putAll(((UsageStat) usageStat).usageByPlanMode);
        }
    }

    public UsageStat(Usage usage)
    {
    	AppVersion appVersion = usage.getAppVersion();
    	
        this.ingressUsage = usage.getIngressUsage();
        this.egressUsage = usage.getEgressUsage();
        this.timestamp = usage.getUsageTimestamp();

        // A Usage with no app version leaves app null, which shows up as an empty middle segment
        // of the unique key. This constructor leaves the plan-mode map empty.
        if (appVersion != null)
        {
            this.app = appVersion.getApp();
        }

        this.location = usage.getLocation();
    }

    public UsageStat(Parcel in)
    {
        ingressUsage = in.readLong();
        egressUsage = in.readLong();
        // After unparceling the timestamp is never null, since writeToParcel always writes a real
        // time.
        timestamp = new Date(in.readLong());
        app = (App) in.readParcelable(App.class.getClassLoader());
        location = (Location) in.readParcelable(Location.class.getClassLoader());
        in.readMap(usageByPlanMode, PlanModeTypeEnum.class.getClassLoader());
    }

    @Override
    public long getTotalUsage()
    {
        return ingressUsage + egressUsage;
    }

    @Override
    public long getUsage(PlanModeTypeEnum planModeType)
    {
    	Object usage = usageByPlanMode.get(planModeType);
        // A plan mode with no entry counts as 0. Stored values are boxed longs, unboxed by the
        // cast.
        return (usage == null) ? 0 : (long) usage;
    }

    @Override
    public void addUsage(PlanModeTypeEnum planModeType, long usage)
    {
    	Object existingUsage = usageByPlanMode.get(planModeType);
    	
    	if(existingUsage != null)
    	{
    		// Adds to the existing amount for that mode, so 300 plus 200 stores 500.
    		usageByPlanMode.put(planModeType, (long) existingUsage + usage);
    	}
    	else
    	{
    		usageByPlanMode.put(planModeType, usage);
    	}
    }

    /**
     * Method returns a key to uniquely identify this UsageStat in a HashMap.
     */
    public String getUniqueKey()
    {
    	// A timestamp of 1000 ms, package "a.b" and location key "k" give "1000/a.b/k". Null parts
    	// leave empty segments, as in "1000//". Byte counts are not part of the key, so stats
    	// differing only in usage collide.
    	String uniqueKey = String.format(Locale.getDefault(), "%s/%s/%s",
				timestamp == null ? "" : String.valueOf(timestamp.getTime()),
				app == null ? "" : app.getPackageName(),
				location == null ? "" : location.getKey());
    	
    	return uniqueKey;
    }

    @Override
    public int compareTo(IUsageStat other)
    {
        IUsageStat context = (IUsageStat) other;

        // Orders by total bytes. A null other falls through to -1, so any stat sorts below null.
        if (context != null)
        {
            if (this.getTotalUsage() > context.getTotalUsage())
            {
                return 1;
            }
            else if (this.getTotalUsage() == context.getTotalUsage())
            {
                return 0;
            }
        }

        return -1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(ingressUsage);
        dest.writeLong(egressUsage);
        dest.writeLong(timestamp.getTime());
        dest.writeParcelable(app, 0);
        dest.writeParcelable(location, 0);
        // Read back with the PlanModeTypeEnum class loader in the Parcel constructor, which
        // resolves the map's enum keys.
        dest.writeMap(usageByPlanMode);
    }

	@Override
	public Location getLocation()
	{
		return location;
	}

    @Override
    public long getIngressUsage()
    {
        return ingressUsage;
    }

    @Override
    public long getEgressUsage()
    {
        return egressUsage;
    }

    @Override
    public Date getTimestamp()
    {
        return timestamp;
    }

    @Override
    public App getApp()
    {
        return app;
    }

    @Override
    public void setIngressUsage(long ingressUsage)
    {
        this.ingressUsage = ingressUsage;
    }

    @Override
    public void setEgressUsage(long egressUsage)
    {
        this.egressUsage = egressUsage;
    }
}
