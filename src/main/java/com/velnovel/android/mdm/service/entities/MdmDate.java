/*
 * A java.util.Date that can be sent through a Parcel as its millisecond time.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MdmDate extends Date implements Parcelable {
	public MdmDate(long date) {
		super(date);
	}

	/*
	 * Parcel Related Code
	 */
	public static final Parcelable.Creator<MdmDate> CREATOR = new Parcelable.Creator<MdmDate>() {
		public MdmDate createFromParcel(Parcel in) {
			return new MdmDate(in);
		}

		public MdmDate[] newArray(int size) {
			return new MdmDate[size];
		}
	};

	private void readFromParcel(Parcel in) {
		setTime(in.readLong());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getTime());
	}

	/**
	 * The implicit Date() super call first sets the current time, and readFromParcel then
	 * overwrites it with the parceled value.
	 */
	public MdmDate(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static MdmDate fromDate(Date date) {
		// Null input yields null rather than throwing.
		return (null == date) ? null : new MdmDate(date.getTime());
	}
}
