/*
 * Four filter choices that cross process boundaries as a Parcelable by their ordinal.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

public enum UsageFilterEnum implements Parcelable {
	ZeroRatedOnly,
	NonZeroRatedOnly,
	NonZeroRatedWithUsagePermission,
	All;

	public static final Parcelable.Creator<UsageFilterEnum> CREATOR = new Parcelable.Creator<UsageFilterEnum>() {
		@Override
		public UsageFilterEnum createFromParcel(final Parcel in) {
			// Looks the constant up by ordinal, so reordering the constants changes what earlier
			// parcels mean, and an out-of-range int throws.
			return UsageFilterEnum.values()[in.readInt()];
		}

		@Override
		public UsageFilterEnum[] newArray(final int size) {
			return new UsageFilterEnum[size];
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
