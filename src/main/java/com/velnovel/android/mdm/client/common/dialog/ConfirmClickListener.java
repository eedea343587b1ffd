/*
 * Handles the confirm button of VelraNexEnterNameDialog: a click dismisses the host's dialog, then
 * passes the host's current userName to the host's listener through onError.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener
{
    public ConfirmClickListener(VelraNexEnterNameDialog dialog)
    {
        host = dialog;
    }
    public final VelraNexEnterNameDialog host;
    @Override
    public final void onClick(View v)
    {
        host.dialog.dismiss();
        host.listener.onError(host.userName);
    }
}
