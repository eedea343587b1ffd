package com.velnovel.android.mdm.client.common.interfaces;

import java.io.File;

/**
 * The restore screen: the user picked a backup to restore.
 */
public interface RestoreListener
{
   void onRestoreSelected(File backup);
}
