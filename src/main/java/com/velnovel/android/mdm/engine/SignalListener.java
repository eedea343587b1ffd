package com.velnovel.android.mdm.engine;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * MdmService's listener of the mobile data connection: a change is queued to the service as a
 * connectivity change, so the engine reads the network again.
 */
public class SignalListener extends PhoneStateListener
{
    private TelephonyManager telephonyManager = null;

    public void register(Context context)
    {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(this, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    public void unregister()
    {
        if (telephonyManager != null)
        {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
    }

    @Override
    public void onDataConnectionStateChanged(int state)
    {
        MdmService service = MdmService.getInstance();
        if (service != null)
        {
            service.enqueueIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
