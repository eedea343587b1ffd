/*
 * Holds one measured amount of incoming and outgoing traffic for a usage category at a timestamp,
 * tied to a plan config, location, app version and mobile or Wi-Fi network, and stored as a row of
 * the ORMLite table usage. The same state travels as a Parcelable, written and read in one fixed
 * order, and the class is also Serializable. Setters and add methods for the two byte counts
 * remember the previous value so getTotalDeltaUsage can report the latest change. equals and
 * hashCode compare context and counts but not the id, flags or backfill period.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@DatabaseTable(tableName = "usage")
public class Usage implements Parcelable, Serializable {

	// Bit flags stored in mFlags
	public static final byte DEFAULT = 0x0;

	public static final byte STREAMING = 0x1;

	public static final byte UDP = 0x2;

	public static final byte FOREGROUND = 0x4;

	public static final byte ZERO_RATED_APP = 0x8;

	public static final byte APP_USAGE_PERMISSION_DENIED = 0x10;

	public static final byte ZERO_RATED_TIME = 0x20;

	public static final byte APP_USAGE_SETTING_UNREACHABLE = 0x40;

	public static final long BACK_FILLED = 0x80;

	@DatabaseField(columnName = "id", generatedId = true)
	private int mId;
	/**
	 * plan_config_id, timestamp and usage_category share the index name usage_index, so ORMLite
	 * builds one composite index over the three columns.
	 */
	@DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, indexName = "usage_index")
	private PlanConfig mPlanConfig;
	@DatabaseField(columnName = "location_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private Location mLocation;
	@DatabaseField(columnName = "app_version_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private AppVersion mAppVersion;
	@DatabaseField(columnName = "mobile_network_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private MobileNetwork mMobileNetwork;
	@DatabaseField(columnName = "wifi_network_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private WifiNetwork mWifiNetwork;
	@DatabaseField(columnName = "radio_access_technology", dataType = DataType.ENUM_INTEGER)
	private RatEnum mRadioAccessTechnology;
	@DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG, indexName = "usage_index")
	private Date mUsageTimestamp;
	@DatabaseField(columnName = "time_zone_offset")
	private int mTimeZoneOffset;
	@DatabaseField(columnName = "usage_category", dataType = DataType.ENUM_INTEGER, indexName = "usage_index")
	private UsageCategoryEnum mUsageCategory;
	@DatabaseField(columnName = "ingress_usage")
	private long mIngressUsage;
	@DatabaseField(columnName = "egress_usage")
	private long mEgressUsage;
	/**
	 * Holds the bit constants above OR-ed together, stored as a single long column.
	 */
	@DatabaseField(columnName = "flags")
	private long mFlags;
	@DatabaseField(columnName = "backfill_period")
	private int mBackfillPeriod;

	/**
	 * The two previous-value fields carry no DatabaseField annotation and are not parcelled, so on
	 * a loaded or unparcelled object they start at 0 and getTotalDeltaUsage equals getTotalUsage
	 * until a count changes.
	 */
	private long mLastIngressUsage;

	private long mLastEgressUsage;

	// Statics
	public static final Parcelable.Creator<Usage> CREATOR = new Parcelable.Creator<Usage>() {
		@Override
		public Usage createFromParcel(Parcel in) {
			return new Usage(in);
		}

		@Override
		public Usage[] newArray(final int size) {
			return new Usage[size];
		}
	};

	private static final String NULL = "null";

	// Debug
	private List<String> getFields() {
		List<String> fields = new ArrayList<String>();

		fields.add(Logger.format("mId [%d]", mId));
		// Related entities are logged by id only, with the literal null when unset.
		fields.add(Logger.format("mPlanConfig [%s]", mPlanConfig == null ? NULL : String.valueOf(mPlanConfig.getId())));
		fields.add(Logger.format("mLocation [%s]", mLocation == null ? NULL : String.valueOf(mLocation.getId())));
		fields.add(Logger.format("mAppVersion [%s]", mAppVersion == null ? NULL : String.valueOf(mAppVersion.getId())));
		fields.add(Logger.format("mMobileNetwork [%s]", mMobileNetwork == null ? NULL : String.valueOf(mMobileNetwork.getId())));
		fields.add(Logger.format("mWifiNetwork [%s]", mWifiNetwork == null ? NULL : String.valueOf(mWifiNetwork.getId())));
		fields.add(Logger.format("mRadioAccessTechnology [%s]", mRadioAccessTechnology == null ? NULL : mRadioAccessTechnology.name()));
		fields.add(Logger.format("mUsageTimestamp [%s]", mUsageTimestamp == null ? NULL : String.valueOf(mUsageTimestamp.getTime())));
		fields.add(Logger.format("mTimeZoneOffset [%d]", mTimeZoneOffset));
		fields.add(Logger.format("mUsageCategory [%s]", mUsageCategory == null ? NULL : mUsageCategory.name()));
		fields.add(Logger.format("mIngressUsage [%d]", mIngressUsage));
		fields.add(Logger.format("mEgressUsage [%d]", mEgressUsage));
		fields.add(Logger.format("mFlags [%d]", mFlags));
		fields.add(Logger.format("mBackfillPeriod [%d]", mBackfillPeriod));

		return fields;
	}

	/**
	 * Must stay in step with writeToParcel; the Date is always recreated, and going through
	 * setIngressUsage and setEgressUsage leaves both previous-value fields at 0 on a fresh object.
	 */
	private void readFromParcel(Parcel in) {
		setId(in.readInt());
		setPlanConfig((PlanConfig) in.readParcelable(PlanConfig.class.getClassLoader()));
		setLocation((Location) in.readParcelable(Location.class.getClassLoader()));
		setAppVersion((AppVersion) in.readParcelable(AppVersion.class.getClassLoader()));
		setMobileNetwork((MobileNetwork) in.readParcelable(MobileNetwork.class.getClassLoader()));
		setWifiNetwork((WifiNetwork) in.readParcelable(WifiNetwork.class.getClassLoader()));
		setRadioAccessTechnology((RatEnum) in.readParcelable(RatEnum.class.getClassLoader()));
		setUsageTimestamp(new Date(in.readLong()));
		setTimeZoneOffset(in.readInt());
		setUsageCategory((UsageCategoryEnum) in.readParcelable(UsageCategoryEnum.class.getClassLoader()));
		setIngressUsage(in.readLong());
		setEgressUsage(in.readLong());
		setFlags(in.readLong());
		setBackfillPeriod(in.readInt());
	}

	/**
	 * Saves the old total before adding, so a later getTotalDeltaUsage sees only this increment;
	 * for example 200 then addEgressUsage(30) gives 230 with an egress delta of 30.
	 */
	public void addEgressUsage(long egressUsage) {
		mLastEgressUsage = mEgressUsage;
		mEgressUsage += egressUsage;
	}

	/**
	 * Same pattern as addEgressUsage, for the incoming count.
	 */
	public void addIngressUsage(long ingressUsage) {
		mLastIngressUsage = mIngressUsage;
		mIngressUsage += ingressUsage;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || !(obj instanceof Usage)) {
			return false;
		}
		
		Usage other = (Usage) obj;
		
		// Every listed field must match; mId, mFlags, mBackfillPeriod and the previous-value
		// fields are left out, so a saved row equals an unsaved copy with the same content.
		if (mEgressUsage != other.mEgressUsage
				|| mIngressUsage != other.mIngressUsage
				|| mTimeZoneOffset != other.mTimeZoneOffset
				|| !Objects.equals(mAppVersion, other.mAppVersion)
				|| !Objects.equals(mLocation, other.mLocation)
				|| !Objects.equals(mMobileNetwork, other.mMobileNetwork)
				|| !Objects.equals(mPlanConfig, other.mPlanConfig)
				|| !Objects.equals(mRadioAccessTechnology, other.mRadioAccessTechnology)
				|| !Objects.equals(mUsageCategory, other.mUsageCategory)
				|| !Objects.equals(mUsageTimestamp, other.mUsageTimestamp)
				|| !Objects.equals(mWifiNetwork, other.mWifiNetwork)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Sums each direction's change since the value before its most recent update; with ingress set
	 * to 100 then 150 and egress only ever set to 40 from 0, the result is (150-100)+(40-0)=90.
	 */
	public long getTotalDeltaUsage() {
		return (mIngressUsage - mLastIngressUsage) + (mEgressUsage - mLastEgressUsage);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, combined with the usual 31 multiplier; each long is
		// folded to an int by XOR of its high and low halves.
		int result = mPlanConfig != null ? mPlanConfig.hashCode() : 0;
		
		result = 31 * result + (mLocation != null ? mLocation.hashCode() : 0);
		result = 31 * result + (mAppVersion != null ? mAppVersion.hashCode() : 0);
		result = 31 * result + (mMobileNetwork != null ? mMobileNetwork.hashCode() : 0);
		result = 31 * result + (mWifiNetwork != null ? mWifiNetwork.hashCode() : 0);
		result = 31 * result + (mRadioAccessTechnology != null ? mRadioAccessTechnology.hashCode() : 0);
		result = 31 * result + (mUsageTimestamp != null ? mUsageTimestamp.hashCode() : 0);
		result = 31 * result + mTimeZoneOffset;
		result = 31 * result + (mUsageCategory != null ? mUsageCategory.hashCode() : 0);
		result = 31 * result + (int) (mIngressUsage ^ (mIngressUsage >>> 32));
		result = 31 * result + (int) (mEgressUsage ^ (mEgressUsage >>> 32));
		
		return result;
	}

	/**
	 * Unlike addEgressUsage this replaces the total, but it still records the old value for the
	 * delta.
	 */
	public void setEgressUsage(long value) {
		mLastEgressUsage = mEgressUsage;
		mEgressUsage = value;
	}

	public void setIngressUsage(long value) {
		mLastIngressUsage = mIngressUsage;
		mIngressUsage = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mId);
		out.writeParcelable(mPlanConfig, flags);
		out.writeParcelable(mLocation, flags);
		out.writeParcelable(mAppVersion, flags);
		out.writeParcelable(mMobileNetwork, flags);
		out.writeParcelable(mWifiNetwork, flags);
		out.writeParcelable(mRadioAccessTechnology, flags);
		// mUsageTimestamp is dereferenced here, so it must be non-null before parcelling; null
		// related objects are written so they read back as null.
		out.writeLong(mUsageTimestamp.getTime());
		out.writeInt(mTimeZoneOffset);
		out.writeParcelable(mUsageCategory, flags);
		out.writeLong(mIngressUsage);
		out.writeLong(mEgressUsage);
		out.writeLong(mFlags);
		out.writeInt(mBackfillPeriod);
	}

	public Usage() {

	}

	public Usage(final Parcel in) {
		this.readFromParcel(in);
	}

	public AppVersion getAppVersion() {
		return mAppVersion;
	}

	public long getEgressUsage() {
		return mEgressUsage;
	}

	public long getFlags() {
		return mFlags;
	}

	public int getId() {
		return mId;
	}

	public long getIngressUsage() {
		return mIngressUsage;
	}

	public boolean getIsZeroRated() {
		// Nonzero when either zero-rated bit is set; flags 0x9 (STREAMING plus ZERO_RATED_APP)
		// mask to 0x8 and give true, while 0x5 masks to 0 and gives false.
		return (getFlags() & (ZERO_RATED_APP | ZERO_RATED_TIME)) > 0;
	}

	public String getKey() {
		// Category ordinal and epoch milliseconds joined by a colon, such as 2:5000 for ordinal 2
		// at 5000 ms; both the category and the timestamp must be set or this throws
		// NullPointerException.
		return Integer.toString(mUsageCategory.ordinal()) + ":" + String.valueOf(mUsageTimestamp.getTime());
	}

	public Location getLocation() {
		return mLocation;
	}

	public MobileNetwork getMobileNetwork() {
		return mMobileNetwork;
	}

	public PlanConfig getPlanConfig() {
		return mPlanConfig;
	}

	public int getTimeZoneOffset() {
		return mTimeZoneOffset;
	}

	public long getTotalUsage() {
		return mIngressUsage + mEgressUsage;
	}

	public UsageCategoryEnum getUsageCategory() {
		return mUsageCategory;
	}

	public Date getUsageTimestamp() {
		return mUsageTimestamp;
	}

	public WifiNetwork getWifiNetwork() {
		return mWifiNetwork;
	}

	public void setAppVersion(final AppVersion appVersion) {
		this.mAppVersion = appVersion;
	}

	public void setBackfillPeriod(int backfillPeriod) {
		this.mBackfillPeriod = backfillPeriod;
	}

	/**
	 * Returns the value just assigned, so a caller can store and use the flags in one expression.
	 */
	public long setFlags(long flags) {
		return mFlags = flags;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public void setLocation(final Location location) {
		this.mLocation = location;
	}

	public void setMobileNetwork(final MobileNetwork mobileNetwork) {
		this.mMobileNetwork = mobileNetwork;
	}

	public void setPlanConfig(final PlanConfig planConfig) {
		this.mPlanConfig = planConfig;
	}

	public void setRadioAccessTechnology(final RatEnum radioAccessTechnology) {
		this.mRadioAccessTechnology = radioAccessTechnology;
	}

	public void setTimeZoneOffset(int timeZoneOffset) {
		this.mTimeZoneOffset = timeZoneOffset;
	}

	public void setUsageCategory(final UsageCategoryEnum usageCategory) {
		this.mUsageCategory = usageCategory;
	}

	public void setUsageTimestamp(final Date usageTimestamp) {
		this.mUsageTimestamp = usageTimestamp;
	}

	public void setWifiNetwork(final WifiNetwork wifiNetwork) {
		this.mWifiNetwork = wifiNetwork;
	}

	@Override
	public String toString() {
		return StringUtils.join(getFields(), ",");
	}
}
