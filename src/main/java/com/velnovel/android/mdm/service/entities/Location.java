/*
 * Persisted and parcelable geographic point, held as integer latitude and longitude plus a
 * granularity, with an accuracy kept only in memory. ORMLite maps the id, latitude, longitude and
 * granularity to columns of the location table, and the Parcel round trip carries the same four
 * ints in the same order. Accuracy is neither stored nor parceled, so it comes back as 0 by either
 * route, yet equals and the migration check still compare it.
 */
package com.velnovel.android.mdm.service.entities;

import provider.ForecastUtil;

import android.os.Parcel;
import android.os.Parcelable;

import app.hibernation.Logger;

import util.StringUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "location")
public class Location implements Parcelable, Serializable {

	private static final double MIRCROSECONDS = 1000000d;
	
	@DatabaseField(columnName = "id", generatedId = true)
	private int mId;
	
	@DatabaseField(canBeNull = false, columnName = "latitude")
	private int mLatitude;
	
	@DatabaseField(canBeNull = false, columnName = "longitude")
	private int mLongitude;

	@DatabaseField(canBeNull = false, columnName = "granularity")
	private int mGranularity;

	private float mAccuracy;

	public Location() {

	}

	/*
	 * Convenience Getter(s)
	 */
	private List<String> getFields() {
		List<String> values = new ArrayList<String>();
		values.add(Logger.format("mId [%d]", mId));
		values.add(Logger.format("mLatitude [%d]", mLatitude));
		values.add(Logger.format("mLongitude [%d]", mLongitude));
		values.add(Logger.format("mGranularity [%d]", mGranularity));
		return values;
	}

	/*
	 * Parcel Related Code
	 */
	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		public Location[] newArray(int size) {
			return new Location[size];
		}
	};

	private void readFromParcel(Parcel in) {
		mId = in.readInt();
		mLatitude = in.readInt();
		mLongitude = in.readInt();
		mGranularity = in.readInt();
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (null != o) {
			if (o instanceof Location) {
				Location target = (Location) o;
				// An id of 0 means the row has not been generated yet, so if either side is
				// unsaved the check switches to comparing values. Otherwise ids alone decide:
				// saved ids 4 and 4 are equal even if their coordinates differ.
				if (0 == mId || 0 == target.getId()) {
					equal = (mLatitude == target.getLatitude()) && (mLongitude == target.getLongitude()) &&
							(mGranularity == target.getGranularity()) && (mAccuracy == target.getAccuracy());
				} else {
					equal = mId == target.getId();
				}
			}
		}
		return equal;
	}
	
	public String getKey() {
		// Builds the key from latitude and longitude only, with a slash-separated pattern, so
		// locations that differ only in granularity share a key.
		return ForecastUtil.format("%d/%d", getLatitude(), getLongitude());
	}
	
	/**
	 * Same value test as the unsaved branch of equals, but ignoring ids, so a row can be matched
	 * across databases whose ids differ.
	 */
	public boolean isEquivalentForDatabaseMigration(Location target) {
		return (mLatitude == target.getLatitude()) && (mLongitude == target.getLongitude()) &&
				(mGranularity == target.getGranularity()) && (mAccuracy == target.getAccuracy());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeInt(mLatitude);
		dest.writeInt(mLongitude);
		dest.writeInt(mGranularity);
	}

	public Location(Parcel in) {
		readFromParcel(in);
	}

	/*
	 * Getters
	 */
	private int getGranularity() {
		return mGranularity;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public float getAccuracy() {
		return mAccuracy;
	}
	
	public int getId() {
		return mId;
	}

	public int getLatitude() {
		return mLatitude;
	}

	public int getLongitude() {
		return mLongitude;
	}
	
	/*
	 * Setters
	 */
	public void setAccuracy(float accuracy) {
		mAccuracy = accuracy;
	}
	
	@Override
	public String toString() {
		return StringUtils.join(getFields(), ",");
	}
}
