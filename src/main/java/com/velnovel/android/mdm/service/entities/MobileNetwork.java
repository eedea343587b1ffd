/*
 * Persisted and parcelable mobile network record identified by MCC, MNC and a CDMA flag, with an
 * optional country name and ISO code. ORMLite maps it to the mobile_network table with a generated
 * id, and MobileSubscriber rows reference it as their home network. equals and the migration check
 * decide identity from the codes, while the Parcel round trip copies all six fields in a fixed
 * order.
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

@DatabaseTable(tableName = "mobile_network")
public class MobileNetwork implements Parcelable, Serializable {

	@DatabaseField(columnName = "id", generatedId = true)
	private int mId;
	
	@DatabaseField(columnName = "country")
	private String mCountry;
	
	@DatabaseField(columnName = "iso_country_code")
	private String mIsoCountryCode;
	
	@DatabaseField(canBeNull = false, columnName = "mcc")
	private String mMcc;

	@DatabaseField(canBeNull = false, columnName = "mnc")
	private String mMnc;

	@DatabaseField(canBeNull = false, columnName = "is_cdma")
	private boolean mIsCdma;

	public MobileNetwork() {

	}

	/*
	 * Convenience Getter(s)
	 */
	private List<String> getFields() {
		List<String> values = new ArrayList<String>();
		values.add(Logger.format("mId [%d]", mId));
		values.add(Logger.format("mCountry [%s]", mCountry));
		values.add(Logger.format("mIsoCountryCode [%s]", mIsoCountryCode));
		values.add(Logger.format("mMcc [%s]", mMcc));
		values.add(Logger.format("mMnc [%s]", mMnc));
		// The boolean is turned into a string so it fits the %s placeholder.
		values.add(Logger.format("mIsCdma [%s]", String.valueOf(mIsCdma)));
		return values;
	}

	/*
	 * Parcel Related Code
	 */
	public static final Parcelable.Creator<MobileNetwork> CREATOR = new Parcelable.Creator<MobileNetwork>() {
		public MobileNetwork createFromParcel(Parcel in) {
			return new MobileNetwork(in);
		}

		public MobileNetwork[] newArray(int size) {
			return new MobileNetwork[size];
		}
	};

	private void readFromParcel(Parcel in) {
		mId = in.readInt();
		mCountry = in.readString();
		mIsoCountryCode = in.readString();
		mMcc = in.readString();
		mMnc = in.readString();
		mIsCdma = in.readByte() == 1;
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (null != o) {
			if (o instanceof MobileNetwork) {
				MobileNetwork target = (MobileNetwork) o;

				// While either id is still 0 (not yet inserted), the networks match on MCC, MNC
				// and CDMA flag, calling equals on this object's codes, so both must be set. Once
				// both have ids, only the ids count.
				if (0 == mId || 0 == target.getId()) {
					equal = mMcc.equals(target.getMcc()) && mMnc.equals(target.getMnc()) && mIsCdma == target.getIsCdma();
				} else {
					equal = mId == target.getId();
				}
			}
		}
		return equal;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mCountry);
		dest.writeString(mIsoCountryCode);
		dest.writeString(mMcc);
		dest.writeString(mMnc);
		// Must mirror readFromParcel field for field; the CDMA flag is a single byte, and only 1
		// reads back as true.
		dest.writeByte((byte) (mIsCdma ? 1 : 0));
	}

	public MobileNetwork(Parcel in) {
		readFromParcel(in);
	}

	/*
	 * Getters
	 */
	private boolean getIsCdma() {
		return mIsCdma;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCountry() {
		return mCountry;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getIsoCountryCode() {
		return mIsoCountryCode;
	}
	
	public String getMcc() {
		return mMcc;
	}
	
	public String getMnc() {
		return mMnc;
	}
	
	/**
	 * Looser than equals, because it ignores ids, country data and the CDMA flag. Two rows with
	 * the same MCC and MNC therefore count as the same network across a migration, and this
	 * object's codes must be non-null.
	 */
	public boolean isEquivalentForDatabaseMigration(MobileNetwork target) {
		return mMcc.equals(target.getMcc()) && mMnc.equals(target.getMnc());
	}

	/*
	 * Setters 
	 */
	public void setCountry(String country) {
		mCountry = country;
	}
	
	public void setId(int id) {
		mId = id;
	}
	
	public void setIsCdma(boolean isCdma) {
		mIsCdma = isCdma;
	}
	
	public void setIsoCountryCode(String isoCountryCode) {
		mIsoCountryCode = isoCountryCode;
	}
	
	public void setMcc(String mcc) {
		mMcc = mcc;
	}
	
	public void setMnc(String mnc) {
		mMnc = mnc;
	}

	@Override
	public String toString() {
		return StringUtils.join(getFields(), ",");
	}
}
