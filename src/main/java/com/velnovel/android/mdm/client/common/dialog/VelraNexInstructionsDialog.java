/*
 * Builds the join instructions as a numbered list in the description of a TwoButtonDialog, with a
 * single OK on button 2 and the heading view hidden. Steps 1 to 3 are joined by the platform line
 * separator, and a blank line comes before the PIN-expiry note.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class VelraNexInstructionsDialog extends TwoButtonDialog
{
    /**
     * Read once from the "line.separator" system property, which is "\n" on Android.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog rDialog = super.onCreateDialog(savedInstanceState);
        StringBuilder builder = new StringBuilder();

        // The result looks like "1. …", "2. …", "3. …", then an empty line and the expiry note,
        // one item per line.
        builder.append(String.format("1. %s", getString(R.string.OnBoarding_Shared_Bullet_DownloadToOtherDevices)));
        builder.append(LINE_SEPARATOR);
        builder.append(String.format("2. %s", getString(R.string.OnBoarding_Shared_Bullet_SelectJoinVelraNex)));
        builder.append(LINE_SEPARATOR);
        builder.append(String.format("3. %s", getString(R.string.OnBoarding_Shared_Bullet_EnterPinAbove)));
        builder.append(LINE_SEPARATOR);
        builder.append(LINE_SEPARATOR);
        builder.append(resources.getString(R.string.OnBoarding_Shared_Note_PinWillExpire));

        setDescription(builder.toString());
        setButton2(getString(R.string.OK));
        // headingView comes from TwoButtonDialog. Hiding it lets the numbered list start the
        // dialog.
        headingView.setVisibility(View.GONE);
        return rDialog;
    }
}
