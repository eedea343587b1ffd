package com.lorsatia.tbird.core.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorsatia.tbird.core.engine.common.util.Logger;

import java.util.Locale;

/**
 * Tbird DataConsentState.
 *
 */
public class DataConsentState implements Parcelable, Cloneable
{
    public static final Parcelable.Creator<DataConsentState> CREATOR = new Parcelable.Creator<DataConsentState>()
    {
        @Override
        public DataConsentState createFromParcel(Parcel in)
        {
            return new DataConsentState(in);
        }

        @Override
        public DataConsentState[] newArray(int size)
        {
            return new DataConsentState[size];
        }
    };
    
    private boolean enabled = true;
    
    private int localLevel = 0;
    
    private int remoteLevel = 0;
    
    private int version = 0;

    
    public DataConsentState()
    {
    }
    
    /**
     * Convenience constructor
     */
    public DataConsentState(Parcel inputParcel)
    {
        readFromParcel(inputParcel);
    }
    
    /**
     * Convenience constructor that can accept a String value in the form recognized by parseFromString().
     */
    public DataConsentState(String dataConsentString)
    {
        this.parseFromString(dataConsentString);
    }
    
    /**
     * @return the localLevel
     */
    public final int getLocalLevel()
    {
        return localLevel;
    }

    /**
     * @param localLevel The localLevel to set.
     */
    public final void setLocalLevel(int localLevel)
    {
        this.localLevel = localLevel;
    }

    /**
     * @return the remoteLevel
     */
    public final int getRemoteLevel()
    {
        return remoteLevel;
    }
     
    /**
     * @param remoteLevel The remoteLevel to set.
     */
    public final void setRemoteLevel(int remoteLevel)
    {
        this.remoteLevel = remoteLevel;
    }

    /**
     * @return the enabled
     */
    public final boolean isEnabled()
    {
        return enabled;
    }
  
    /**
     * @param enabled the enabled to set
     */
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    /**
     * Set the consent version
     * @param version the version to set
     */
    public final void setVersion(int version)
    {
        this.version = version;
    }
    
    /**
     * Get the consent version
     * @return the version
     */
    public final int getVersion()
    {
        return version;
    }
    
    /**
     * Convenience method for parsing a String version; the version becomes -1 if it can't be parsed.
     * @param versionString the version as a String
     */
    public final void setVersionFromString(String versionString)
    {
        try
        {
            this.version = Integer.parseInt(versionString);
        }
        catch (Exception ex)
        {
            this.version = -1;
        }
    }
    
    /**
     * Implement equals override
     */
    @Override
    public boolean equals(Object object)
    {
        if (object instanceof DataConsentState)
        {
            DataConsentState other = (DataConsentState) object;
            return other.enabled == this.enabled && other.localLevel == this.localLevel && other.remoteLevel == this.remoteLevel && other.version == this.version;
        }
        return false;
    }
    
    /**
     * Implement hashCode override consistent with equals
     */
    @Override
    public int hashCode()
    {
        int result = this.enabled ? 1 : 0;
        result = 31 * result + this.localLevel;
        result = 31 * result + this.remoteLevel;
        result = 31 * result + this.version;
        return result;
    }
    
    /**
     * Implement toString override
     */
    @Override
    public String toString()
    {
        return String.format(Locale.US, "%d:%d:%d:%d", this.enabled ? 1 : 0, this.localLevel, this.remoteLevel, this.version);
    }
    
    /**
     * Implement clone override
     */
    @Override
    public Object clone()
    {
        Object returnObject = null;
        try
        {
            returnObject = super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            ex.printStackTrace();
        }
        return returnObject;
    }
    
    /**
     * Set the state from a string in the format [ENABLED]:[LOCAL LEVEL]:[REMOTE LEVEL]:[VERSION], where the version
     * part may be left out; each part is an integer and the parts are separated by colons. If a part can't be parsed,
     * the default values are used.
     * @param dataConsentString The string from which to parse out the state.
     */
    private void parseFromString(String dataConsentString)
    {
        if (dataConsentString != null)
        {
            String[] dataConsentParts = dataConsentString.split(":");
            try
            {
                if (dataConsentParts.length == 4)
                {
                    this.enabled = Integer.parseInt(dataConsentParts[0]) == 1 ? true : false;
                    this.localLevel = Integer.parseInt(dataConsentParts[1]);
                    this.remoteLevel = Integer.parseInt(dataConsentParts[2]);
                    this.version = Integer.parseInt(dataConsentParts[3]);
                }
                else if (dataConsentParts.length == 3)
                {
                    this.enabled = Integer.parseInt(dataConsentParts[0]) == 1 ? true : false;
                    this.localLevel = Integer.parseInt(dataConsentParts[1]);
                    this.remoteLevel = Integer.parseInt(dataConsentParts[2]);
                }
            }
            catch (NumberFormatException ex)
            {
                this.enabled = true;
                this.localLevel = 0;
                this.remoteLevel = 0;
                this.version = 0;
                Logger.warn("DataConsentState", "There was an issue parsing the DataConsentState String, using default values");
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeInt(localLevel);
        dest.writeInt(remoteLevel);
        dest.writeInt(version);
    }
    
    private void readFromParcel(Parcel src)
    {
        this.enabled = src.readByte() != 0;
        this.localLevel = src.readInt();
        this.remoteLevel = src.readInt();
        this.version = src.readInt();
    }
}
