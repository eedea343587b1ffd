package app.network;

import com.velnovel.android.mdm.service.entities.RatEnum;

/**
 * Last read connectivity state of the device: mobile network, SIM and Wi-Fi. Kept and updated by
 * the network context monitor.
 */
public final class ConnectivityState {
    public String lastKnownCountryIso;
    public String lastKnownMcc;
    public String lastKnownMnc;
    public RatEnum rat = RatEnum.UNKNOWN;
    public String operatorName;
    public boolean mobileConnected;
    /** Whether data roaming is allowed in the device settings. */
    public boolean dataRoamingAllowed;
    /** null until the roaming state has been read. */
    public Boolean roaming;
    public boolean simPresent;
    public String simIdentifier;
    public String simMcc;
    public String simMnc;
    public String simCountryIso;
    public String wifiBssid;
    public String wifiSsid;
    public boolean wifiConnected;
    public boolean wifiPublic;

    @Override
    public String toString() {
        return "ConnectivityState{lastKnownCountryIso=" + lastKnownCountryIso
                + ", lastKnownMcc=" + lastKnownMcc
                + ", lastKnownMnc=" + lastKnownMnc
                + ", rat=" + rat
                + ", operatorName=" + operatorName
                + ", mobileConnected=" + mobileConnected
                + ", dataRoamingAllowed=" + dataRoamingAllowed
                + ", roaming=" + roaming
                + ", simPresent=" + simPresent
                + ", simIdentifier=" + simIdentifier
                + ", simMcc=" + simMcc
                + ", simMnc=" + simMnc
                + ", simCountryIso=" + simCountryIso
                + ", wifiBssid=" + wifiBssid
                + ", wifiSsid=" + wifiSsid
                + ", wifiConnected=" + wifiConnected
                + ", wifiPublic=" + wifiPublic + "}";
    }
}
