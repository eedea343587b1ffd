/*
 * Holds a user's data-consent flag along with app consent, intelligence consent and consent status
 * codes. The state converts to and from a colon-separated string "d:a:i:s", where d is 1 for true,
 * and to and from a Parcel. The string constructor and toString use the same field order, as do
 * the Parcel constructor and writeToParcel. equals and hashCode both use all four fields.
 */
package com.lorsatia.tbird.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class DataConsentState implements Parcelable, Cloneable {

    // consent is set to true by default
    public boolean dataConsent = true;
    /**
     * Defaults 0, 0 and 0 together with dataConsent true are also what any failed parse falls back
     * to.
     */
    public int appConsent = 0;
    public int intelligenceConsent = 0;
    public int consentStatus = 0;

    public DataConsentState() {
    }

    /**
     * Four parts set every field. Three parts leave consentStatus at 0, and any other count, or a
     * null string, keeps the defaults. Example: "0:1:1" gives false, 1, 1, 0. Only a first part of
     * exactly 1 counts as consent, so "2:…" gives false.
     */
    public DataConsentState(String dataConsentString) {

        if (dataConsentString != null) {

            String[] dataConsentList = dataConsentString.split(":");
            try {

                if (dataConsentList.length == 4) {

                    dataConsent = Integer.parseInt(dataConsentList[0]) == 1;
                    appConsent = Integer.parseInt(dataConsentList[1]);
                    intelligenceConsent = Integer.parseInt(dataConsentList[2]);
                    consentStatus = Integer.parseInt(dataConsentList[3]);
                } else if (dataConsentList.length == 3) {
                    dataConsent = Integer.parseInt(dataConsentList[0]) == 1;
                    appConsent = Integer.parseInt(dataConsentList[1]);
                    intelligenceConsent = Integer.parseInt(dataConsentList[2]);
                }
            } catch (NumberFormatException e) {

                // Earlier fields may already be assigned when a later part fails to parse, so all
                // four are reset. Example: "1:x:2:0" ends with the defaults.
                dataConsent = true;
                appConsent = 0;
                intelligenceConsent = 0;
                consentStatus = 0;
            }
        }
    }

    public DataConsentState(Parcel in) {
        // Reads a byte and then three ints, the same order writeToParcel writes them. Changing one
        // side without the other corrupts every parcelled state.
        dataConsent = in.readByte() != 0;
        appConsent = in.readInt();
        intelligenceConsent = in.readInt();
        consentStatus = in.readInt();
    }

    public static final Creator<DataConsentState> CREATOR = new Creator() {

        public DataConsentState createFromParcel(Parcel in) {

            return new DataConsentState(in);
        }

        public DataConsentState[] newArray(int size) {

            return new DataConsentState[size];
        }
    };

    public void setAppConsent(int appConsent) {

        this.appConsent = appConsent;
    }

    public void setDataConsent(boolean dataConsent) {

        this.dataConsent = dataConsent;
    }

    public void setIntelligenceConsent(int intelligenceConsent) {

        this.intelligenceConsent = intelligenceConsent;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public Object clone() {
        try {
            // All fields are primitives, so the field-by-field copy from Object.clone gives a
            // fully independent state.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean equals(Object o) {
        return o instanceof DataConsentState && ((DataConsentState)o).dataConsent == this.dataConsent && ((DataConsentState)o).appConsent == this.appConsent && ((DataConsentState)o).intelligenceConsent == this.intelligenceConsent && ((DataConsentState)o).consentStatus == this.consentStatus;
    }

    public int hashCode() {
        // Example: true, 2, 2, 0 gives ((1*31+2)*31+2)*31+0 = 31775.
        return (((this.dataConsent ? 1 : 0) * 31 + this.appConsent) * 31 + this.intelligenceConsent) * 31 + this.consentStatus;
    }

    public int getAppConsent() {
        return this.appConsent;
    }

    public int getConsentStatus() {
        return this.consentStatus;
    }

    public int getIntelligenceConsent() {
        return this.intelligenceConsent;
    }

    public boolean isDataConsent() {
        return this.dataConsent;
    }

    public String toString() {
        // Locale.US keeps the digits ASCII so the string constructor can parse them back, for
        // example "1:2:2:0".
        return String.format(Locale.US, "%d:%d:%d:%d", this.dataConsent ? 1 : 0, this.appConsent, this.intelligenceConsent, this.consentStatus);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte)(this.dataConsent ? 1 : 0));
        parcel.writeInt(this.appConsent);
        parcel.writeInt(this.intelligenceConsent);
        parcel.writeInt(this.consentStatus);
    }

    public void setConsentStatusFromString(String consentStatus) {
        // A null or non-numeric string, for which Integer.parseInt throws NumberFormatException,
        // sets the status to -1 instead of leaving the previous value.
        try {
            this.consentStatus = Integer.parseInt(consentStatus);
        } catch (Exception e) {
            this.consentStatus = -1;
        }
    }

    public void setConsentStatus(int consentStatus) {
        this.consentStatus = consentStatus;
    }
}
