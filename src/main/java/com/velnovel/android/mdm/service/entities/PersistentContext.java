/*
 * Persisted key-value entry in the persistent_context table, with a unique non-null key and a
 * non-null string value that callers may read back as text, int or long. Both the Parcel round
 * trip and toString cover id, key and value, and the migration check matches rows by key alone.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "persistent_context")
public class PersistentContext implements Parcelable {
	
	@DatabaseField(columnName = "id", generatedId = true)
	private int mId;
	
	/**
	 * Unique, so inserting a second row with the same key fails at the database.
	 */
	@DatabaseField(canBeNull = false, columnName = "key", unique = true)
	private String mKey;
	
	@DatabaseField(canBeNull = false, columnName = "value")
	private String mValue;
	
	public PersistentContext() {
		
	}

	public PersistentContext(String key, String value) {
		mKey = key;
		mValue = value;
	}
	
	/*
	 * Convenience Getter(s)
	 */
	private List<String> getFields() {
		List<String> values = new ArrayList<String>();
		values.add(Logger.format("mId [%d]", mId));
		values.add(Logger.format("mKey [%s]", mKey));
		values.add(Logger.format("mValue [%s]", mValue));
		return values;
	}
	
	/*
	 * Parcel Related Code
	 */
	public static final Parcelable.Creator<PersistentContext> CREATOR = new Parcelable.Creator<PersistentContext>() {
		public PersistentContext createFromParcel(Parcel in) {
			return new PersistentContext(in);
		}

		public PersistentContext[] newArray(int size) {
			return new PersistentContext[size];
		}
	};

	private void readFromParcel(Parcel in) {
		mId = in.readInt();
		mKey = in.readString();
		mValue = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mKey);
		dest.writeString(mValue);
	}

	public PersistentContext(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getId() {
		return mId;
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}

	public int getValueAsInt() {
		// Parses the stored text, so "42" gives 42. A null or non-numeric value, or one beyond int
		// range such as "3000000000", throws NumberFormatException.
		return Integer.parseInt(mValue);
	}

	public long getValueAsLong() {
		// Use this for values past int range; "3000000000" parses here.
		return Long.parseLong(mValue);
	}
	
	public boolean isEquivalentForDatabaseMigration(PersistentContext target) {
		// Matching by key alone fits the unique key column, so entries whose values differ still
		// count as the same entry.
		return mKey.equals(target.getKey());
	}
	
	/*
	 * Setters
	 */
	public void setId(int id) {
		mId = id;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public void setValue(String value) {
		mValue = value; 
	}
	
	@Override
	public String toString() {
		return StringUtils.join(getFields(), ",");
	}
}
