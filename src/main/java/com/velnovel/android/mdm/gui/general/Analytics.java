package com.velnovel.android.mdm.gui.general;

import android.os.Bundle;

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
     * A bus of dialog ids with their arguments; observers receive a {@link DialogState}.
     */
    public static final class DialogEvent extends Event
    {
        public void post(int dialogId, Bundle args)
        {
            DialogState state = new DialogState();
            state.dialogId = dialogId;
            state.args = args;
            this.post(state);
        }
    }

    // ---- dialogs (the dialog host, ActivityAbstractDialogs)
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
    // The user declined the new-tag introduction
    public static final Event newTagIntroDeclined = new Event();

    // ---- plan editor: the start time (PlanSettingsFragment.PlanUpdate) and interval type / hours (Integer) chosen in dialogs 70 / 71
    public static final Event planStartTimeObservable = new Event();
    public static final Event intervalTypeObservable = new Event();
    public static final Event intervalHoursObservable = new Event();
    // A plan was saved
    public static final Event planUpdated = new Event();

    // ---- settings and usage
    public static final Event settingsEvent = new Event();
    public static final Event statusObservable = new Event();
    public static final Event usageObservable = new Event();
    public static final Event reporter = new Event();

    // ---- home screens
    // Download progress of the hourly upgrade (Integer percent; null when done)
    public static final Event progressEvents = new Event();
    // The screens close
    public static final Event finishEvents = new Event();
    // The data is to be reloaded (the engine reloaded it, or the time or time zone changed)
    public static final Event reloadEvents = new Event();
    public static final Event resumeEvents = new Event();
    public static final Event modeChangeEvents = new Event();
    public static final Event memoryEvents = new Event();
    public static final Event fragmentTimedEvents = new Event();
    public static final Event fragmentRefreshEvents = new Event();
    public static final Event dataEvents = new Event();
    public static final Event appsEvents = new Event();
    public static final Event appSelectionObservable = new Event();
    public static final Event appListClick = new Event();
    public static final Event dataTypeChange = new Event();
    public static final Event tracker = new Event();
    public static final Event logPeriod = new Event();

    private Analytics()
    {
    }
}
