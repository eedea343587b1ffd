/*
 * Represents a carrier entry that ORMLite stores in the carrier table and that passes between
 * processes as a Parcelable. It is tied to a MobileNetwork and holds a name, language, telephone
 * and SMS details, country, toll and recurring flags and a timestamp. Several columns have no
 * setters here and are filled only by ORMLite reads or by unparcelling. toString joins a labelled
 * dump of every field for logging.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "carrier")
public class Carrier
implements Parcelable
{
  @DatabaseField(columnName = "id", generatedId = true)
  private int mId;
  
  /**
   * Stored as the network's id; ORMLite creates the network on save if needed and loads it on
   * read.
   */
  @DatabaseField(columnName = "mobile_network_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
  private MobileNetwork mMobileNetwork;
  
  @DatabaseField(columnName = "name")
  private String        mName;
  
  @DatabaseField(columnName = "iso_lang")
  private String        mIsoLang;
  
  @DatabaseField(columnName = "tel")
  private String        mTel;
  
  @DatabaseField(columnName = "tel_code")
  private String        mTelCode;
  
  @DatabaseField(columnName = "sms")
  private String        mSms;
  
  @DatabaseField(columnName = "sms_payload")
  private String        mSmsPayload;
  
  @DatabaseField(columnName = "iso_country")
  private String        mIsoCountry;
  
  @DatabaseField(columnName = "is_toll")
  private boolean       mIsToll;
  
  @DatabaseField(columnName = "is_recurring")
  private boolean       mIsRecurring;
  
  /**
   * DATE_LONG stores the Date as milliseconds since the epoch in a long column.
   */
  @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG)
  private Date          mTimestamp;
  
  public Carrier()
  {
    
  }
  
  public int getId()
  {
    return mId;
  }
  
  public MobileNetwork getMobileNetwork()
  {
    return mMobileNetwork;
  }

  public String getName()
  {
    return mName;
  }
  
  public String getSms()
  {
    return mSms; 
  }
  
  public boolean getIsRecurring()
  {
    return mIsRecurring;
  }
  
  public Date getTimestamp()
  {
    return mTimestamp;
  }

  public void setMobileNetwork(MobileNetwork mNetwork)
  {
    this.mMobileNetwork = mNetwork;
  }

  public void setName(String mName)
  {
    this.mName = mName;
  }
  
  public void setSms(String mSms)
  {
    this.mSms = mSms;
  }
  
  public void setIsRecurring(boolean mIsRecurring)
  {
    this.mIsRecurring = mIsRecurring;
  }
  
  public void setTimestamp(Date mTimestamp)
  {
    this.mTimestamp = mTimestamp;
  }
  
  private List<String> getFields()
  {
    List<String> fields = new ArrayList<String>();
    
    fields.add(Logger.format("mId [%d]", mId));
    // A missing network and a missing timestamp both show as 0 in the dump.
    fields.add(Logger.format("mMobileNetwork[%d]", (mMobileNetwork == null) ? 0 : mMobileNetwork.getId()));
    fields.add(Logger.format("mName [%s]", mName));
    fields.add(Logger.format("mIsoLang [%s]", mIsoLang));
    fields.add(Logger.format("mTel [%s]", mTel));
    fields.add(Logger.format("mTelCode [%s]", mTelCode));
    fields.add(Logger.format("mSms [%s]", mSms));
    fields.add(Logger.format("mSmsPayload [%s]", mSmsPayload));
    fields.add(Logger.format("mIsoCountry [%s]", mIsoCountry));
    fields.add(Logger.format("mIsToll [%s]", String.valueOf(mIsToll)));
    fields.add(Logger.format("mIsRecurring [%s]", String.valueOf(mIsRecurring)));
    fields.add(Logger.format("mTimestamp [%d]", (mTimestamp == null) ? 0L : mTimestamp.getTime()));
    
    return fields;
  } 
  
  @Override
  public String toString()
  {
    return StringUtils.join(getFields(), ",");
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeInt(mId);
    dest.writeParcelable(mMobileNetwork, flags);
    dest.writeString(mName);
    dest.writeString(mIsoLang);
    dest.writeString(mTel);
    dest.writeString(mTelCode);
    dest.writeString(mSms);
    dest.writeString(mSmsPayload);
    dest.writeString(mIsoCountry);
    // Each boolean goes out as one byte, 1 or 0, and readFromParcel treats only 1 as true.
    dest.writeByte((byte) (mIsToll ? 1 : 0));
    dest.writeByte((byte) (mIsRecurring ? 1 : 0));
    // A null timestamp is written as 0; because 0 is read back as null, a Date at exactly the
    // epoch also comes back null.
    dest.writeLong(mTimestamp != null ? mTimestamp.getTime() : 0);
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  private void readFromParcel(Parcel in)
  {
    // Fields are read in the order writeToParcel wrote them, so adding a field means changing both
    // methods at the same position.
    mId = in.readInt();
    mMobileNetwork = in.readParcelable(MobileNetwork.class.getClassLoader());
    mName = in.readString();
    mIsoLang = in.readString();
    mTel = in.readString();
    mTelCode = in.readString();
    mSms = in.readString();
    mSmsPayload = in.readString();
    mIsoCountry = in.readString();
    mIsToll = (in.readByte() == 1);
    mIsRecurring = (in.readByte() == 1);
    long timestamp = in.readLong();
    // When the long is 0, mTimestamp keeps its default null.
    if(0 != timestamp) mTimestamp = new Date(timestamp);
  }

  public Carrier(Parcel in)
  {
    // Runs the empty constructor before reading so the object starts from its defaults.
    this();
    readFromParcel(in);
  }

  public static final Parcelable.Creator<Carrier> CREATOR = new Parcelable.Creator<Carrier>()
  {
    public Carrier createFromParcel(Parcel in)
    {
      return new Carrier(in);
    }

    public Carrier[] newArray(int size)
    {
      return new Carrier[size];
    }
  };

}
