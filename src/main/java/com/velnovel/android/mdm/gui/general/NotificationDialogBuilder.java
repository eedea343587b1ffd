package com.velnovel.android.mdm.gui.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

/**
 * Builds the operator notification dialogs (dialog 79): a title, a message, a link button that
 * opens a page (or starts an installed app) and a dismiss button. Both buttons cancel the dialog,
 * so the dialog host's cancel listener moves on to the next dialog.
 */
public class NotificationDialogBuilder
{
    public Spanned title;
    public Spanned message;
    public boolean showLinkButton;
    public String linkButtonText;
    public String linkUrl;
    public boolean showDismissButton;
    public String dismissButtonText;

    /**
     * @param launchApp      the link button starts the app packageName instead of opening linkUrl
     * @param notifType      the operator notification (1-6), logged when its link is followed
     * @param clickableLinks the message's own links can be followed
     * @param cancelable     Back closes the dialog
     */
    public AlertDialog.Builder build(final Activity activity, final boolean launchApp, final String packageName,
            final int notifType, boolean clickableLinks, boolean cancelable)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(this.title).setCancelable(cancelable);
        if (clickableLinks)
        {
            TextView text = new TextView(activity);
            text.setText(this.message);
            text.setMovementMethod(LinkMovementMethod.getInstance());
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            builder.setView(text);
        }
        else
        {
            builder.setMessage(this.message);
        }
        if (this.showLinkButton)
        {
            builder.setPositiveButton(this.linkButtonText, new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface dialog, int which)
                {
                    Log.i("NotificationDialogBuilder", "Notification " + notifType + ": link followed");
                    Intent intent = launchApp && packageName != null
                            ? activity.getPackageManager().getLaunchIntentForPackage(packageName)
                            : new Intent(Intent.ACTION_VIEW, Uri.parse(NotificationDialogBuilder.this.linkUrl));
                    if (intent == null)
                    {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NotificationDialogBuilder.this.linkUrl));
                    }
                    try
                    {
                        activity.startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Log.e("NotificationDialogBuilder", "No app for " + intent);
                    }
                    dialog.cancel();
                }
            });
        }
        if (this.showDismissButton)
        {
            builder.setNegativeButton(this.dismissButtonText, new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
        }
        return builder;
    }
}
