package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import app.hibernation.Logger;

/**
 * Each radio access technology has a numeric type, a display name and a speed rank. The rank does
 * not follow declaration order. For example, IDEN ranks 1, below GPRS at 2. HSPA+ ranks 13, above
 * HSPA at 12 but below EHRPD at 14. LTE ranks highest at 15.
 */
public enum RatEnum implements Parcelable {
    UNKNOWN(0, "unknown", 0),
    GPRS(1, "GPRS", 2),
    EDGE(2, "EDGE", 3),
    UMTS(3, "UMTS", 4),
    CDMA(4, "CDMA", 5),
    EVDO_0(5, "EVDO_0", 7),
    EVDO_A(6, "EVDO_A", 8),
    ONE_X_RTT(7, "1xRTT", 6),
    HSDPA(8, "HSDPA", 10),
    HSUPA(9, "HSUPA", 11),
    HSPA(10, "HSPA", 12),
    IDEN(11, "IDEN", 1),
    EVDO_B(12, "EVDO_B", 9),
    LTE(13, "LTE", 15),
    EHRPD(14, "EHRPD", 14),
    HSPAP(15, "HSPA+", 13);

    // These match the TelephonyManager RAT type constants
    private int mType;

    private String mName;

    private int mSpeedRank;

    RatEnum(int type, String typeName, int rank) {
        mType = type;
        mName = typeName;
        mSpeedRank = rank;
    }

    public final int getType() {
        return mType;
    }

    /**
     * Get the string name for this RAT enum
     *
     * @return - String name for this RAT enum
     */
    public final String getName() {
        return mName;
    }

    /**
     * Get the speed rank se we can compare RATs and determine if one is faster than the other. A higher number means
     * it's faster. The same rank isn't necessarily the same speed but has the same speed rank as defined by this
     * entity.
     *
     * @return - the speed rank, higher is better
     */
    public final int getSpeedRank() {
        return mSpeedRank;
    }

    /**
     * Create a RatEnum type from the type enumeration in Telephony Manager (i.e. TelephonyManager.NETWORK_TYPE_GPRS)
     *
     * @param telephonyManagerType The integer type of the RAT to map to our enumeration. Refer to TelephonyManager
     * NETWORK_TYPE_XXX for possible inputs.
     * @return - The RatEnum corresponding to the provided telephonyManagerType.
     */
    public static RatEnum fromTelephonyManagerType(int telephonyManagerType) {
        // Matching is done against the TelephonyManager constants by name, not through mType. A
        // new constant therefore needs a case here as well as an enum entry.
        final String TAG = "RatEnum";
        RatEnum ratEnum;
        switch (telephonyManagerType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                ratEnum = ONE_X_RTT;
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                ratEnum = CDMA;
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                ratEnum = EDGE;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                ratEnum = EVDO_0;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                ratEnum = EVDO_A;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                ratEnum = EVDO_B;
                break;

            case TelephonyManager.NETWORK_TYPE_GPRS:
                ratEnum = GPRS;
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                ratEnum = HSDPA;
                break;

            case TelephonyManager.NETWORK_TYPE_HSPA:
                ratEnum = HSPA;
                break;

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                ratEnum = HSPAP;
                break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                ratEnum = HSUPA;
                break;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                ratEnum = IDEN;
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                ratEnum = UMTS;
                break;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                ratEnum = EHRPD;
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                ratEnum = LTE;
                break;

            // An explicit UNKNOWN maps to UNKNOWN without a log entry. Any unmatched value is
            // logged as a warning first and then maps to UNKNOWN as well.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                if (telephonyManagerType != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    // We should only get here if the telephony manager
                    // is reporting a RAT type that is not recognized
                    // by this API.
                    Logger.warn(TAG, Logger.format("Unknown netType [%d] reported by TelephonyManager API",
                            telephonyManagerType));
                }
                ratEnum = UNKNOWN;
                break;
        }

        return ratEnum;
    }

    // ****************************************************************************************************
    // Methods for implementation of Parcelable Required Methods
    // ****************************************************************************************************
    public static final Parcelable.Creator<RatEnum> CREATOR = new Parcelable.Creator<RatEnum>() {
        @Override
        public RatEnum createFromParcel(Parcel in) {
            // Parcels carry the ordinal, not mType, so declaration order is part of the format. An
            // out-of-range ordinal throws ArrayIndexOutOfBoundsException.
            return RatEnum.values()[in.readInt()];
        }

        @Override
        public RatEnum[] newArray(int size) {
            return new RatEnum[size];
        }
    };

    /**
     * This class implements the parcelable interface
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This class implements the parcelable interface
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
