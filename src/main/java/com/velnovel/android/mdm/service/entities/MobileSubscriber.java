/*
 * Persisted and parcelable subscriber row holding a hashed IMSI and a reference to its home
 * MobileNetwork. Identity rests only on the generated id, and the home network travels inside the
 * subscriber's parcel as a nested Parcelable.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The {@code MobileSubscriber} links a hashed IMSI to its home {@code MobileNetwork}.
 */
@DatabaseTable(tableName = "mobile_subscriber")
public class MobileSubscriber implements Parcelable, Serializable {

	/**
	 * Both defaults are the same "-1" text; the no-argument constructor seeds the hashed IMSI with
	 * DEFAULT_MNC.
	 */
	public final static String DEFAULT_MCC = "-1";
	public final static String DEFAULT_MNC = "-1";
	
	@DatabaseField(columnName = "id", generatedId = true)
	private int mId;
	
	/**
	 * Stored as the network's id in mobile_network_id. ORMLite reloads the full network when a
	 * subscriber is read, and inserts a network that has no id yet when the subscriber is created.
	 */
	@DatabaseField(columnName = "mobile_network_id", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
	private MobileNetwork mHomeNetwork;
	
	@DatabaseField(columnName = "hashed_imsi")
	private String mHashedImsi;

	public MobileSubscriber() {
		mHashedImsi = DEFAULT_MNC;
	}

	/*
	 * Convenience Getter(s)
	 */
	private List<String> getFields() {
		List<String> values = new ArrayList<String>();
		values.add(Logger.format("mId [%d]", mId));
		// Logs 0 when no home network is attached.
		values.add(Logger.format("mHomeNetwork [%d]", null == mHomeNetwork ? 0 : mHomeNetwork.getId()));
		values.add(Logger.format("mHashedImsi [%s]", mHashedImsi));
		return values;
	}

	/*
	 * Parcel Related Code
	 */
	public static final Parcelable.Creator<MobileSubscriber> CREATOR = new Parcelable.Creator<MobileSubscriber>() {
		public MobileSubscriber createFromParcel(Parcel in) {
			return new MobileSubscriber(in);
		}

		public MobileSubscriber[] newArray(int size) {
			return new MobileSubscriber[size];
		}
	};

	private void readFromParcel(Parcel in) {
		mId = in.readInt();
		mHomeNetwork = in.readParcelable(MobileNetwork.class.getClassLoader());
		mHashedImsi = in.readString();
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (null != o) {
			if (o instanceof MobileSubscriber) {
				MobileSubscriber target = (MobileSubscriber) o;
				// Compares ids only, so two unsaved subscribers (both id 0) are equal whatever
				// their hash or network.
				equal = (mId == target.getId());
			}
		}
		return equal;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		// Nested write. readFromParcel must read it back at the same position with MobileNetwork's
		// class loader, and a null network reads back as null.
		dest.writeParcelable(mHomeNetwork, flags);
		dest.writeString(mHashedImsi);
	}

	public MobileSubscriber(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public MobileNetwork getHomeNetwork() {
		return mHomeNetwork;
	}
	
	public int getId() {
		return mId;
	}
	
	/*
	 * Setters
	 */
	public void setHomeNetwork(MobileNetwork homeNetwork) {
		mHomeNetwork = homeNetwork;
	}
	
	public void setId(int id) {
		mId = id;
	}

	@Override
	public String toString() {
		return StringUtils.join(getFields(), ",");
	}
}
