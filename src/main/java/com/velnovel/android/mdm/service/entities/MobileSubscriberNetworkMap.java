/*
 * Plain holder pairing a hashed IMSI with MCC and MNC strings. Unlike the neighbouring entities it
 * is neither a database table nor Parcelable, and its private fields are set and read only through
 * the accessors.
 */
package com.velnovel.android.mdm.service.entities;

public class MobileSubscriberNetworkMap {

	private String mMcc;
	
	private String mMnc;
	
	private String mHashedImsi;

	@Override
	public String toString() {
		return "MobileSubscriberNetworkMap{" + 
				"mMcc='" + mMcc + '\'' +
				", mMnc='" + mMnc + '\'' +
				", mHashedImsi='" + mHashedImsi + '\'' +
				'}';
	}
	
	/*
	 * Getters
	 */
	public String getHashedImsi() {
		return mHashedImsi;
	}

	public String getMcc() {
		return mMcc;
	}
	
	public String getMnc() {
		return mMnc;
	}
	
	/*
	 * Setters
	 */
	public void setHashedImsi(String hashedImsi) {
		mHashedImsi = hashedImsi;
	}
	
	public void setMcc(String mcc) {
		mMcc = mcc;
	}
	
	public void setMnc(String mnc) {
		mMnc = mnc;
	}
}
