package com.velnovel.android.mdm.gui.general;

import android.os.Bundle;

import com.velnovel.android.mdm.gui.activity.ActivityAbstractDialogs;

import java.util.Observable;

/**
 * The event buses of the older (gui) version of the app. Each bus hands what is posted to its
 * observers at once, on the posting thread.
 */
public final class Analytics
{
    /**
     * A bus that hands each post on to its observers.
     */
    public static class Event extends Observable
    {
        public void post()
        {
            this.post(null);
        }

        public void post(Object value)
        {
            this.setChanged();
            this.notifyObservers(value);
        }
    }

    /**
     * A bus of dialog ids with their arguments; observers receive an
     * {@link ActivityAbstractDialogs.DialogState}.
     */
    public static final class DialogEvent extends Event
    {
        public void post(int dialogId, Bundle args)
        {
            ActivityAbstractDialogs.DialogState state = new ActivityAbstractDialogs.DialogState();
            state.dialogId = dialogId;
            state.args = args;
            this.post(state);
        }
    }

    // Dialog ids to show (Integer)
    public static final Event showDialog = new Event();
    // Dialog ids with their arguments
    public static final DialogEvent showDialogWithArgs = new DialogEvent();
    // The user dismissed the list of dialogs
    public static final Event dismissDialogs = new Event();
    // Usage data was reset
    public static final Event dataReset = new Event();
    // The plan was changed
    public static final Event planChanged = new Event();
    // A plan update (PlanSettingsFragment.PlanUpdate) was chosen in a dialog
    public static final Event planUpdate = new Event();
    // The two values chosen in the split picker
    public static final Event statSplitFirst = new Event();
    public static final Event statSplitSecond = new Event();
    // The user declined the new-tag introduction
    public static final Event newTagIntroDeclined = new Event();

    private Analytics()
    {
    }
}
