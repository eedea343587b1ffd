/*
 * Describes one version of an app as an ORMLite row in app_version and as a Parcelable, holding
 * the owning App, locale, display name, version string, market type and installer details.
 * Identity follows two rules: rows that have database ids compare by id, and unsaved ones compare
 * by a key joined with pipes from most fields. copyFrom moves those fields onto an existing row
 * without touching its id, and compareTo sorts versions by display name. The parcel methods write
 * and read the fields in one fixed order that both sides must keep.
 */
package com.velnovel.android.mdm.service.entities;

import provider.ForecastUtil;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.hibernation.Logger;

import util.StringUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import plans.AppInstallerInfo;

@DatabaseTable(tableName = "app_version")
public class AppVersion
implements Parcelable, Serializable, AppInstallerInfo, Comparable<AppVersion>
{
  @DatabaseField(columnName = "id", generatedId = true)
  private int               mId;

  /**
   * Stored as the App's id; ORMLite creates the App when saving if needed and loads it when this
   * row is read.
   */
  @DatabaseField(columnName = "app_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
  private App               mApp;

  @DatabaseField(columnName = "locale")
  private String            mLocale;

  @DatabaseField(columnName = "localized_display_name")
  private String            mLocalizedDisplayName;

  @DatabaseField(columnName = "version_string")
  private String            mVersionString;

  /**
   * ENUM_INTEGER stores the enum's ordinal, so a row with no value reads as the constant with
   * ordinal 0, and reordering AppMarketTypeEnum changes what stored rows mean.
   */
  @DatabaseField(columnName = "market_type", dataType = DataType.ENUM_INTEGER, defaultValue = DEFAULT_MARKET_TYPE)
  private AppMarketTypeEnum mMarketType;

  @DatabaseField(columnName = "installer_package")
  private String            mInstallerPackage;

  @DatabaseField(columnName = "installer_localized_display_name")
  private String            mInstallerLocalizedDisplayName;

  public static final String DEFAULT_VERSION     = "-1";

  private static final String DEFAULT_MARKET_TYPE = "0";

  public AppVersion()
  {
  }

  public String getVersionString()
  {
    return mVersionString;
  }

  public AppMarketTypeEnum getMarketType()
  {
    return mMarketType;
  }

  /*
   * Strings may be null when applicable. Does not return packageName.
   */
  public String getInstallerPackage()
  {
    return mInstallerPackage;
  }

  @Override
  public void setInstallerPackage(String installerPackage)
  {
    mInstallerPackage = installerPackage;
  }

  @Override
  public void setInstallerLocalizedDisplayName(String installerLocalizedDisplayName)
  {
    mInstallerLocalizedDisplayName = installerLocalizedDisplayName;
  }
  
  @Override
  public void setMarketType(AppMarketTypeEnum marketType)
  {
    mMarketType = marketType;
  }

  public App getApp()
  {
    return mApp;
  }

  public int getId()
  {
    return mId;
  }

  public String getLocale()
  {
    return mLocale;
  }

  public String getLocalizedDisplayName()
  {
    return mLocalizedDisplayName;
  }

  public void setApp(App app)
  {
    mApp = app;
  }

  public void setLocale(String mLocale)
  {
    this.mLocale = mLocale;
  }

  public void setLocalizedDisplayName(String mLocalizedDisplayName)
  {
    this.mLocalizedDisplayName = mLocalizedDisplayName;
  }

  public void setVersionString(String mVersionString)
  {
    this.mVersionString = mVersionString;
  }

  /**
   * Copies the contents of this object from the supplied object, including only the fields relevant for AppVersions.
   * <p>
   * This excludes: mId
   * <p>
   * 
   * @param from
   *          The {@link AppVersion} to copy from.
   */
  public void copyFrom(AppVersion from) 
  {
    // The same App object is shared, not duplicated; mId stays as it is, so a saved row keeps its
    // identity while taking another version's data.
    mApp = from.mApp;
    mLocale = from.mLocale;
    mLocalizedDisplayName = from.mLocalizedDisplayName;
    mVersionString = from.mVersionString;
    mMarketType = from.mMarketType;
    mInstallerPackage = from.mInstallerPackage;
    mInstallerLocalizedDisplayName = from.mInstallerLocalizedDisplayName;
  }

  @Override
  public boolean equals(Object object)
  {
    boolean equal = false;
    
    if((object != null) && object instanceof AppVersion)
    {
      AppVersion compare = (AppVersion) object;
      
      // Zero is the id before ORMLite assigns one; if either side is unsaved, say ids 12 and 0,
      // the ids cannot decide and the keys are compared instead.
      if((mId != 0) && (compare.getId() != 0))
      {
        equal = (mId == compare.getId());
      }
      else
      {
        equal = getKey().equals(compare.getKey());
      }
    }

    return equal;
  }
  
  public String getKey()
  {
    // The installer display name is left out, so two unsaved versions that differ only there are
    // equal; mMarketType must be set because its ordinal is read.
    return ForecastUtil.format("%s|%s|%s|%s|%d|%s", mApp == null ? "null" : mApp.getPackageName(), mVersionString, mLocale, mLocalizedDisplayName, mMarketType.ordinal(), mInstallerPackage);
  }

  /**
   * Compares only the package name and the version string; it does NOT compare locales and display names.
   */
  public boolean isEquivalentForDatabaseMigration(AppVersion compare)
  {
    // Both versions need an App, since each package name is read directly from it.
    return (StringUtils.isEqual(mApp.getPackageName(), compare.getApp().getPackageName()) && 
        StringUtils.isEqual(mVersionString, compare.getVersionString()));
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  private List<String> getFields()
  {
    List<String> fields = new ArrayList<String>();
    
    // mApp must be set here, as its id is read directly.
    fields.add(Logger.format("mId [%d]", mId));
    fields.add(Logger.format("mApp [%d]", mApp.getId()));
    fields.add(Logger.format("mLocale [%s]", mLocale));
    fields.add(Logger.format("mLocalizedDisplayName [%s]", mLocalizedDisplayName));
    fields.add(Logger.format("mVersionString [%s]", mVersionString));
    fields.add(Logger.format("mMarketType [%s]", mMarketType.name()));
    fields.add(Logger.format("mInstallerPackage [%s]", mInstallerPackage));
    fields.add(Logger.format("mInstallerLocalizedDisplayName [%s]", mInstallerLocalizedDisplayName));
    
    return fields;
  } 

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    // The order here must match readFromParcel field for field; a new field goes in the same
    // position in both.
    out.writeInt(mId);
    out.writeParcelable(mApp, flags);
    out.writeString(mLocale);
    out.writeString(mLocalizedDisplayName);
    out.writeString(mVersionString);
    out.writeParcelable(mMarketType, flags);
    out.writeString(mInstallerPackage);
    out.writeString(mInstallerLocalizedDisplayName);
  }

  private void readFromParcel(Parcel in)
  {
    mId = in.readInt();
    // The class loaders let the unparcelled App and market type classes be found.
    mApp = in.readParcelable(App.class.getClassLoader());
    mLocale = in.readString();
    mLocalizedDisplayName = in.readString();
    mVersionString = in.readString();
    mMarketType = in.readParcelable(AppMarketTypeEnum.class.getClassLoader());
    mInstallerPackage = in.readString();
    mInstallerLocalizedDisplayName = in.readString();
  }

  public AppVersion(Parcel in)
  {
    this();
    readFromParcel(in);
  }

  public static final Parcelable.Creator<AppVersion> CREATOR = new Parcelable.Creator<AppVersion>()
  {
    public AppVersion createFromParcel(Parcel in)
    {
      return new AppVersion(in);
    }

    public AppVersion[] newArray(int size)
    {
      return new AppVersion[size];
    }
  };

  @Override
  public int compareTo(@NonNull AppVersion arg)
  {
    // Sorts case-insensitively by display name, so "alpha" comes before "Beta"; this version's
    // display name must be non-null.
    return (getLocalizedDisplayName().compareToIgnoreCase(arg.getLocalizedDisplayName()));
  }
  
  public String toString() 
  {
    return StringUtils.join(getFields(), ",");
  }
}
