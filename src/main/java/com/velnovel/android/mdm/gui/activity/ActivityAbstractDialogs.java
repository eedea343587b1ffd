/*
 * Runs one on-screen dialog at a time for the main activities. Requests arrive as integer dialog
 * ids, with or without a Bundle, posted to shared Analytics observables; each is then shown at
 * once, queued, or dropped. Observers registered in onResume move each request to the UI thread
 * and call showOrQueueDialog, which checks per-id precedence rules against currentDialog before it
 * calls showDialog or appends to pendingDialogs. onCreateDialog builds each managed dialog once
 * and onPrepareDialog refreshes it before every showing. Both record the visible dialog in
 * currentDialog. Most buttons call showNextDialog, which clears currentDialog and reposts the head
 * of the queue; a dismissDialogs post empties the queue instead.
 */
package com.velnovel.android.mdm.gui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.config.AskLimits;
import com.velnovel.android.mdm.config.BuildFlags;
import com.velnovel.android.mdm.config.Urls;
import com.velnovel.android.mdm.data.AppDataManager;
import com.velnovel.android.mdm.gui.dialog.AreaDialog;
import com.velnovel.android.mdm.gui.dialog.ConfigDialog;
import com.velnovel.android.mdm.gui.dialog.NumberPickerDialog;
import com.velnovel.android.mdm.gui.dialog.PlanSettingsDialog;
import com.velnovel.android.mdm.gui.fragment.PlanSettingsFragment;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.general.DialogState;
import com.velnovel.android.mdm.gui.general.NotificationDialogBuilder;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes;
import com.velnovel.android.mdm.util.NetworkUtils;

import java.text.ParseException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * A Class, abstracting Dialogs for Main Activities
 */
public abstract class ActivityAbstractDialogs extends SherlockFragmentActivity
{
    // OnCancelListener for dismissing list of alerts if user presses Back Button
    private DialogInterface.OnCancelListener dismissListener;
    //
    // resources - our resources wrapper
    private Resources resources;
    //
    // OnCancelListener for advancing list of alerts if user presses Back Button
    private DialogInterface.OnCancelListener advanceListener;
    // rated - have I been rated or not
    public boolean rated = false;

    /**
     * Each observer is added to its Analytics observable in onResume and removed in onPause, so
     * requests are acted on only while the activity is in the foreground. The same final instance
     * is used for both calls, which is what lets deleteObserver find and remove it.
     */
    private final DialogIdObserver dialogIdObserver = new DialogIdObserver();
    private final DialogStateObserver dialogStateObserver = new DialogStateObserver();
    private final DismissObserver dismissObserver = new DismissObserver();

    /**
     * Requests waiting for the screen, in arrival order except that onPause pushes the visible
     * dialog back in at index 0. showNextDialog always takes index 0. Loops over it are wrapped in
     * a synchronized block on the vector itself, so no other synchronized code changes it between
     * the size check and the get.
     */
    private Vector<DialogState> pendingDialogs = new Vector<DialogState>();
    /**
     * Set only when onCreateDialog builds case 1. It is kept so showOrQueueDialog can cancel the
     * checking spinner directly when a result dialog (3, 4, 5, 6, 7, 10 or 11) arrives while it is
     * on screen.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The dialog on screen, or null when none is. This is the gate that decides whether a request
     * shows immediately or waits in the queue. Ids 60, 70 and 71 clear it again while they are
     * shown, so they never make other requests wait.
     */
    private DialogState currentDialog = null;

    // Saves information on the expiry date of this months license
    protected BillingPeriod expiryDate = null;

    private int dialogFlags = 0;

    protected long lastCheckTime = 0L;
    protected long lastUpdateTime = 0L;

    // Flag indicating whether all dialogs are blocked, with new dialogs placed in the queue
    public boolean dialogsBlocked = false;

    /**
     * Removes a queued dialog 63 so that it is not shown again.
     */
    private void removePendingAutomatchIntroDialog()
    {
        // The loop stops at the first match, so at most one queued copy of dialog 63 is removed
        // per call.
        synchronized (this.pendingDialogs)
        {
            for (int i = 0; i < this.pendingDialogs.size(); i++)
            {
                if (this.pendingDialogs.get(i).dialogId == 63)
                {
                    // Removing by index inside the loop is harmless only because the method
                    // returns straight after, so no later element is skipped by the shift.
                    this.pendingDialogs.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Shows the requested dialog now, queues it behind the current one, or drops it.
     */
    private void showOrQueueDialog(DialogState state)
    {
        // Alarms may be shown again while the same alarm is still up; other dialogs are ignored if already showing
        if (this.currentDialog == null || this.currentDialog.dialogId != state.dialogId || isAlarmDialog(state.dialogId))
        {
            // If the dialog is already in queue, ignore
            if (!isAlarmDialog(state.dialogId))
            {
                // Duplicate check for non-alarm ids: a request whose id is already waiting is
                // dropped rather than queued twice. For example, if dialog 5 is queued and 5 is
                // posted again, the method returns here and the queue is unchanged.
                synchronized (this.pendingDialogs)
                {
                    for (int i = 0; i < this.pendingDialogs.size(); i++)
                    {
                        if (this.pendingDialogs.get(i).dialogId == state.dialogId)
                        {
                            return;
                        }
                    }
                }
            }

            // Dialog 63 gives way to any new dialog and goes back into the queue
            if (this.currentDialog != null && this.currentDialog.dialogId == 63)
            {
                // The displaced dialog 63 is kept so it can come back later. Clearing
                // currentDialog first lets the new request pass the checks below and show at once
                // unless dialogs are blocked. It goes to the tail, so everything already queued is
                // shown before 63 returns.
                DialogState lowerActiveDialog = this.currentDialog;
                this.currentDialog = null;
                // dismissDialog hides 63 but keeps its managed instance, so when 63 is shown again
                // the activity reuses it and runs onPrepareDialog rather than onCreateDialog.
                this.dismissDialog(63);
                synchronized (this.pendingDialogs)
                {
                    this.pendingDialogs.add(lowerActiveDialog);
                }
            }

            // Per-id precedence rules. A return drops the request entirely, neither shown nor
            // queued. A break falls through to the show-or-queue step at the end.
            switch (state.dialogId)
            {
                case 0:
                case 1:
                case 2:
                case 60:
                case 61:
                case 62:
                case 63:
                    // This group is dropped while any of 23, 24, 25 or 26 is on screen. For
                    // example, posting 62 while 24 is up returns here, and 62 is lost, not queued.
                    if (this.currentDialog != null
                            && (this.currentDialog.dialogId == 23 || this.currentDialog.dialogId == 24
                                    || this.currentDialog.dialogId == 25 || this.currentDialog.dialogId == 26))
                    {
                        return;
                    }
                    break;
                case 3:
                    // Dialog 3 is dropped while 11 or 6 is on screen, even though 11 itself leads
                    // to 3 from its OK button, after that button has cleared currentDialog.
                    if (this.currentDialog != null
                            && (this.currentDialog.dialogId == 11 || this.currentDialog.dialogId == 6))
                    {
                        return;
                    }
                    // If the checking spinner 1 is up, it is replaced rather than waited behind,
                    // so this request can be shown at once below.
                    if (this.currentDialog != null && this.currentDialog.dialogId == 1)
                    {
                        // Clear out the pending checking pop-up
                        this.currentDialog = null;

                        // The cancel listener is detached before cancel() because dismissListener
                        // would otherwise post dismissDialogs, which clears currentDialog and the
                        // whole queue, taking this request with it if it ends up queued.
                        this.progressDialog.setOnCancelListener(null);
                        this.progressDialog.cancel();
                    }
                    break;
                case 4:
                    // Dialog 4 first clears the checking spinner 1 in the same way as the other
                    // result dialogs.
                    if (this.currentDialog != null && this.currentDialog.dialogId == 1)
                    {
                        // Clear it out.
                        this.currentDialog = null;

                        this.progressDialog.setOnCancelListener(null);
                        this.progressDialog.cancel();
                    }

                    // Dialog 4 is shown only for a non-empty stored license that is still valid.
                    // Otherwise the 4 request is dropped and replaced by a request for 6 (invalid
                    // or expired) or 5 (no license at all).
                    String license = SettingsStore.getLicense(this.getContentResolver());
                    if (license != null && !license.equals(""))
                    {
                        // Besides validating, isLicenseValid sets expiryDate, which dialog 4's
                        // message then formats.
                        if (!this.isLicenseValid(license))
                        {
                            Analytics.showDialog.post(6);
                            return;
                        }
                        // The parsed expiry is moved back one day before display. isLicenseValid
                        // builds expiryDate anew on every successful check, so the shift applies
                        // once per request rather than piling up across requests.
                        this.expiryDate.addDays(-1);
                    }
                    else
                    {
                        Analytics.showDialog.post(5);
                        return;
                    }
                    break;
                case 5:
                case 6:
                case 7:
                case 10:
                case 11:
                    // These result dialogs of the license and registration flow replace the
                    // checking spinner 1 instead of waiting behind it.
                    if (this.currentDialog != null && this.currentDialog.dialogId == 1)
                    {
                        // Clear out the pending checking pop-up
                        this.currentDialog = null;

                        this.progressDialog.setOnCancelListener(null);
                        this.progressDialog.cancel();
                    }
                    break;
                case 23:
                    // Showing 23 removes dialog 42 from the activity's managed dialogs.
                    // removeDialog also dismisses 42 if it is up, and a later 42 is then rebuilt
                    // by onCreateDialog.
                    this.removeDialog(42);
                    // 23 and 24 do not stack: while either is on screen, a new 23 is dropped.
                    if (this.currentDialog != null
                            && (this.currentDialog.dialogId == 23 || this.currentDialog.dialogId == 24))
                    {
                        return;
                    }
                    break;
                case 24:
                    // The same rule for 24: it is dropped while 23 or 24 is on screen.
                    if (this.currentDialog != null
                            && (this.currentDialog.dialogId == 23 || this.currentDialog.dialogId == 24))
                    {
                        return;
                    }
                    break;
                case 64:
                    // 64, 65 and 66 each drop a request for the same id that is already on screen;
                    // any other dialog on screen only makes them wait in the queue.
                    if (this.currentDialog != null && this.currentDialog.dialogId == 64)
                    {
                        return;
                    }
                    break;
                case 65:
                    if (this.currentDialog != null && this.currentDialog.dialogId == 65)
                    {
                        return;
                    }
                    break;
                case 66:
                    if (this.currentDialog != null && this.currentDialog.dialogId == 66)
                    {
                        return;
                    }
                    break;
                case 69:
                    // Dialog 69 yields to the removal dialogs 23 to 26 and to 65 and 66: while any
                    // of them is on screen, the request is dropped rather than queued.
                    if (this.currentDialog != null
                            && (this.currentDialog.dialogId == 23 || this.currentDialog.dialogId == 24
                                    || this.currentDialog.dialogId == 25 || this.currentDialog.dialogId == 26
                                    || this.currentDialog.dialogId == 65 || this.currentDialog.dialogId == 66))
                    {
                        return;
                    }
                    break;
                default:
                    // Do not change anything
                    break;
            }

            // A request that passed the rules is shown only when nothing is on screen and
            // dialogsBlocked is false. Otherwise it joins the tail of the queue. Example: with 62
            // up, a request for 20 is appended; when 62's OK calls showNextDialog, 20 is reposted,
            // finds currentDialog null and is shown.
            if (this.currentDialog == null && !this.dialogsBlocked)
            {
                // Display dialog
                this.showDialog(state.dialogId, state.args);
            }
            else
            {
                synchronized (this.pendingDialogs)
                {
                    // We're already showing a dialog, so add this to pending
                    this.pendingDialogs.add(state);
                }
            }
        }
    }

    /**
     * The two cancel listeners are created here once and shared by every dialog built later, so
     * onCreateDialog relies on onCreate having run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //
        // Establish OnCancelListener for dismissing list of alerts if user presses Back Button
        this.dismissListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                // Back on a dialog using this listener ends the whole chain: DismissObserver
                // clears currentDialog and every queued request.
                Analytics.dismissDialogs.post();
            }
        };
        //
        // OnCancelListener for advancing list of alerts if user presses Back Button
        this.advanceListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                // Back on a dialog using this listener acts like its continue button and moves on
                // to the next queued request.
                ActivityAbstractDialogs.this.showNextDialog();
            }
        };

        this.resources = this.getResources();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registering here rather than in onCreate means requests posted while the activity is
        // paused are not seen by it. Requests queued before pausing stay in pendingDialogs and are
        // picked up below.
        Analytics.showDialog.addObserver(this.dialogIdObserver);
        Analytics.showDialogWithArgs.addObserver(this.dialogStateObserver);
        Analytics.dismissDialogs.addObserver(this.dismissObserver);

        // Try and show if there is a dialog waiting
        if (this.currentDialog == null)
        {
            // Resumes the queue, starting with any dialog that onPause pushed back to the front.
            this.showNextDialog();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Observers are removed before the visible dialog is put away, so requests posted after
        // this point are not handled by the paused activity.
        Analytics.showDialog.deleteObserver(this.dialogIdObserver);
        Analytics.showDialogWithArgs.deleteObserver(this.dialogStateObserver);
        Analytics.dismissDialogs.deleteObserver(this.dismissObserver);
        if (this.currentDialog != null && this.currentDialog.dialog != null)
        {
            // The visible dialog goes back to the head of the queue, ahead of older requests, and
            // is hidden, so onResume shows it again first. Its stored args travel with it, so a
            // dialog opened with arguments reopens with the same ones.
            this.pendingDialogs.add(0, this.currentDialog);
            this.currentDialog.dialog.dismiss();
        }
        // Cleared in every case so onResume finds nothing on screen and pulls from the queue.
        // Dialogs that left currentDialog null (60, 70, 71) are not put back in the queue.
        this.currentDialog = null;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Hook for deriving classes; does nothing by default.
     */
    protected void onDialogHidden()
    {
        // Do nothing
    }

    /**
     * Parses the stored license into expiryDate and reports whether today is still before it.
     * License state "0" returns false at once and leaves expiryDate as it was. A parse failure or
     * a passed expiry stores state "0", broadcasts the change and returns false without posting
     * any dialog; the caller chooses which dialog follows.
     */
    private boolean isLicenseValid(String license)
    {
        boolean checks_out = false;
        if (!SettingsStore.getLicenseState(this.getContentResolver()).equals("0"))
        {
            // Reset first so a failed parse leaves null rather than an earlier expiry.
            this.expiryDate = null;

            try
            {
                this.expiryDate = new BillingPeriod(true, license, false);
            }
            catch (ParseException e1)
            {
                // On a parse failure the license state is set to "0" at once, so later checks
                // return false without parsing the same string again.
                Log.e("ActivityAbstractDialogs", "Formatter error: " + e1.getMessage());
                SettingsStore.setLicenseState(this.getContentResolver(), "0");
                this.sendLicensingChange();

                return checks_out;
            }

            BillingPeriod today = new BillingPeriod(System.currentTimeMillis());
            // A non-negative compare result, equality included, is treated as expired, so a
            // license whose expiry matches today already fails.
            if (today.compare(this.expiryDate) >= 0)
            {
                SettingsStore.setLicenseState(this.getContentResolver(), "0");
                this.sendLicensingChange();
            }
            else
            {
                checks_out = true;
            }
        }
        return checks_out;
    }

    /**
     * Checks for validity of license
     *
     * @return true if valid, else false
     */
    protected final boolean checkLicense()
    {
        // Same test as isLicenseValid, but it keeps its parsed date local and leaves expiryDate
        // alone. It also posts dialog 11 when parsing fails or the license has expired. With no
        // license, an empty one, or state "0", it returns false without posting anything.
        boolean checks_out = false;

        String license = SettingsStore.getLicense(this.getContentResolver());
        String paidStatus = SettingsStore.getLicenseState(this.getContentResolver());
        // Short-circuit order keeps equals from running on a null license.
        if (license != null && !license.equals("") && !paidStatus.equals("0"))
        {
            BillingPeriod licenseExpiry;

            try
            {
                licenseExpiry = new BillingPeriod(true, license, false);
            }
            catch (ParseException e1)
            {
                Log.e("ActivityAbstractDialogs", "Formatter error: " + e1.getMessage());
                SettingsStore.setLicenseState(this.getContentResolver(), "0");
                this.sendLicensingChange();
                // Unlike isLicenseValid, this path raises dialog 11 itself; through
                // showOrQueueDialog, 11 replaces the checking spinner 1 if that is on screen.
                Analytics.showDialog.post(11);

                return checks_out;
            }

            BillingPeriod today = new BillingPeriod(System.currentTimeMillis());
            if (today.compare(licenseExpiry) >= 0)
            {
                SettingsStore.setLicenseState(this.getContentResolver(), "0");
                this.sendLicensingChange();
                // Expiry takes the same path as a parse failure: state "0", broadcast, then dialog
                // 11.
                Analytics.showDialog.post(11);
            }
            else
            {
                checks_out = true;
            }
        }

        return checks_out;
    }

    /**
     * Does nothing.
     */
    protected static void noopHook()
    {
        // Do nothing
    }

    /**
     * Sends the license change broadcast.
     */
    protected final void sendLicensingChange()
    {
        // Broadcast with no extras. Every caller in this class writes the new license state to
        // SettingsStore before sending, so receivers have to reread it from there.
        Intent intent_licensing_change = new Intent("com.velnovel.android.mdm.LICENSING_CHANGE");
        this.sendBroadcast(intent_licensing_change);
    }

    /**
     * Advances the queue. Continue-style buttons and advanceListener call it, usually first in
     * their handler, before any follow-up request is posted.
     */
    public final void showNextDialog()
    {
        // Clearing currentDialog before reposting is what lets the reposted request show instead
        // of being queued again behind the dialog that is closing.
        this.currentDialog = null;
        synchronized (this.pendingDialogs)
        {
            if (this.pendingDialogs.size() > 0)
            {
                // Only the head entry is taken; the rest wait for later calls. It goes back
                // through the observables rather than straight to showDialog, so it passes the
                // duplicate and precedence rules again, may be dropped, and returns to the tail if
                // dialogsBlocked is true.
                DialogState state = this.pendingDialogs.remove(0);

                // Requests without args are reposted on showDialog and those with args on
                // showDialogWithArgs, so each reaches the observer that handles its kind.
                if (state.args == null)
                    Analytics.showDialog.post(state.dialogId);
                else
                    Analytics.showDialogWithArgs.post(state.dialogId, state.args);
            }
        }
    }

    /**
     * @return if this dialog is related to alerts system, which dynamically updates
     */
    private static boolean isAlarmDialog(int dialogId)
    {
        // Ids 78 and 79 skip both the already-on-screen check and the queued-duplicate check, so a
        // new alarm is queued even while the same alarm is visible, and repeats are not collapsed.
        return dialogId == 78 || dialogId == 79;
    }

    /**
     * Create and returns dialogues
     * @param id
     * @param args
     */
    @Override
    protected Dialog onCreateDialog(int id, final Bundle args)
    {
        // Used only as the fallback text for dialog 80's number field when it is opened without
        // args.
        String noPhoneNumber = null;
        Dialog dialog = null;
        // Every build records itself as current before the switch; cases 60, 70 and 71 undo this
        // so they never make the queue wait. onCreateDialog runs only on an id's first showing or
        // after removeDialog. Later showings reuse the instance, and onPrepareDialog sets
        // currentDialog again.
        this.currentDialog = new DialogState();
        this.currentDialog.dialogId = id;
        this.currentDialog.args = args;

        // Each case builds one dialog and stores it in currentDialog.dialog so onPause can hide
        // and requeue it. Buttons end in one of two ways: showNextDialog continues with the queue,
        // and a dismissDialogs post drops all of it.
        switch (id)
        {
            case 0:
                // Dialog 0 continues with the queue on both OK and Back.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.checkSuccessTitle).setMessage(AppResources.StringIds.checkSuccessMessage).setNeutralButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setOnCancelListener(this.advanceListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 1:
                // Kept in the field so showOrQueueDialog can cancel the spinner when a result
                // dialog arrives. It has no buttons, so Back is the user's only way out.
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setMessage(this.getString(AppResources.StringIds.checkingMessage));

                // Back on the spinner ends the whole chain. showOrQueueDialog detaches this
                // listener before cancelling it in code.
                this.progressDialog.setOnCancelListener(this.dismissListener);

                dialog = this.progressDialog;
                this.currentDialog.dialog = dialog;
                break;
            case 2:
                // On failure dialog 2 the two exits differ: OK drops the rest of the queue, while
                // Back only advances it.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.checkFailTitle).setMessage(AppResources.StringIds.checkFailMessage).setNeutralButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        Analytics.dismissDialogs.post();
                    }
                }).setOnCancelListener(this.advanceListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 3:
                {
                    // Final so the button handler can read what was typed when it is clicked.
                    final EditText input = new EditText(this);
                    dialog = new AlertDialog.Builder(this).setView(input).setTitle(AppResources.StringIds.registerTitle).setMessage(AppResources.StringIds.registerMessage).setPositiveButton(AppResources.StringIds.continueButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int whichButton)
                        {
                            // The queue is advanced before the register broadcast is sent; the
                            // spinner 1 is then posted as a new request.
                            ActivityAbstractDialogs.this.showNextDialog();
                            String value = input.getText().toString();
                            if (value == null)
                                value = "";

                            // Surrounding whitespace is trimmed. An empty field still sends the
                            // broadcast with an empty email extra.
                            value = value.trim();

                            Intent register_intent = new Intent("com.velnovel.android.mdm.REGISTER");
                            register_intent.putExtra("email", value);

                            ActivityAbstractDialogs.this.sendBroadcast(register_intent);
                            // Shows the checking spinner while the register broadcast is handled.
                            // Any of the result ids 3, 4, 5, 6, 7, 10 or 11 replaces it when
                            // posted.
                            Analytics.showDialog.post(1);
                        }
                    }).setNegativeButton(AppResources.StringIds.cancelButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Cancel and Back both drop the rest of the queue, so no other dialog
                            // follows the register prompt.
                            Analytics.dismissDialogs.post();
                        }
                    }).setOnCancelListener(this.dismissListener).create();
                    this.currentDialog.dialog = dialog;
                }
                break;
            case 4:
                // Without a parsed expiry there is nothing to format, so no dialog is returned for
                // this id.
                if (this.expiryDate == null)
                {
                    this.currentDialog.dialog = null;
                    break;
                }
                // The date shown is the expiry already moved back one day in showOrQueueDialog;
                // onPrepareDialog rewrites the same message on each later showing.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.licenseDaysLeftTitle).setMessage(String.format(this.getResources().getString(AppResources.StringIds.licenseDaysLeftMessage), this.expiryDate.format())).setNeutralButton(AppResources.StringIds.continueButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                        // Continue reruns checkLicense, which posts dialog 11 if the license
                        // cannot be parsed or has lapsed by now.
                        ActivityAbstractDialogs.this.checkLicense();
                    }
                }).setOnCancelListener(this.advanceListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 5:
                // Dialogs 5, 6 and 7 end the flow: OK and Back both drop the whole queue.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.noLicenseTitle).setMessage(AppResources.StringIds.noLicenseMessage).setNeutralButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        Analytics.dismissDialogs.post();
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 6:
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.licenseExpiredTitle).setMessage(AppResources.StringIds.licenseExpiredMessage).setNeutralButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        Analytics.dismissDialogs.post();
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 7:
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.registerDoneTitle).setMessage(AppResources.StringIds.registerDoneMessage).setNeutralButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        Analytics.dismissDialogs.post();
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 10:
                // Continue leads back to the register prompt 3, while Back drops the queue.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.registerRetryTitle).setMessage(AppResources.StringIds.registerRetryMessage).setNeutralButton(AppResources.StringIds.continueButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int whichButton)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                        Analytics.showDialog.post(3);
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 11:
                // OK on dialog 11 also leads back to the register prompt 3; Back drops the queue
                // instead.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.licenseInvalidTitle).setMessage(AppResources.StringIds.licenseInvalidMessage).setNeutralButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int whichButton)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                        Analytics.showDialog.post(3);
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 12:
                // Dialog 12 offers only a cancel-labelled button, and it ends the queue, as Back
                // does.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.appWarningTitle).setMessage(AppResources.StringIds.appWarningMessage).setNeutralButton(AppResources.StringIds.cancelButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        Analytics.dismissDialogs.post();
                    }
                }).setOnCancelListener(this.dismissListener).create();

                this.currentDialog.dialog = dialog;
                break;
            case 13:
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.updateTitle).setMessage(AppResources.StringIds.updateMessage).setPositiveButton(AppResources.StringIds.updateButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Opens the store's details page for this app's own package name, so it
                        // follows whichever build is installed, then ends the queue.
                        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ActivityAbstractDialogs.this.getPackageName()));
                        ActivityAbstractDialogs.this.startActivity(marketIntent);
                        Analytics.dismissDialogs.post();
                    }
                }).setNegativeButton(AppResources.StringIds.cancelButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        Analytics.dismissDialogs.post();
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 15:
                // Dialog 15 continues with the queue on both its button and Back.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.noticeTitle).setMessage(this.getString(AppResources.StringIds.noticeMessage)).setNeutralButton(AppResources.StringIds.continueButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setOnCancelListener(this.advanceListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 20:
                // The retry limit from AskLimits is boxed and formatted into the message's
                // placeholder.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.networkNotAvailableTitle).setMessage(String.format(this.getResources().getString(AppResources.StringIds.networkNotAvailableMessage), Integer.valueOf(AskLimits.retryLimit))).setNeutralButton(AppResources.StringIds.continueButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setOnCancelListener(this.advanceListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 22:
                // Dialog 22 offers only a cancel-labelled button, which ends the queue.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.tetherCheckFailedTitle).setMessage(AppResources.StringIds.tetherCheckFailedMessage).setNeutralButton(AppResources.StringIds.cancelButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        Analytics.dismissDialogs.post();
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 23:
                // Continue advances the queue first and then opens the system uninstall screen for
                // a fixed package rather than this app's own name. Back drops the queue.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.appRemoveTitle).setMessage(AppResources.StringIds.appRemoveMessage).setNeutralButton(AppResources.StringIds.continueButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                        final Intent appPageIntent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.velnovel.android.mdmpaid"));
                        ActivityAbstractDialogs.this.startActivity(appPageIntent);
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 24:
                // Same action as dialog 23, with a different title and message.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.appForceRemoveTitle).setMessage(AppResources.StringIds.appForceRemoveMessage).setNeutralButton(AppResources.StringIds.continueButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int whichButton)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                        final Intent appPageIntent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.velnovel.android.mdmpaid"));
                        ActivityAbstractDialogs.this.startActivity(appPageIntent);
                    }
                }).setOnCancelListener(this.dismissListener).create();

                this.currentDialog.dialog = dialog;
                break;
            case 25:
                // Dialog 25 only informs: its button and Back both end the queue.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.appRemoveNoticeTitle).setMessage(AppResources.StringIds.appRemoveNoticeMessage).setNeutralButton(AppResources.StringIds.dismissButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        Analytics.dismissDialogs.post();
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 26:
                // Continue escalates to dialog 24, which opens the uninstall screen. Dismiss and
                // Back end the queue.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.appRemovePromptTitle).setMessage(AppResources.StringIds.appRemovePromptMessage).setPositiveButton(AppResources.StringIds.continueButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                        Analytics.showDialog.post(24);
                    }
                }).setNegativeButton(AppResources.StringIds.dismissButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        Analytics.dismissDialogs.post();
                    }
                }).setOnCancelListener(this.dismissListener).create();

                this.currentDialog.dialog = dialog;
                break;
            case 42:
                // Upgrade advances the queue, opens the store page of a fixed package rather than
                // this app's own, and then posts dismissDialogs, which clears whatever is still
                // queued at that point.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.fullUpgradeTitle).setMessage(AppResources.StringIds.fullUpgradeMessage).setPositiveButton(AppResources.StringIds.upgradeButton, // open market
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ActivityAbstractDialogs.this.showNextDialog();
                                final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velnovel.android.mdmpaid"));
                                ActivityAbstractDialogs.this.startActivity(marketIntent);

                                Analytics.dismissDialogs.post();
                            }
                        }).setNegativeButton(AppResources.StringIds.noThanksButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int whichButton)
                    {
                        // No thanks advances the queue and then escalates to dialog 24.
                        ActivityAbstractDialogs.this.showNextDialog();
                        Analytics.showDialog.post(24);
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 45:
                // Both area dialogs come from the same class and differ only in network type.
                // onPrepareDialog sets the type again on each showing.
                dialog = new AreaDialog(this, NetworkTypes.NetworkType.HOME);
                dialog.setOnCancelListener(this.advanceListener);
                this.currentDialog.dialog = dialog;
                break;
            case 51:
                dialog = new AreaDialog(this, NetworkTypes.NetworkType.ROAMING);
                dialog.setOnCancelListener(this.advanceListener);
                this.currentDialog.dialog = dialog;
                break;
            case 60:
                // Dialog 60 is not tracked as current, so other requests show over it instead of
                // waiting behind it. Back still advances the queue.
                this.currentDialog = null;
                dialog = new ConfigDialog(this, this);
                dialog.setOnCancelListener(this.advanceListener);
                break;
            case 61:
                // Building dialog 61 wipes usage, alarms and plan and then announces the reset.
                // This runs only in onCreateDialog, and 61's OK removes 60, not 61, so a second
                // showing reuses the cached 61 and does not reset again.
                AppDataManager.resetUsage();
                AppDataManager.resetAlarms();
                AppDataManager.resetPlan();
                Analytics.dataReset.post();
                // Observers of planChanged receive null here.
                Analytics.planChanged.post(null);
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.planSyncTitle).setMessage(AppResources.StringIds.planSyncMessage).setNeutralButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                        // OK also discards the cached config dialog 60, so its next showing is
                        // built fresh by onCreateDialog.
                        ActivityAbstractDialogs.this.removeDialog(60);
                    }
                }).setOnCancelListener(this.advanceListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 62:
                // String.format with no arguments returns the text unchanged, apart from reading
                // any percent sign in it as a format specifier.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.planChangedTitle).setMessage(String.format(this.getResources().getString(AppResources.StringIds.planChangedMessage))).setNeutralButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setOnCancelListener(this.advanceListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 63:
                // The message is parsed as HTML so the leading red mark renders; the resource text
                // is joined in as it is, so any markup in it is interpreted too.
                Spanned msgAutoMatchInfoDialog = Html.fromHtml("<font color='red'>X </font>" + this.getResources().getString(AppResources.StringIds.automatchIntroMessage));
                dialog = new AlertDialog.Builder(this).setMessage(msgAutoMatchInfoDialog).setPositiveButton(AppResources.StringIds.enableButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                        // Below API 9, the phone's settings screen is opened by explicit class
                        // name so the user can enable data there. From API 9, data is switched on
                        // directly through NetworkUtils.
                        if (Build.VERSION.SDK_INT < 9)
                        {
                            Intent i = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                            i.setClassName("com.android.phone", "com.android.phone.Settings");
                            ActivityAbstractDialogs.this.startActivity(i);
                        }
                        else
                        {
                            NetworkUtils.setDataEnabled(ActivityAbstractDialogs.this.getApplicationContext(), true);
                        }
                    }
                }).setNegativeButton(AppResources.StringIds.closeButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Close and Back both continue with the queue, so dialog 63 never ends the
                        // chain.
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setOnCancelListener(this.advanceListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 64:
                {
                    // Dialogs 64, 65 and 66 are shown by the builder's show() instead of create(),
                    // so the standard message view exists when findViewById runs just below and
                    // can be set to size 14.
                    AlertDialog rate_dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.rateTitle).setMessage(AppResources.StringIds.rateMessage).setPositiveButton(AppResources.StringIds.yesButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            ActivityAbstractDialogs.this.showNextDialog();
                            // Send a rate response
                            Intent rate_response_intent = new Intent("com.velnovel.android.mdm.RATE_RESPONSE");
                            // Each button broadcasts the answer as a type extra of success, later
                            // or never on the same action.
                            rate_response_intent.putExtra("type", "success");
                            ActivityAbstractDialogs.this.sendBroadcast(rate_response_intent);

                            // rated is set only by the yes answer; later, never and Back leave it
                            // as it was.
                            ActivityAbstractDialogs.this.rated = true;

                            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ActivityAbstractDialogs.this.getPackageName()));
                            // NO_HISTORY keeps the store screen out of the back stack once the
                            // user leaves it, and CLEAR_WHEN_TASK_RESET drops it when the task is
                            // reset from the launcher.
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                            ActivityAbstractDialogs.this.startActivity(marketIntent);
                        }
                    }).setNeutralButton(AppResources.StringIds.laterButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            ActivityAbstractDialogs.this.showNextDialog();
                            Intent rate_response_intent = new Intent("com.velnovel.android.mdm.RATE_RESPONSE");
                            rate_response_intent.putExtra("type", "later");
                            ActivityAbstractDialogs.this.sendBroadcast(rate_response_intent);
                        }
                    }).setNegativeButton(AppResources.StringIds.neverButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            ActivityAbstractDialogs.this.showNextDialog();
                            Intent rate_response_intent = new Intent("com.velnovel.android.mdm.RATE_RESPONSE");
                            rate_response_intent.putExtra("type", "never");
                            ActivityAbstractDialogs.this.sendBroadcast(rate_response_intent);
                        }
                    }).setOnCancelListener(this.advanceListener).show();

                    // findViewById returns null when the layout has no standard message view,
                    // hence the check before resizing.
                    TextView textView = (TextView) rate_dialog.findViewById(android.R.id.message);

                    if (textView != null)
                    {
                        textView.setTextSize(14);
                    }

                    this.currentDialog.dialog = rate_dialog;
                }
                break;
            case 65:
                {
                    AlertDialog survey_dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.surveyTitle).setMessage(AppResources.StringIds.surveyMessage).setPositiveButton(AppResources.StringIds.yesButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            ActivityAbstractDialogs.this.showNextDialog();
                            Intent survey_response_intent = new Intent("com.velnovel.android.mdm.SURVEY_RESPONSE");
                            survey_response_intent.putExtra("type", "success");
                            ActivityAbstractDialogs.this.sendBroadcast(survey_response_intent);

                            ActivityAbstractDialogs.this.rated = true;

                            // Yes to the survey opens Urls.surveyUrl in a viewer and sets the same
                            // rated flag as the rate dialog.
                            final Intent surveyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Urls.surveyUrl));
                            surveyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                            ActivityAbstractDialogs.this.startActivity(surveyIntent);
                        }
                    }).setNeutralButton(AppResources.StringIds.laterButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            ActivityAbstractDialogs.this.showNextDialog();
                            Intent survey_response_intent = new Intent("com.velnovel.android.mdm.SURVEY_RESPONSE");
                            survey_response_intent.putExtra("type", "later");
                            ActivityAbstractDialogs.this.sendBroadcast(survey_response_intent);
                        }
                    }).setNegativeButton(AppResources.StringIds.neverButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            ActivityAbstractDialogs.this.showNextDialog();
                            Intent survey_response_intent = new Intent("com.velnovel.android.mdm.SURVEY_RESPONSE");
                            survey_response_intent.putExtra("type", "never");
                            ActivityAbstractDialogs.this.sendBroadcast(survey_response_intent);
                        }
                    }).setOnCancelListener(this.advanceListener).show();

                    TextView textView = (TextView) survey_dialog.findViewById(android.R.id.message);

                    if (textView != null)
                    {
                        textView.setTextSize(14);
                    }

                    this.currentDialog.dialog = survey_dialog;
                }
                break;
            case 66:
                {
                    // Dialog 66 has only yes and later answers; there is no never broadcast for
                    // it.
                    AlertDialog upgrade_dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.upgradeTitle).setMessage(AppResources.StringIds.upgradeMessage).setPositiveButton(AppResources.StringIds.yesButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            ActivityAbstractDialogs.this.showNextDialog();
                            // Send an upgrade response
                            Intent upgrade_response_intent = new Intent("com.velnovel.android.mdm.UPGRADE_RESPONSE");
                            upgrade_response_intent.putExtra("type", "success");
                            ActivityAbstractDialogs.this.sendBroadcast(upgrade_response_intent);

                            ActivityAbstractDialogs.this.rated = true;

                            // Opens the store page of a fixed package rather than this app's own
                            // name.
                            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velnovel.android.mdm"));
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                            ActivityAbstractDialogs.this.startActivity(marketIntent);
                        }
                    }).setNegativeButton(AppResources.StringIds.laterButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            ActivityAbstractDialogs.this.showNextDialog();
                            // Send an upgrade response
                            Intent upgrade_response_intent = new Intent("com.velnovel.android.mdm.UPGRADE_RESPONSE");
                            upgrade_response_intent.putExtra("type", "later");
                            ActivityAbstractDialogs.this.sendBroadcast(upgrade_response_intent);
                        }
                    }).setOnCancelListener(this.advanceListener).show();

                    TextView textView = (TextView) upgrade_dialog.findViewById(android.R.id.message);

                    if (textView != null)
                    {
                        textView.setTextSize(14);
                    }

                    this.currentDialog.dialog = upgrade_dialog;
                }
                break;
            case 67:
                // OK on dialog 67 opens the store page and then drops the queue; Back drops it
                // without opening anything.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.freeVersionTitle).setMessage(AppResources.StringIds.freeVersionMessage).setNeutralButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();

                        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velnovel.android.mdm"));
                        ActivityAbstractDialogs.this.startActivity(marketIntent);
                        Analytics.dismissDialogs.post();
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 68:
                // Update and skip both continue with the queue, but Back drops it.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.versionFailTitle).setMessage(AppResources.StringIds.versionFailMessage).setPositiveButton(AppResources.StringIds.updateNowButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ActivityAbstractDialogs.this.getPackageName()));
                        ActivityAbstractDialogs.this.startActivity(marketIntent);
                    }
                }).setNegativeButton(AppResources.StringIds.skipButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setOnCancelListener(this.dismissListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 69:
                // Close continues with the queue, while Back drops it.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.automatchTitle).setMessage(AppResources.StringIds.automatchMessage).setPositiveButton(AppResources.StringIds.closeButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setOnCancelListener(this.dismissListener).create();

                this.currentDialog.dialog = dialog;
                break;
            case 70:
                {
                    // Like 60, dialog 70 is left untracked. It is built from args here and
                    // reloaded from args in onPrepareDialog on each later showing.
                    this.currentDialog = null;
                    final PlanSettingsDialog planSettingsDialog = new PlanSettingsDialog(this, args);
                    dialog = planSettingsDialog;

                    planSettingsDialog.setOnConfirmListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Confirm packs the pending plan and the clear-usage choice into one
                            // update object and posts it on planStartTimeObservable.
                            PlanSettingsFragment.PlanUpdate planUpdate = new PlanSettingsFragment.PlanUpdate();
                            planUpdate.pendingPlan = planSettingsDialog.getPendingPlan();
                            planUpdate.clearUsage = planSettingsDialog.getClearUsage();

                            Analytics.planStartTimeObservable.post(planUpdate);
                            // No showNextDialog follows, since dialog 70 never held currentDialog.
                            planSettingsDialog.dismiss();
                        }
                    });
                }
                break;
            case 71:
                {
                    this.currentDialog = null;
                    final NumberPickerDialog numberPickerDialog = new NumberPickerDialog(this, args);
                    dialog = numberPickerDialog;
                    numberPickerDialog.setOnConfirmListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Both values are read before dismissing and posted on two separate
                            // observables, type first and then hours.
                            final int intervalType = numberPickerDialog.getIntervalType();
                            final int intervalHours = numberPickerDialog.getIntervalHours();
                            Analytics.intervalTypeObservable.post(intervalType);
                            Analytics.intervalHoursObservable.post(intervalHours);

                            numberPickerDialog.dismiss();
                        }
                    });
                }
                break;
            case 72:
                // Dialogs 72 and 73 take their file name from args here and again in
                // onPrepareDialog, so they are only requested with a Bundle holding import_file.
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.exportTitle).setMessage(String.format(this.getResources().getString(AppResources.StringIds.exportMessage), args.getString("import_file"))).setNeutralButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setOnCancelListener(this.advanceListener).create();

                this.currentDialog.dialog = dialog;
                break;
            case 73:
                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.importTitle).setMessage(String.format(this.getResources().getString(AppResources.StringIds.importMessage), args.getString("import_file"))).setNeutralButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setOnCancelListener(this.advanceListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 74:

                // The intro and the italic note are joined as HTML with a blank line between them.
                Spanned msgNewTagDialog = Html.fromHtml(this.getResources().getString(AppResources.StringIds.newTagIntroMessage) + "<br /><br /><i>" + this.getResources().getString(AppResources.StringIds.newTagIntroNote) + "</i>");

                dialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.newTagIntroTitle).setMessage(msgNewTagDialog).setPositiveButton(AppResources.StringIds.gotItButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int whichButton)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                        // Got it turns the intro off in settings. Change settings leaves it on and
                        // posts newTagIntroDeclined instead.
                        SettingsStore.setNewTagIntroEnabled(ActivityAbstractDialogs.this.getContentResolver(), false);
                    }
                }).setNegativeButton(AppResources.StringIds.changeSettingsButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int whichButton)
                    {
                        ActivityAbstractDialogs.this.showNextDialog();
                        Analytics.newTagIntroDeclined.post();
                    }
                }).setOnCancelListener(this.advanceListener).create();

                this.currentDialog.dialog = dialog;

                break;
            case 76:

                // Inflated before the builder so the link inside it can be wired after create().
                final View privacyView = this.getLayoutInflater().inflate(AppResources.LayoutIds.analyticsOptionsDialog, null, false);

                dialog = new AlertDialog.Builder(this).setView(privacyView).setTitle(AppResources.StringIds.analyticsOptionsTitle).setPositiveButton(AppResources.StringIds.acceptButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Accept stores license state "1" and broadcasts the change. Any state
                        // other than "0" lets isLicenseValid and checkLicense go on to parse the
                        // license.
                        SettingsStore.setLicenseState(ActivityAbstractDialogs.this.getContentResolver(), "1");
                        ActivityAbstractDialogs.this.sendLicensingChange();
                        noopHook();
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setNegativeButton(AppResources.StringIds.dismissButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int whichButton)
                    {
                        Analytics.dismissDialogs.post();
                    }
                }).setOnCancelListener(this.dismissListener).create();

                privacyView.findViewById(AppResources.ViewIds.privacyPolicyLink).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        // The link hides 76 with dismissDialog, which keeps its instance, advances
                        // the queue, and then asks for the policy dialog 77, whose accept does the
                        // same as 76's.
                        ActivityAbstractDialogs.this.dismissDialog(76);
                        ActivityAbstractDialogs.this.showNextDialog();
                        Analytics.showDialog.post(77);
                    }
                });

                this.currentDialog.dialog = dialog;
                break;
            case 77:
                dialog = new AlertDialog.Builder(this)
                        .setView(this.getLayoutInflater().inflate(AppResources.LayoutIds.privacyPolicyDialog, null, false))
                        .setTitle(AppResources.StringIds.privacyPolicyTitle)
                        .setPositiveButton(AppResources.StringIds.acceptButton, new DialogInterface.OnClickListener()
                        {
                            public final void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Same accept action as dialog 76: state "1", broadcast, then
                                // continue with the queue.
                                SettingsStore.setLicenseState(ActivityAbstractDialogs.this.getContentResolver(), "1");
                                ActivityAbstractDialogs.this.sendLicensingChange();
                                noopHook();
                                ActivityAbstractDialogs.this.showNextDialog();
                            }
                        })
                        .setNegativeButton(AppResources.StringIds.dismissButton, new DialogInterface.OnClickListener()
                        {
                            public final void onClick(DialogInterface dialog, int whichButton)
                            {
                                Analytics.dismissDialogs.post();
                            }
                        })
                        .setOnCancelListener(this.dismissListener)
                        .create();

                this.currentDialog.dialog = dialog;
                break;
            case 78:
                // Dialog 78 is built with an empty message and three buttons. When args are
                // present, onPrepareDialog fills the message and relabels or hides the positive
                // button on every showing.
                dialog = new AlertDialog.Builder(this).setTitle(Html.fromHtml(this.getResources().getString(AppResources.StringIds.dataLimitWarningTitle))).setMessage("").setNeutralButton(AppResources.StringIds.alarmSettingsButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // The captured args belong to the first showing only. Because the same
                        // cached dialog is reused for later alarms, the current showing's args are
                        // preferred while currentDialog still names 78.
                        DialogState shown = ActivityAbstractDialogs.this.currentDialog;
                        Bundle alarmArgs = shown != null && shown.dialogId == 78 && shown.args != null ? shown.args : args;
                        // removeDialog drops the cached instance, so the next alarm is built again
                        // by onCreateDialog.
                        ActivityAbstractDialogs.this.removeDialog(78);
                        ActivityAbstractDialogs.this.showNextDialog();
                        // Interface 1 maps to HOME, 2 to ROAMING, and anything else to WIFI,
                        // including a missing key, which Bundle.getInt reads as 0.
                        int interfaceType = alarmArgs.getInt("com.velnovel.android.mdm.interface");
                        NetworkTypes.NetworkType area = interfaceType == 1 ? NetworkTypes.NetworkType.HOME
                                : interfaceType == 2 ? NetworkTypes.NetworkType.ROAMING
                                : NetworkTypes.NetworkType.WIFI;
                        Intent settingsIntent = DataFormatter.createSettingsIntent();
                        Bundle extras = new Bundle();
                        // The settings-choice extra is added only when the build flag is on. The
                        // page and area extras are enum ordinals, so the receiver has to decode
                        // them with the same enum order.
                        if (BuildFlags.settingsChoiceEnabled)
                        {
                            extras.putInt("_key_settings_choice", 1);
                        }
                        extras.putInt("plan_page", NetworkTypes.PlanPage.ALARMS.ordinal());
                        extras.putInt("area", area.ordinal());
                        settingsIntent.putExtras(extras);
                        // CLEAR_TOP brings an existing settings activity to the front and closes
                        // the activities above it instead of stacking another copy.
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityAbstractDialogs.this.startActivity(settingsIntent);
                    }
                }).setNegativeButton(AppResources.StringIds.closeButton, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Close removes the cached 78 and advances the queue without opening
                        // settings.
                        ActivityAbstractDialogs.this.removeDialog(78);
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // When args are present, onPrepareDialog either hides this button or
                        // relabels it and swaps this handler for its own.
                        ActivityAbstractDialogs.this.showNextDialog();
                    }
                }).setOnCancelListener(this.advanceListener).create();
                this.currentDialog.dialog = dialog;
                break;
            case 79:
                NotificationDialogBuilder operNotifBuilder = new NotificationDialogBuilder();
                // Missing keys fall back to -1, false and -1. Without a handle no notification is
                // cancelled, and an unknown notif id leaves newDialog null.
                int notifId = args.getInt("com.velnovel.android.mdm.notif_id", -1);
                boolean isPersistent = args.getBoolean("com.velnovel.android.mdm.persist", false);
                int notificationHandle = args.getInt("com.velnovel.android.mdm.notifHandle", -1);

                // A non-negative handle cancels that status-bar notification and broadcasts a
                // request to clear its persistent copy, before any dialog text is built.
                if (notificationHandle >= 0)
                {
                    ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationHandle);
                    Intent intent = new Intent("com.velnovel.android.mdm.CLEAR_PERSISTENT_NOTIF_INTENT");
                    intent.putExtra("notification_handle", notificationHandle);
                    this.sendBroadcast(intent);
                }

                AlertDialog.Builder newDialog = null;

                // Each known notif id fills the builder's title, link and dismiss buttons and HTML
                // message. A branch whose required args are missing leaves newDialog null, and no
                // dialog is made.
                if (1028 == notifId)
                {
                    // bill_day is used as the number of days remaining. Zero, a negative value, or
                    // a missing key (read as -1) shows nothing.
                    int daysRemaining = args.getInt("com.velnovel.android.mdm.bill_day", -1);
                    if (daysRemaining > 0)
                    {
                        operNotifBuilder.title = Html.fromHtml("<b>Data Limit Reached!</b>");
                        operNotifBuilder.showLinkButton = true;
                        operNotifBuilder.linkButtonText = "Link To Northwind";
                        operNotifBuilder.linkUrl = "http://upsell.example/upsell/options.do?src=appT1";
                        operNotifBuilder.showDismissButton = true;
                        operNotifBuilder.dismissButtonText = "Dismiss";

                        // Singular or plural is chosen from the count: 1 gives "1 day", and 3
                        // gives "3 days".
                        String dialogPre = "You have <b>" + daysRemaining + (1 == daysRemaining ? " day" : " days") + " </b>remaining until your data limit resets.";
                        String dialogPost = "<br /><br />To see data plan options, tap Link to Northwind.";
                        operNotifBuilder.message = Html.fromHtml(dialogPre + dialogPost);
                        newDialog = operNotifBuilder.build(this, false, null, 1, false, true);
                    }
                }
                else if (1029 == notifId)
                {
                    int daysRemaining = args.getInt("com.velnovel.android.mdm.bill_day", -1);
                    if (daysRemaining > 0)
                    {
                        int notif2SubType = args.getInt("com.velnovel.android.mdm.notif_2_sub_type", -1);
                        // Subtype 1 needs both rate strings to be present but shows only rate1.
                        // Other subtypes go to the branch below, which builds only for subtype 2.
                        if (1 == notif2SubType)
                        {
                            String rate = args.getString("com.velnovel.android.mdm.rate1");
                            if (rate != null && args.getString("com.velnovel.android.mdm.rate2") != null)
                            {
                                operNotifBuilder.title = Html.fromHtml("<b> High Rate of Usage Alert! </b");
                                operNotifBuilder.showLinkButton = true;
                                operNotifBuilder.linkButtonText = "Link To Northwind";
                                operNotifBuilder.linkUrl = "http://upsell.example/upsell/options.do?src=appT2";
                                operNotifBuilder.showDismissButton = true;
                                operNotifBuilder.dismissButtonText = "Dismiss";

                                String dialogPre = "At your current data usage rate you may reach your data limit with <b>" + daysRemaining + (1 == daysRemaining ? " day" : " days") + " </b> remaining in your billing cycle.<br /><br /> Daily Usage Rate:" + "<b> " + rate + "</b>/Day";
                                String dialogPost = "<br /><br />To see data plan options, tap Link to Northwind.";
                                operNotifBuilder.message = Html.fromHtml(dialogPre + dialogPost);
                                newDialog = operNotifBuilder.build(this, false, null, 2, false, true);
                            }
                            else
                            {
                                newDialog = null;
                            }
                        }
                        else
                        {
                            String limitLeft = args.getString("com.velnovel.android.mdm.limit_left");
                            String rate1 = args.getString("com.velnovel.android.mdm.rate1");
                            String rate2 = args.getString("com.velnovel.android.mdm.rate2");
                            // Subtype 2 needs the remaining limit and both rates; any missing
                            // value, or any other subtype, leaves newDialog null.
                            if (2 == notif2SubType && limitLeft != null && rate1 != null && rate2 != null)
                            {
                                operNotifBuilder.title = Html.fromHtml("<b> Data usage looks good! </b>");
                                // This branch hides the link button and labels the dismiss button
                                // OK, unlike the other notifications.
                                operNotifBuilder.showLinkButton = false;
                                operNotifBuilder.showDismissButton = true;
                                operNotifBuilder.dismissButtonText = "OK";
                                if (rate1.startsWith("<"))
                                {
                                    rate1.replace("<", "&lt;");
                                }
                                if (rate2.startsWith("<"))
                                {
                                    rate2.replace("<", "&lt;");
                                }

                                String dialogPre = "At your current data usage rate you will finish your billing cycle with <b>" + limitLeft + " </b> remaining.";
                                this.getResources();
                                String dialogPost = "<br /><br />This is a great opportunity to try new apps! For new apps,personalized news, and more, check out:  <a href=\"http://home.example\">home.example</a><br />";
                                operNotifBuilder.message = Html.fromHtml(dialogPre + dialogPost);
                                newDialog = operNotifBuilder.build(this, false, null, 6, true, true);
                            }
                            else
                            {
                                newDialog = null;
                            }
                        }
                    }
                    else
                    {
                        newDialog = null;
                    }
                }
                else if (1030 == notifId)
                {
                    String dataLeft = args.getString("com.velnovel.android.mdm.data_limit");
                    String topAppName = args.getString("com.velnovel.android.mdm.app_name");
                    String topAppKey = args.getString("com.velnovel.android.mdm.pkg_name");

                    // All three strings have to be present, although the package name is only
                    // checked here and not shown in the text.
                    if (dataLeft != null && topAppName != null && topAppKey != null)
                    {
                        operNotifBuilder.title = Html.fromHtml("<b>Risk of High Data Usage!</b>");
                        operNotifBuilder.showLinkButton = true;
                        operNotifBuilder.linkButtonText = "Link To Northwind";
                        operNotifBuilder.linkUrl = "http://upsell.example/upsell/options.do?src=appT3";
                        operNotifBuilder.showDismissButton = true;
                        operNotifBuilder.dismissButtonText = "Dismiss";

                        String dialogPre = "It looks like you are using apps that consume a lot of data, like <b>" + topAppName + "</b>. <br /><br />"
                                + "You may exceed your data plan limit of <b>" + dataLeft
                                + "</b> if you use these types of apps frequently. We recommend increasing your data plan size or use <br />"
                                + " Wi-Fi to avoid overage.";
                        String dialogPost = "<br /><br />To see data plan options, tap Link to Northwind.";
                        operNotifBuilder.message = Html.fromHtml(dialogPre + dialogPost);

                        newDialog = operNotifBuilder.build(this, false, null, 3, false, true);
                    }
                    else
                    {
                        newDialog = null;
                    }
                }
                else if (1031 == notifId)
                {
                    // Notif 1031 needs no args beyond its id, so it always builds a dialog.
                    operNotifBuilder.title = Html.fromHtml("<b>Mobile HotSpot Warning!</b>");
                    operNotifBuilder.showLinkButton = true;
                    operNotifBuilder.linkButtonText = "Link To Northwind";
                    operNotifBuilder.linkUrl = "http://offers.example/tethering/upsell.do?source=appT4";
                    operNotifBuilder.showDismissButton = true;
                    operNotifBuilder.dismissButtonText = "Dismiss";

                    String dialogPre = "Northwind requires an additional service to use your phone as a hotspot.";
                    String dialogPost = "<br /><br />To see Smartphone Mobile HotSpot plan options, tap Link to Northwind.";
                    operNotifBuilder.message = Html.fromHtml(dialogPre + dialogPost);
                    newDialog = operNotifBuilder.build(this, false, null, 4, false, false);
                }
                else if (1032 == notifId)
                {
                    // Checks a fixed list of packages in order and takes the first installed one.
                    // The location index only records which one matched, and zero means none did.
                    int mobileTVInstallLocation = 0;
                    String topApp = "";
                    if (DataFormatter.isPackageInstalled(this, "com.mobitv.client.tmobiletvhd"))
                    {
                        mobileTVInstallLocation = 1;
                        topApp = "com.mobitv.client.tmobiletvhd";
                    }
                    else if (DataFormatter.isPackageInstalled(this, "com.mobitv.client.tmobiletv"))
                    {
                        mobileTVInstallLocation = 2;
                        topApp = "com.mobitv.client.tmobiletv";
                    }
                    else if (DataFormatter.isPackageInstalled(this, "com.mobitv.tablet.tmobiletv"))
                    {
                        mobileTVInstallLocation = 3;
                        topApp = "com.mobitv.tablet.tmobiletv";
                    }
                    else if (DataFormatter.isPackageInstalled(this, "com.mobitv.client.mobitv"))
                    {
                        mobileTVInstallLocation = 4;
                        topApp = "com.mobitv.client.mobitv";
                    }

                    if (mobileTVInstallLocation != 0)
                    {
                        operNotifBuilder.title = Html.fromHtml("<b>Mobile TV is Available!</b>");
                        operNotifBuilder.showLinkButton = true;
                        operNotifBuilder.linkButtonText = "Northwind TV";
                        operNotifBuilder.linkUrl = "http://apps.example/mobile-tv/";
                        operNotifBuilder.showDismissButton = true;
                        operNotifBuilder.dismissButtonText = "Dismiss";

                        // Unlike the other branches, this one passes the matched package name to
                        // the builder.
                        newDialog = operNotifBuilder.build(this, true, topApp, 5, false, false);
                    }
                    else
                    {
                        Log.e("operNotificationAlertBuilder", "Notif 5 found no mobile TV APP Installed");

                        newDialog = null;
                    }
                }
                else
                {
                    newDialog = null;
                }
                // Only a built dialog gets the advancing Back handler and is recorded as the
                // visible one.
                if (newDialog != null)
                {
                    newDialog.setOnCancelListener(this.advanceListener);

                    dialog = newDialog.create();
                    this.currentDialog.dialog = dialog;
                }
                break;
            case 80:
                {
                    final View phoneNumberView = this.getLayoutInflater().inflate(AppResources.LayoutIds.enterPhoneNumberDialog, null, false);
                    // Without args, the field gets noPhoneNumber, which is null.
                    String phoneNumberString = args != null ? args.getString("phone_number") : noPhoneNumber;
                    final TextView phoneNumberField = (TextView) phoneNumberView.findViewById(AppResources.ViewIds.phoneNumber);
                    phoneNumberField.setText(phoneNumberString);

                    dialog = new AlertDialog.Builder(this).setView(phoneNumberView).setTitle(AppResources.StringIds.enterPhoneNumberTitle).
                            setPositiveButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            ActivityAbstractDialogs.this.showNextDialog();

                            String number = phoneNumberField.getText().toString();
                            // The normalized number picks the next step: 11 or more characters
                            // goes to confirmation 81, anything shorter to the invalid-number
                            // dialog 82. The raw text, not the normalized one, travels in the
                            // args, so the user sees what they typed. Example: an entry
                            // normalizing to 10 characters goes to 82.
                            String normalizedNumber = SettingsStore.normalizePhoneNumber(number);
                            Bundle sendMessage = new Bundle();
                            sendMessage.putString("phone_number", number);

                            if (normalizedNumber.length() >= 11)
                                Analytics.showDialogWithArgs.post(81, sendMessage);
                            else
                                Analytics.showDialogWithArgs.post(82, sendMessage);
                        }
                    }).setNegativeButton(AppResources.StringIds.dismissButton, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            Analytics.dismissDialogs.post();
                        }
                    }).setOnCancelListener(this.dismissListener).create();

                    this.currentDialog.dialog = dialog;
                }
                break;
            case 81:
                {
                    final View verificationPhoneNumberView = this.getLayoutInflater().inflate(AppResources.LayoutIds.sendVerificationDialog, null, false);
                    String number = args.getString("phone_number");
                    final TextView verificationPhoneNumberField = (TextView) verificationPhoneNumberView.findViewById(AppResources.ViewIds.phoneNumber);
                    verificationPhoneNumberField.setText(number);

                    dialog = new AlertDialog.Builder(this)
                            .setView(verificationPhoneNumberView)
                            .setTitle(AppResources.StringIds.sendVerificationTitle)
                            .setPositiveButton(AppResources.StringIds.okButton, new DialogInterface.OnClickListener()
                            {
                                public final void onClick(DialogInterface dialog, int which)
                                {
                                    Intent phoneVerification = new Intent();
                                    phoneVerification.setAction("com.velnovel.android.mdm.TOGGLE_BUTTON");
                                    phoneVerification.putExtra("type", "phone_number");
                                    // The broadcast carries the number normalized again from the
                                    // field's current text rather than the raw args value.
                                    phoneVerification.putExtra("phone_number", SettingsStore.normalizePhoneNumber(verificationPhoneNumberField.getText().toString()));
                                    ActivityAbstractDialogs.this.sendBroadcast(phoneVerification);

                                    ActivityAbstractDialogs.this.showNextDialog();
                                }
                            }).setNegativeButton(AppResources.StringIds.editNumberButton, new DialogInterface.OnClickListener()
                            {
                                public final void onClick(DialogInterface dialog, int which)
                                {
                                    ActivityAbstractDialogs.this.showNextDialog();
                                    // Edit copies the incoming args, replaces the number with the
                                    // field text, and reopens 80 with the copy, so the entry field
                                    // shows the same number again.
                                    Bundle editArgs = new Bundle(args);
                                    editArgs.putString("phone_number", verificationPhoneNumberField.getText().toString());
                                    Analytics.showDialogWithArgs.post(80, editArgs);
                                }
                            }).setOnCancelListener(this.dismissListener).create();
                    this.currentDialog.dialog = dialog;
                }
                break;
            case 82:
                {
                    final View invalidPhoneNumberView = this.getLayoutInflater().inflate(AppResources.LayoutIds.invalidNumberDialog, null, false);

                    dialog = new AlertDialog.Builder(this)
                            .setView(invalidPhoneNumberView)
                            .setTitle(AppResources.StringIds.invalidNumberTitle)
                            .setNeutralButton(AppResources.StringIds.editNumberButton, new DialogInterface.OnClickListener()
                            {
                                public final void onClick(DialogInterface dialog, int which)
                                {
                                    ActivityAbstractDialogs.this.showNextDialog();
                                    // 82 reopens 80 with its own args, which hold the raw number
                                    // typed, so the entry field is refilled for correction.
                                    Analytics.showDialogWithArgs.post(80, args);
                                }
                            }).setOnCancelListener(this.dismissListener).create();
                    this.currentDialog.dialog = dialog;
                }
                break;
            default:
                // Unknown ids are left to the superclass implementation.
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    /**
     * Records the dialog being shown and refreshes its content.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
    {
        // buttonText starts null and is set only for alarm 78. Cases 80 and 81 also use it as
        // their fallback when args are missing, which sets the phone field to null.
        String buttonText = null;
        // Runs before every showing, including the first, so currentDialog is set here even for
        // cached dialogs that onCreateDialog does not see again.
        this.currentDialog = new DialogState();
        this.currentDialog.dialogId = id;
        this.currentDialog.args = args;
        this.currentDialog.dialog = dialog;

        switch (id)
        {
            case 4:
                ((AlertDialog) dialog).setMessage(String.format(this.getResources().getString(AppResources.StringIds.licenseDaysLeftMessage), this.expiryDate.format()));
                break;
            case 45:
                ((AreaDialog) dialog).setNetworkType(NetworkTypes.NetworkType.HOME);
                break;
            case 51:
                ((AreaDialog) dialog).setNetworkType(NetworkTypes.NetworkType.ROAMING);
                break;
            case 60:
                // Dialogs 60, 70 and 71 clear currentDialog again so they never make other
                // requests wait.
                this.currentDialog = null;
                ((ConfigDialog) dialog).reset(this, this);
                break;
            case 61:
                ((AlertDialog) dialog).setMessage(String.format(this.getResources().getString(AppResources.StringIds.planSyncMessage)));
                break;
            case 62:
                ((AlertDialog) dialog).setMessage(String.format(this.getResources().getString(AppResources.StringIds.planChangedMessage)));
                break;
            case 70:
                this.currentDialog = null;
                // Update the chooser to load relevant settings
                ((PlanSettingsDialog) dialog).load(args);
                break;
            case 71:
                this.currentDialog = null;
                // Update the chooser to load relevant settings
                ((NumberPickerDialog) dialog).load(args);
                break;
            case 72:
                ((AlertDialog) dialog).setMessage(String.format(this.getResources().getString(AppResources.StringIds.exportMessage),
                        args.getString("import_file")));
                break;
            case 73:
                ((AlertDialog) dialog).setMessage(String.format(this.getResources().getString(AppResources.StringIds.importMessage),
                        args.getString("import_file")));
                break;
            case 78:
            {
                // Every showing of alarm 78 first broadcasts a threshold clear with
                // ignore_over_limit set, whether or not args are present.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.velnovel.android.mdm.THRESHOLD_CLEAR");
                broadcastIntent.putExtra("ignore_over_limit", true);
                this.sendBroadcast(broadcastIntent);

                if (args != null)
                {
                    int alarmBarId = args.getInt("com.velnovel.android.mdm.UsageAlarm", -1);
                    Resources res = this.getResources();

                    // A non-negative UsageAlarm id cancels that notification and asks for its
                    // persistent copy to be cleared, as dialog 79 does with its handle.
                    if (alarmBarId >= 0)
                    {
                        ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(alarmBarId);
                        Intent intent = new Intent("com.velnovel.android.mdm.CLEAR_PERSISTENT_NOTIF_INTENT");
                        intent.putExtra("notification_handle", alarmBarId);
                        this.sendBroadcast(intent);
                    }

                    boolean changeInterfaceOnDismiss = args.getBoolean("com.velnovel.android.mdm.dataDisable", false);
                    String message = args.getString("com.velnovel.android.mdm.alarmMsg");
                    final boolean roamingOrVPN = NetworkUtils.isRoaming(this);
                    // Below API 9, a roaming-settings label is used only when roaming and the
                    // interface is not 3, the default when the key is missing. From API 9, a
                    // change-settings label is used when the alarm asks to disable data and the
                    // device is not roaming, and the title and message are marked too. Otherwise
                    // buttonText stays null.
                    if (Build.VERSION.SDK_INT < 9)
                    {
                        int interfaceType = args.getInt("com.velnovel.android.mdm.interface", 3);
                        buttonText = roamingOrVPN && 3 != interfaceType ? res.getString(AppResources.StringIds.roamingSettingsButton) : null;
                    }
                    else if (changeInterfaceOnDismiss && !roamingOrVPN)
                    {
                        buttonText = res.getString(AppResources.StringIds.changeSettingsButton);
                        dialog.setTitle(Html.fromHtml("<font color='red'>X </font>" + res.getString(AppResources.StringIds.dataLimitWarningTitle)));
                        // The suffix is appended before HTML parsing, so it is rendered together
                        // with the alarm text.
                        message = message + res.getString(AppResources.StringIds.dataDisabledSuffix);
                    }

                    ((AlertDialog) dialog).setMessage(Html.fromHtml(message));

                    // With a label chosen, the positive button is shown with it and its handler is
                    // replaced. When roaming, the handler opens the phone's roaming settings.
                    // Otherwise it switches mobile data on, drops any queued dialog 63 and
                    // continues with the queue.
                    if (buttonText != null)
                    {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setText(buttonText);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                        ((AlertDialog) dialog).setButton(DialogInterface.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener()
                        {
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                ActivityAbstractDialogs.this.removeDialog(78);
                                if (roamingOrVPN)
                                {
                                    ActivityAbstractDialogs.this.showNextDialog();
                                    Intent i = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                                    i.setClassName("com.android.phone", "com.android.phone.Settings");
                                    ActivityAbstractDialogs.this.startActivity(i);
                                }
                                else
                                {
                                    NetworkUtils.setDataEnabled(ActivityAbstractDialogs.this, true);

                                    // Dialog 63 is removed from the queue before showNextDialog,
                                    // so it cannot be the request reposted next.
                                    ActivityAbstractDialogs.this.removePendingAutomatchIntroDialog();
                                    ActivityAbstractDialogs.this.showNextDialog();
                                }
                            }
                        });
                        // Leaving here skips the line below that hides the positive button when no
                        // label was chosen.
                        break;
                    }
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                }

                break;
            }
            case 80:
            case 81:
            {
                // Cached dialogs 80 and 81 take the number from the current args on each showing,
                // because the reused view still holds the previous number.
                String enterPhoneNumber = args != null ? args.getString("phone_number") : buttonText;
                TextView phoneNumberField = (TextView) dialog.findViewById(AppResources.ViewIds.phoneNumber);
                phoneNumberField.setText(enterPhoneNumber);

                break;
            }
            default:
                // Other ids fall back to the superclass version, which takes no args.
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    /**
     * The user dismissed the list of alerts: the shown one is gone and the queued ones are dropped.
     */
    private final class DismissObserver implements Observer
    {
        @Override
        public final void update(Observable arg0, Object arg1)
        {
            // The clearing runs through runOnUiThread, on the UI thread where showOrQueueDialog
            // also runs and changes currentDialog.
            ActivityAbstractDialogs.this.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    // The dialog itself is not dismissed here. Clearing currentDialog only stops
                    // it from holding up new requests; when the post comes from a button or Back,
                    // the dialog is closing already.
                    ActivityAbstractDialogs.this.currentDialog = null;
                    synchronized (ActivityAbstractDialogs.this.pendingDialogs)
                    {
                        // Every queued request is discarded, including a dialog 63 put back
                        // earlier and a dialog requeued by onPause.
                        ActivityAbstractDialogs.this.pendingDialogs.clear();
                    }
                }
            });
        }
    }

    private final class DialogStateObserver implements Observer
    {
        @Override
        public final void update(Observable observable, Object data)
        {
            // The posted data has to be a DialogState; anything else fails this cast.
            final DialogState state = (DialogState) data;

            // The request is passed to showOrQueueDialog through runOnUiThread, because showing a
            // dialog needs the UI thread and the queue rules read currentDialog there.
            ActivityAbstractDialogs.this.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    ActivityAbstractDialogs.this.showOrQueueDialog(state);
                }
            });
        }
    }

    private final class DialogIdObserver implements Observer
    {
        @Override
        public final void update(Observable observable, Object data)
        {
            // Auto-unboxing below requires a non-null Integer.
            Integer dialogId = (Integer) data;

            // A new state with null args marks the request as one that showNextDialog reposts on
            // showDialog rather than showDialogWithArgs.
            final DialogState state = new DialogState();
            state.dialogId = dialogId;
            state.args = null;

            ActivityAbstractDialogs.this.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    ActivityAbstractDialogs.this.showOrQueueDialog(state);
                }
            });
        }
    }
}
