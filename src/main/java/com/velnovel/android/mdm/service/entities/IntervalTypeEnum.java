/*
 * Schedule interval kinds that travel through a Parcel as their ordinal int.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public enum IntervalTypeEnum implements Parcelable, Serializable {
	Unknown,
	Hourly,
	Daily,
	Weekly,
	Monthly;

	/*
	 * Parcel Related Code
	 */
	public static final Parcelable.Creator<IntervalTypeEnum> CREATOR = new Parcelable.Creator<IntervalTypeEnum>() {
		public IntervalTypeEnum createFromParcel(Parcel in) {
			// Indexes values() by the stored ordinal, so reordering or inserting constants changes
			// what older parcels decode to, and an out-of-range int throws.
			return values()[in.readInt()];
		}

		public IntervalTypeEnum[] newArray(int size) {
			return new IntervalTypeEnum[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordinal());
	}
}
