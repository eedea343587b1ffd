/*
 * Components of a persistent notification, parceled as their ordinal int.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

public enum PersistentNotificationComponentEnum implements Parcelable {
	Notification,
	StatusIcon,
	Mobile,
	Roaming,
	Wifi;

	/*
	 * Parcel Related Code
	 */
	public static final Parcelable.Creator<PersistentNotificationComponentEnum> CREATOR = new Parcelable.Creator<PersistentNotificationComponentEnum>() {
		public PersistentNotificationComponentEnum createFromParcel(Parcel in) {
			// Decodes by position in values(), so the constants must keep their order for parcels
			// to read back as written; an index outside 0 to 4 throws.
			return values()[in.readInt()];
		}

		public PersistentNotificationComponentEnum[] newArray(int size) {
			return new PersistentNotificationComponentEnum[size];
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
