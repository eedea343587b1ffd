/*
 * ORMLite entity and Parcelable for an app record: package name, uid, display name and launcher
 * flag, keyed by a generated id. The deprecated bundle accessors are aliases that read and write
 * the same uid and package-name fields. Equality uses ids when both rows are saved, and otherwise
 * the package name, uid and launcher flag. Migration matching compares only the package name.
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

@DatabaseTable(tableName = "app")
public class App
        implements Parcelable, Serializable
{
    @DatabaseField(columnName = "id", generatedId = true)
    private int    mId;
    @DatabaseField(columnName = "package_name")
    private String mPackageName;
    @DatabaseField(columnName = "uid")
    private int    mUid;
    @DatabaseField(columnName = "display_name")
    private String mDisplayName;
    @DatabaseField(columnName = "is_launcher")
    private boolean mIsLauncher;

    public App()
    {}

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public int getUid()
    {
        return mUid;
    }

    public void setUid(int uid)
    {
        mUid = uid;
    }

    /**
     * Alias of getUid that reads the same field.
     */
    @Deprecated
    public int getBundleIdentifier()
    {
        return mUid;
    }

    /**
     * Alias of setUid that writes the same field.
     */
    @Deprecated
    public void setBundleIdentifier(int bundleIdentifier)
    {
        mUid = bundleIdentifier;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public void setPackageName(String packageName)
    {
        mPackageName = packageName;
    }

    /**
     * Alias of getPackageName that reads the same field.
     */
    @Deprecated
    public String getBundlePath()
    {
        return mPackageName;
    }

    /**
     * Alias of setPackageName that writes the same field.
     */
    @Deprecated
    public void setBundlePath(String bundlePath)
    {
        mPackageName = bundlePath;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public void setDisplayName(String displayName)
    {
        mDisplayName = displayName;
    }

    private boolean getIsLauncher()
    {
        return mIsLauncher;
    }

    public void setIsLauncher(boolean isLauncher)
    {
        mIsLauncher = isLauncher;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order must match readFromParcel. The launcher flag is written as a 1/0 byte.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(mId);
        out.writeString(mPackageName);
        out.writeInt(mUid);
        out.writeString(mDisplayName);
        out.writeByte((byte) (mIsLauncher ? 1 : 0));
    }

    public App(Parcel in)
    {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in)
    {
        mId          = in.readInt();
        mPackageName = in.readString();
        mUid         = in.readInt();
        mDisplayName = in.readString();
        // Only the byte 1 reads as true, matching the write side.
        mIsLauncher  = in.readByte() == 1;
    }

    public static final Creator<App> CREATOR = new Creator<App>()
    {
        public App createFromParcel(Parcel in)
        {
            return new App(in);
        }

        public App[] newArray(int size)
        {
            return new App[size];
        }
    };

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || (obj instanceof App) == false)
            return false;

        boolean result = false;

        App other = (App) obj;
        // Ids decide when both are nonzero. If either id is 0, the display name is ignored, and
        // the package name, uid and launcher flag must all match. For example, id 3 and id 0 with
        // the same package, uid and flag are equal.
        if ((mId != 0) && (other.getId() != 0))
            result = (mId == other.getId());
        else
            result = (mPackageName.equals(other.getPackageName()) &&
                    (mUid == other.getUid()) &&
                    (mIsLauncher == other.getIsLauncher()));

        return result;
    }

    /**
     * equals may match on the id alone or on the other fields alone, so no single field is shared by
     * all equal records; a constant keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        return  StringUtils.join(getFields(), ",");
    }

    @SuppressWarnings("boxing")
    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mId [%d]", mId));
        fields.add(Logger.format("mPackageName [%s]", mPackageName));
        fields.add(Logger.format("mUid [%d]", mUid));
        fields.add(Logger.format("mDisplayName [%s]", mDisplayName));
        fields.add(Logger.format("mIsLauncher [%s]", mIsLauncher));
        return fields;
    }

    /**
     * Only the package name counts, so the same package with a different uid or id still matches.
     */
    public boolean isEquivalentForDatabaseMigration(App other)
    {
        return StringUtils.isEqual(mPackageName, other.getPackageName());
    }
}
