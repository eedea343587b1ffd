/*
 * Describes a member of a group, with a display name and the user id the server uses. ORMLite
 * stores it in the shared_plan_user table, and it moves between components as a Parcelable. The
 * group is a required foreign row that ORMLite creates with the user if new and reloads on each
 * read.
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

@DatabaseTable(tableName = "shared_plan_user")
public class VelraNexUser implements Parcelable, Serializable {
	/**
	 * Assigned by the database on insert; 0 means the user has not been stored yet.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int mId;

	@DatabaseField(foreign = true, columnName = "shared_plan_group_id", canBeNull = false, foreignAutoCreate = true, foreignAutoRefresh = true)
	private VelraNexGroup mVelraNexGroup;

	@DatabaseField(columnName = "display_name")
	private String mDisplayName;

	@DatabaseField(columnName = "server_user_id")
	private String mServerUserId;

	public VelraNexUser() {
	}
	
    /**
     * The group shows by id, or 0 when unset, so the log line never prints the whole group object.
     */
    private List<String> getFields() {
    	List<String> fields = new ArrayList<String>();
		fields.add(Logger.format("mId [%d]", mId));
		fields.add(Logger.format("mVelraNexGroup [%d]", (null == mVelraNexGroup)? 0 : mVelraNexGroup.getId()));
		fields.add(Logger.format("mAdminPassword [%s]", mDisplayName));
		fields.add(Logger.format("mGroupPin [%s]", mServerUserId));
		return fields;
    }
    
	@Override
    public String toString() {
		return StringUtils.join(getFields(), ",");
    }

    
    
    // Parcelable Implementation

	@Override
	public int describeContents() {
		return 0;
	}

    private void readFromParcel(Parcel in) {
    	mId = in.readInt();
    	// The group is rebuilt through its own Parcelable code, so the read order here must match
    	// writeToParcel: id, group, display name, server user id.
    	mVelraNexGroup = in.readParcelable(VelraNexGroup.class.getClassLoader());
    	mDisplayName = in.readString();
    	mServerUserId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	out.writeInt(mId);
    	// Writes the whole group rather than its id; a null group is written as a null marker and
    	// comes back as null.
    	out.writeParcelable(mVelraNexGroup, flags);
    	out.writeString(mDisplayName);
    	out.writeString(mServerUserId);
    }

    /**
     * Android looks up this field by the name CREATOR when reading users from a parcel.
     */
    public static final Parcelable.Creator<VelraNexUser> CREATOR =
            new Parcelable.Creator<VelraNexUser>()
            {
                    @Override
                    public VelraNexUser createFromParcel(Parcel in)
                    {
                            return new VelraNexUser(in);
                    }
                    @Override
                    public VelraNexUser[] newArray(int size)
                    {
                            return new VelraNexUser[size];
                    }
            };

    public VelraNexUser(Parcel in)
    {
            readFromParcel(in);
    } 
	
    
    // Get / Set Methods

	public String getDisplayName() {
		return mDisplayName;
	}

	public int getId() {
		return mId;
	}

	public String getServerUserId() {
		return mServerUserId;
	}

	public VelraNexGroup getVelraNexGroup() {
		return mVelraNexGroup;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setServerUserId(String serverUserId) {
		mServerUserId = serverUserId;
	}

	public void setVelraNexGroup(VelraNexGroup velraNexGroup) {
		mVelraNexGroup = velraNexGroup;
	}
	
	
}
