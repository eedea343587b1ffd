package com.velnovel.android.mdm.client.common.dialog;

import android.view.View;

/**
 * Closes the host's dialog without notifying its listener or reading the entered name.
 */
public final class DismissClickListener implements View.OnClickListener
{
    public final VelraNexEnterNameDialog host;
    public DismissClickListener(VelraNexEnterNameDialog dialog)
    {
        host = dialog;
    }
    @Override
    public final void onClick(View v)
    {
        host.dialog.dismiss();
    }
}
