package com.velnovel.android.mdm.gui.tablet.dialog;

import android.app.Dialog;

import com.velnovel.android.mdm.util.DataFormatter;

/**
 * Gives a dialog the gui's typeface.
 */
public class DialogStyler
{
    public static void style(Dialog dialog)
    {
        DataFormatter.format(dialog.getWindow().getDecorView());
    }
}
