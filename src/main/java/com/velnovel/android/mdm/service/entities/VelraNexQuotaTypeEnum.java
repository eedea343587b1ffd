package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * How a shared plan group's quota is given to its members.
 */
public enum VelraNexQuotaTypeEnum implements Parcelable, Serializable {
	Unknown,
	Relative,
	Absolute;

	/*
	 * Parcel Related Code
	 */
	public static final Parcelable.Creator<VelraNexQuotaTypeEnum> CREATOR = new Parcelable.Creator<VelraNexQuotaTypeEnum>() {
		public VelraNexQuotaTypeEnum createFromParcel(Parcel in) {
			return values()[in.readInt()];
		}

		public VelraNexQuotaTypeEnum[] newArray(int size) {
			return new VelraNexQuotaTypeEnum[size];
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
