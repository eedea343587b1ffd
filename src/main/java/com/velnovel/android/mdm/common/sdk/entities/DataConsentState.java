/*
 * Holds four consent values: a tracking flag, app and intelligence consent states, and an integer
 * MCC. It moves them between processes as a Parcelable and stores them as a colon-separated
 * string. equals, hashCode and toString all cover the same four fields.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class DataConsentState implements Parcelable {
    /**
     * The two consent fields are meant to hold one of these states, but their setters do not check
     * the value.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_REVOKED = 1;
    public static final int STATE_GRANTED = 2;
    private boolean mTrackConsent = true;
    private int mAppConsent = STATE_UNKNOWN;
    private int mIntelligenceConsent = STATE_UNKNOWN;
    /**
     * -1 marks an MCC that was never set or could not be parsed.
     */
    private int mConsentMcc = -1;

    //  Default constructor
    public DataConsentState() {
    }

    //  Parcelable constructor
    public DataConsentState(Parcel in) {
        readFromParcel(in);
    }

    //  Serialized string constructor
    public DataConsentState(String serializedString) {
        fromString(serializedString);
    }

    public int getAppConsent() {
        return mAppConsent;
    }

    public void setAppConsent(int appConsent) {
        mAppConsent = appConsent;
    }

    public int getIntelligenceConsent() {
        return mIntelligenceConsent;
    }

    public void setIntelligenceConsent(int intelligenceConsent) {
        mIntelligenceConsent = intelligenceConsent;
    }

    public boolean trackConsent() {
        return mTrackConsent;
    }

    public void trackConsent(boolean track) {
        mTrackConsent = track;
    }

    public void setConsentMcc(int consentMcc) {
        mConsentMcc = consentMcc;
    }

    public void setConsentMcc(String serializedConsentMcc) {
        try {
            mConsentMcc = Integer.parseInt(serializedConsentMcc);
        } catch (Exception e) {
            // Any parse failure, including null or non-numeric text, resets the MCC to -1 rather
            // than throwing.
            mConsentMcc = -1;
        }
    }

    public int getConsentMcc() {
        return mConsentMcc;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        if ((o != null) && (o instanceof DataConsentState)) {
            DataConsentState dataConsentState = (DataConsentState) o;
            if (dataConsentState.mTrackConsent == this.mTrackConsent
                    && dataConsentState.mAppConsent == this.mAppConsent
                    && dataConsentState.mIntelligenceConsent == this.mIntelligenceConsent
                    && dataConsentState.mConsentMcc == this.mConsentMcc) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Boxes the four fields so equal objects, as defined by equals, give equal hashes.
        return java.util.Arrays.hashCode(new Object[]{mTrackConsent, mAppConsent, mIntelligenceConsent, mConsentMcc});
    }

    @Override
    public String toString() {
        // Defaults give "1:0:0:-1"; tracking on, app consent granted, intelligence consent revoked
        // and MCC 5 give "1:2:1:5".
        return String.format(Locale.US, "%d:%d:%d:%d",
                mTrackConsent ? 1 : 0,
                mAppConsent,
                mIntelligenceConsent,
                mConsentMcc);
    }

    private void fromString(String serializedString) {
        if (serializedString != null) {
            String[] stateSplit = serializedString.split(":");
            // Null input or any other part count leaves every default untouched; "1:2:1:-1" splits
            // into four parts, since the minus sign is not a separator.
            if (stateSplit.length == 4) {
                // Only "1" means true; "0", "2" or any other number gives false.
                mTrackConsent = (1 == Integer.parseInt(stateSplit[0]));
                // A non-numeric field throws NumberFormatException, and fields parsed before it
                // keep their new values.
                mAppConsent = Integer.parseInt(stateSplit[1]);
                mIntelligenceConsent = Integer.parseInt(stateSplit[2]);
                mConsentMcc = Integer.parseInt(stateSplit[3]);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match readFromParcel exactly: byte flag, then app, intelligence and
        // MCC.
        out.writeByte((byte) (mTrackConsent ? 1 : 0));
        out.writeInt(mAppConsent);
        out.writeInt(mIntelligenceConsent);
        out.writeInt(mConsentMcc);
    }

    private void readFromParcel(Parcel in) {
        mTrackConsent = in.readByte() != 0;
        mAppConsent = in.readInt();
        mIntelligenceConsent = in.readInt();
        mConsentMcc = in.readInt();
    }

    public static final Creator<DataConsentState> CREATOR = new Creator<DataConsentState>() {
        @Override
        public DataConsentState createFromParcel(Parcel in) {
            return new DataConsentState(in);
        }

        @Override
        public DataConsentState[] newArray(int size) {
            return new DataConsentState[size];
        }
    };
}
