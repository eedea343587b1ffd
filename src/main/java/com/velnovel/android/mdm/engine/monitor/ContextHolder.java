package com.velnovel.android.mdm.engine.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.velnovel.android.mdm.engine.database.Database;
import com.velnovel.android.mdm.util.NetworkTypes;

/**
 * The legacy engine's holder of the application context and of the network the device is on.
 * MdmService creates it with getInstance(context) before the engine's parts (KEInterface) read the
 * context, and calls update() when the connection, the screen or a plan changes.
 */
public class ContextHolder {

    private static ContextHolder instance = null;

    private static Context context = null;

    private static NetworkTypes.NetworkType networkType = NetworkTypes.NetworkType.HOME;

    private static int operatorId = 0;

    private ContextHolder(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }

    public static synchronized ContextHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ContextHolder(context);
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static NetworkTypes.NetworkType getNetworkType() {
        return networkType;
    }

    /** The network operator's MCC and MNC as one number (0 when unknown). */
    public static int getOperatorId() {
        return operatorId;
    }

    /** Reads the active network again: Wi-Fi, else roaming or home mobile. */
    public void update(int reason, int screenState, boolean force) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (active != null && active.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = NetworkTypes.NetworkType.WIFI;
        } else if (telephony != null && telephony.isNetworkRoaming()) {
            networkType = NetworkTypes.NetworkType.ROAMING;
        } else {
            networkType = NetworkTypes.NetworkType.HOME;
        }
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        try {
            operatorId = operator == null || operator.isEmpty() ? 0 : Integer.parseInt(operator);
        } catch (NumberFormatException e) {
            operatorId = 0;
        }
    }

    public void stop() {
        networkType = NetworkTypes.NetworkType.HOME;
        operatorId = 0;
    }

    public void setPhoneNumber(String number) {
        Database database = Database.getInstance();
        if (Database.isOpen()) {
            database.setString("phone_number", number);
        }
    }
}
