/*
 * Carries the outcome of an import or export, namely a content type, a success flag and a path,
 * and lets that outcome cross process boundaries as a Parcelable. The parcel constructor hands off
 * to readFromParcel, which must read the three fields in exactly the order writeToParcel writes
 * them: type, flag byte, path.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ImportExportResponse implements Parcelable {

	private ImportExportResponseTypeEnum mContentType;
	private boolean mResult;
	private String mPath;
	
	public ImportExportResponse () {

	}
	
	/*
	 * Parcel Related Code
	 */
	public static final Creator<ImportExportResponse> CREATOR = new Creator<ImportExportResponse>() {
		public ImportExportResponse createFromParcel(Parcel in) {
			return new ImportExportResponse(in);
		}

		public ImportExportResponse[] newArray(int size) {
			return new ImportExportResponse[size];
		}
	};

	private void readFromParcel(Parcel in) {
		// The enum's own class loader lets readParcelable locate its CREATOR.
		mContentType = in.readParcelable(ImportExportResponseTypeEnum.class.getClassLoader());
		// The flag travels as one byte, 1 for true; any other byte reads back as false.
		mResult = in.readByte() == 1;
		mPath = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mContentType, flags);
		dest.writeByte((byte) (mResult ? 1 : 0));
		dest.writeString(mPath);
	}

	public ImportExportResponse(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * Getters
	 */

	public String getPath() {
		return mPath;
	}
	
	public boolean getResult() {
		return mResult;
	}

	public ImportExportResponseTypeEnum getType() {
		return mContentType;
	}
	
	/*
	 * Setters 
	 */
	public void setPath(String path) {
		mPath = path;
	}
	
	public void setResult(boolean result) {
		mResult = result;
	}
	
	public void setType(ImportExportResponseTypeEnum type) {
		mContentType = type;
	}
}
