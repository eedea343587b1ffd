package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Category of a usage record or plan. Stored and parcelled by ordinal: Data must stay first.
 */
public enum UsageCategoryEnum implements Parcelable, Serializable {
	Data,
	Voice,
	Message;

	/*
	 * Parcel Related Code
	 */
	public static final Parcelable.Creator<UsageCategoryEnum> CREATOR = new Parcelable.Creator<UsageCategoryEnum>() {
		public UsageCategoryEnum createFromParcel(Parcel in) {
			return values()[in.readInt()];
		}

		public UsageCategoryEnum[] newArray(int size) {
			return new UsageCategoryEnum[size];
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
