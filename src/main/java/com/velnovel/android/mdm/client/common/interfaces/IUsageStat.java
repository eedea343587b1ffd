/*
 * Contract for one usage sample. It holds usage amounts per plan mode and a total, separate
 * ingress and egress amounts, and the app, timestamp and location it belongs to. Implementations
 * must be comparable and parcelable.
 */
package com.velnovel.android.mdm.client.common.interfaces;

import android.os.Parcelable;

import com.velnovel.android.mdm.service.entities.App;
import com.velnovel.android.mdm.service.entities.Location;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import java.util.Date;

public interface IUsageStat extends Comparable<IUsageStat>, Parcelable {
	
    long getTotalUsage();
	long getUsage(PlanModeTypeEnum planModeType);
	void addUsage(PlanModeTypeEnum planModeType, long usage);
	
	App getApp();
	Date getTimestamp();
	
	long getIngressUsage();
	void setIngressUsage(long usage);
	
	long getEgressUsage();
	void setEgressUsage(long usage);
	
	Location getLocation();
}
