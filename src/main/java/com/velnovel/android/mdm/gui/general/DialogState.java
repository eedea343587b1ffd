package com.velnovel.android.mdm.gui.general;

import android.app.Dialog;
import android.os.Bundle;

/**
 * A dialog the dialog host (ActivityAbstractDialogs) shows or queues: its id, its arguments and,
 * once built, the dialog itself.
 */
public final class DialogState
{
    public int dialogId;
    public Bundle args = null;
    public Dialog dialog = null;
}
