/*
 * Lets the user edit two quantity notification thresholds and one daily threshold for one network
 * area, each as a positive amount with an MB/GB unit switch and an on/off switch, then save them
 * through NotifThresholdDao. onCreate reads the area from the Intent, wires the views and
 * listeners, and starts LoadSettingsTask, which loads the stored thresholds on a background thread
 * and fills the views on the UI thread. After that, every focus change, key press, text change and
 * switch change reparses all three inputs and rewrites the shared Thresholds holder. The updating
 * flag keeps text set during that rewrite from starting it again. The save button rejects equal
 * byte values and otherwise writes the three slots in a fixed order before finishing.
 */
package com.velnovel.android.mdm.gui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.types.UsageColumns;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.gui.view.SwitcherView.PositionListener;
import com.velnovel.android.mdm.gui.view.SwitcherView.SwitchPosition;
import com.velnovel.android.mdm.gui.storage.NotifThresholdDao;
import com.velnovel.android.mdm.gui.storage.NotifThresholdDao.NotifThreshold;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits two quantity notification thresholds and a daily one for a single plan area. Each
 * threshold is an amount in MB or GB plus an on/off switch, and all are saved through
 * NotifThresholdDao.
 */
public class NotifSettingsActivity extends ActivityAbstractDialogs  {

    /**
     * Holds the three thresholds being edited, in the order they are saved: list index 0 is first,
     * 1 is second, 2 is daily. The fields stay null until LoadSettingsTask fills them, and
     * slotsLoaded() treats any null field as not loaded yet.
     */
    private static final class Thresholds {

        NotifThreshold   first;
        NotifThreshold   second;
        NotifThreshold   daily;
    }

    /**
     * Time of the last onStart in milliseconds, used by the cancel and save buttons to ignore
     * clicks that come within 200 ms of a start. At -1 the difference from the current time is
     * huge, so no click is ignored.
     */
    long            lastStartTime 	= -1;
    private Context context 		= null;
    /**
     * Network area whose thresholds are loaded and saved; it also decides whether the on/off rows
     * are shown.
     */
    private NetworkType    area;
    /**
     * Shared by the load thread and every UI listener; the UI-thread code reads and writes its
     * three slots in place.
     */
    private Thresholds  thresholds;

    private Resources resources;
    private ContentResolver contentResolver;

    /**
     * Background thread that reads the stored thresholds; it is created and started once, at the
     * end of onCreate.
     */
    private LoadSettingsTask    loadTask 	= null;

    private Button      saveButton          = null;
    private Button      cancelButton        = null;

    /**
     * Unit switches for the three amounts: LEFT is labelled MB and multiplies by 1024 * 1024,
     * RIGHT is labelled GB and multiplies by 1024 * 1024 * 1024.
     */
    private SwitcherView    notif1Switcher      = null;
    private SwitcherView    notif2Switcher      = null;
    private SwitcherView    notifDailySwitcher  = null;

    /**
     * On/off switches for the three thresholds: LEFT is labelled off and maps to enabled = false,
     * RIGHT is labelled on and maps to enabled = true.
     */
    private SwitcherView    disable1Switcher                = null;
    private SwitcherView    disable2Switcher                = null;
    private SwitcherView    disableDailySwitcher            = null;


    /**
     * Amount fields holding either a decimal number or the R.string.amount placeholder text, which
     * is shown while a field holds no valid amount and has no focus.
     */
    private EditText            amount1Input    = null;
    private EditText            amount2Input    = null;
    private EditText            dailyInput      = null;

    /**
     * Used by EnterKeyListener to hide the soft keyboard for all three amount fields at once.
     */
    private InputMethodManager  inputMethodManager;

    /**
     * Layout rows that hold the on/off switches; they are hidden for the WiFi area.
     */
    private RelativeLayout      disable1Wrapper;
    private RelativeLayout      disable2Wrapper;
    private RelativeLayout      disableDailyWrapper;

    /**
     * True while code is rewriting the fields and thresholds. AmountTextWatcher checks it so that
     * setText calls made during a rewrite do not start another rewrite from inside the first.
     */
    private boolean         updating            = false;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // HOME is the area used when the activity is started without an Intent.
        this.area = NetworkType.HOME;
        Intent lIntent = getIntent();
        if (lIntent != null) {
            // The area arrives as a NetworkType ordinal in the "area" extra, and the default is the
            // HOME ordinal. The value must be a valid index into NetworkType.values(), so the sender
            // and this enum must agree on order.
            this.area = NetworkType.values()[lIntent.getIntExtra("area", this.area.ordinal())];
        }

        // A new holder has all three slots null, so the save button and every listener return
        // early until LoadSettingsTask has filled the slots.
        this.thresholds = new Thresholds();

        this.contentResolver = this.getContentResolver();
        this.resources = this.getResources();
        // The application context is used for toasts, byte formatting, the soft keyboard service
        // and the save call. Unlike the activity, it stays valid after the activity has finished.
        this.context = this.getApplicationContext();

        // Set our layout
        setContentView(R.layout.menu_notif_settings);

        // Adjust layout
    	DataFormatter.format(findViewById(R.id.plan_notif_view));        
        
        // Obtain references to our buttons
        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(INPUT_METHOD_SERVICE);

        // Both buttons are looked up from the layout set just above; setContentView must run first
        // or findViewById returns null.
        this.saveButton = (Button)findViewById(R.id.btn_save);
        this.cancelButton = (Button)findViewById(R.id.btn_cancel);

        // Obtain references to our switchers

        this.notif1Switcher = (SwitcherView)findViewById(R.id.notif_1_switcher);
        this.notif2Switcher = (SwitcherView)findViewById(R.id.notif_2_switcher);
        this.notifDailySwitcher = (SwitcherView)findViewById(R.id.notif_daily_switcher);

        this.disable1Switcher = (SwitcherView)findViewById(R.id.disable_1_switcher);
        this.disable2Switcher = (SwitcherView)findViewById(R.id.disable_2_switcher);
        this.disableDailySwitcher = (SwitcherView)findViewById(R.id.disable_daily_switcher);

        // Input fields
        this.amount1Input = (EditText)findViewById(R.id.notif_1);
        this.amount2Input = (EditText)findViewById(R.id.notif_2);
        this.dailyInput = (EditText)findViewById(R.id.notif_daily);

        // The wrappers hold the on/off switches, so hiding a wrapper hides its switch too.
        this.disable1Wrapper = (RelativeLayout)findViewById(R.id.disable_1_wrapper);
        this.disable2Wrapper = (RelativeLayout)findViewById(R.id.disable_2_wrapper);
        this.disableDailyWrapper = (RelativeLayout)findViewById(R.id.disable_daily_wrapper);

        // For WiFi, the on/off rows are hidden but the switches are still positioned by the load
        // step and still read back. A WiFi threshold therefore keeps the enabled value it was
        // loaded with, or false for a new empty slot.
        if (this.area == NetworkType.WIFI) {
            // Configure the layout differently for WiFi notifications
            this.disable1Wrapper.setVisibility(View.GONE);
            this.disable2Wrapper.setVisibility(View.GONE);
            this.disableDailyWrapper.setVisibility(View.GONE);
        }

        // Save and cancel use the same 200 ms guard after onStart, so a tap that arrives as the
        // screen appears is ignored.
        this.saveButton.setOnClickListener(new SaveClickListener());
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: onStart at 1000 ms and a tap at 1150 ms gives a difference of 150,
                // which is inside the window, so the tap is ignored. A tap at 1250 ms gives 250
                // and finishes the activity. The check for a difference above 0 lets the tap
                // through if the clock has gone backwards since the start.
                long lCurTimeMilliSecs = System.currentTimeMillis();
                if (lCurTimeMilliSecs - NotifSettingsActivity.this.lastStartTime > 0 && lCurTimeMilliSecs - NotifSettingsActivity.this.lastStartTime<200) {
                    return;
                }
                finish();
            }
        });

        // Configure the switchers
        this.notif1Switcher.setLabels(this.resources.getString(R.string.mb), this.resources.getString(R.string.gb));
        // All six switches use the same four drawables, selected and unselected for each side.
        this.notif1Switcher.setImages(R.drawable.switcher_left_selected, R.drawable.switcher_left_unselected, R.drawable.switcher_right_selected, R.drawable.switcher_right_unselected);
        // Every switch starts at LEFT (MB, or off). The load step moves it once the stored values
        // are known. The position listener is attached after this call, so this initial
        // setPosition is made before any listener exists.
        this.notif1Switcher.setPosition(SwitchPosition.LEFT);
        // Each switch gets its own listener object; the listener keeps no state of its own and
        // rewrites all three thresholds whichever switch moved.
        this.notif1Switcher.setPositionListener(new SwitcherChangeListener());

        this.notif2Switcher.setLabels(this.resources.getString(R.string.mb), this.resources.getString(R.string.gb));
        this.notif2Switcher.setImages(R.drawable.switcher_left_selected, R.drawable.switcher_left_unselected, R.drawable.switcher_right_selected, R.drawable.switcher_right_unselected);
        this.notif2Switcher.setPosition(SwitchPosition.LEFT);
        this.notif2Switcher.setPositionListener(new SwitcherChangeListener());

        this.notifDailySwitcher.setLabels(this.resources.getString(R.string.mb), this.resources.getString(R.string.gb));
        this.notifDailySwitcher.setImages(R.drawable.switcher_left_selected, R.drawable.switcher_left_unselected, R.drawable.switcher_right_selected, R.drawable.switcher_right_unselected);
        this.notifDailySwitcher.setPosition(SwitchPosition.LEFT);
        this.notifDailySwitcher.setPositionListener(new SwitcherChangeListener());

        // The on/off switches put "off" on the left, which the rewrite code maps to enabled =
        // false.
        this.disable1Switcher.setLabels(this.resources.getString(R.string.off), this.resources.getString(R.string.on));
        this.disable1Switcher.setImages(R.drawable.switcher_left_selected, R.drawable.switcher_left_unselected, R.drawable.switcher_right_selected, R.drawable.switcher_right_unselected);
        this.disable1Switcher.setPosition(SwitchPosition.LEFT);
        this.disable1Switcher.setPositionListener(new SwitcherChangeListener());

        this.disable2Switcher.setLabels(this.resources.getString(R.string.off), this.resources.getString(R.string.on));
        this.disable2Switcher.setImages(R.drawable.switcher_left_selected, R.drawable.switcher_left_unselected, R.drawable.switcher_right_selected, R.drawable.switcher_right_unselected);
        this.disable2Switcher.setPosition(SwitchPosition.LEFT);
        this.disable2Switcher.setPositionListener(new SwitcherChangeListener());

        this.disableDailySwitcher.setLabels(this.resources.getString(R.string.off), this.resources.getString(R.string.on));
        this.disableDailySwitcher.setImages(R.drawable.switcher_left_selected, R.drawable.switcher_left_unselected, R.drawable.switcher_right_selected, R.drawable.switcher_right_unselected);
        this.disableDailySwitcher.setPosition(SwitchPosition.LEFT);
        this.disableDailySwitcher.setPositionListener(new SwitcherChangeListener());


        // Enter and back keys hide the soft keyboard instead of adding a new line.
        this.amount1Input.setOnKeyListener(new EnterKeyListener());
        // A key listener per field limits input to unsigned decimals with at most two digits after
        // the point; see AmountKeyListener.
        this.amount1Input.setKeyListener(new AmountKeyListener());
        this.amount1Input.setOnFocusChangeListener(new AmountFocusListener());
        // All three fields share one watcher instance. The field initializer that creates it runs
        // when the activity object is constructed, so it is already set by the time onCreate runs.
        this.amount1Input.addTextChangedListener(this.amountTextWatcher);

        this.amount2Input.setOnKeyListener(new EnterKeyListener());
        this.amount2Input.setKeyListener(new AmountKeyListener());
        this.amount2Input.setOnFocusChangeListener(new AmountFocusListener());
        this.amount2Input.addTextChangedListener(this.amountTextWatcher);

        this.dailyInput.setOnKeyListener(new EnterKeyListener());
        this.dailyInput.setKeyListener(new AmountKeyListener());
        this.dailyInput.setOnFocusChangeListener(new AmountFocusListener());
        this.dailyInput.addTextChangedListener(this.amountTextWatcher);

        // Started last because its UI-thread step writes to the views and switches looked up
        // above.
        this.loadTask = new LoadSettingsTask();
        this.loadTask.start();

    }

    /**
     * Saves the three thresholds in slot order and closes the screen, unless two set amounts are
     * equal.
     */
    private final class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            long lCurTimeMilliSecs = System.currentTimeMillis();
            if (lCurTimeMilliSecs - NotifSettingsActivity.this.lastStartTime > 0 && lCurTimeMilliSecs - NotifSettingsActivity.this.lastStartTime<200) {
                return;
            }
            // Before loading finishes the slots are null, and reading .label below would throw.
            if (!slotsLoaded()) {
                return;
            }
            // A slot with a null label has no valid amount and is added as null, so the list
            // always has three entries and each threshold keeps its index (0 first, 1 second, 2
            // daily). A slot that is switched off but has an amount is still added, with enabled =
            // false.
            List<NotifThreshold> thresholds = new ArrayList<NotifThreshold>();
            if (NotifSettingsActivity.this.thresholds.first.label != null) {
                thresholds.add(NotifSettingsActivity.this.thresholds.first);
            } else {
                thresholds.add(null);
            }
            if (NotifSettingsActivity.this.thresholds.second.label != null) {
                thresholds.add(NotifSettingsActivity.this.thresholds.second);
            } else {
                thresholds.add(null);
            }
            if (NotifSettingsActivity.this.thresholds.daily.label != null) {
                thresholds.add(NotifSettingsActivity.this.thresholds.daily);
            } else {
                thresholds.add(null);
            }

            // When set, the list is not saved and the activity stays open so the user can correct
            // the values.
            boolean exit = false;

            // Check that there are no duplicate values
            boolean duplicate = false;
            // Compares each non-null pair once (0-1, 0-2, 1-2) by byte count and stops at the
            // first match. Example: first "1" with MB and daily "1" with MB are both 1048576
            // bytes, so duplicate is set. Empty slots are null and are never compared, so two
            // slots at -1 bytes do not count as duplicates.
            for (int i = 0; !duplicate && i < thresholds.size(); i++) {
                NotifThreshold t1 = thresholds.get(i);
                if (t1 != null) {
                    for (int j = i + 1; !duplicate && j < thresholds.size(); j++) {
                        NotifThreshold t2 = thresholds.get(j);
                        if (t2 != null) {
                            if (t1.bytes == t2.bytes) {
                                duplicate = true;
                            }
                        }
                    }
                }
            }
            // The toast uses the application context, which stays usable however long the toast is
            // shown.
            if (duplicate) {
                Toast.makeText(NotifSettingsActivity.this.context, NotifSettingsActivity.this.resources.getString(R.string.notifications_check_error_same_values), Toast.LENGTH_LONG).show();
                exit = true;
            }

            if (!exit) {
                // All three slots, nulls included, are saved for this area as QUANTITY limits. The
                // activity is finished only after the call returns.
                NotifThresholdDao.save(NotifSettingsActivity.this.context, NotifSettingsActivity.this.area, thresholds, UsageColumns.QUANTITY);

                NotifSettingsActivity.this.finish();
            }
        }
    }

    /**
     * Key listener for the amount fields that allows digits and one decimal point, with at most
     * two digits after the point. Any insertion that would exceed that is replaced by an empty
     * string.
     */
    public final class AmountKeyListener extends DigitsKeyListener {

        /**
         * Largest number of characters allowed after the decimal point.
         */
        private final int   maxDecimalPlaces = 2;

        AmountKeyListener() {
            // The first argument turns off the sign, and the second allows one decimal point, so
            // only digits and '.' pass the base filter.
            super(false, true);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The base filter returns null when it accepts the input as is, or a replacement
            // sequence. For a replacement, start and end are reset to cover the whole replacement,
            // because the original indices refer to source.
            CharSequence sequence = super.filter(source, start, end, dest, dstart, dend);
            if (sequence != null) {
                start = 0;
                end = sequence.length();
            } else {
                sequence = source;
            }

            // Number of characters being inserted; zero means a deletion, which is never limited.
            int addCount = end - start;

            if (addCount == 0) {
                return sequence;
            } else {
                int destCount = dest.length();

                int i;
                // Looks for a point already in dest before the insertion offset, and counts every
                // dest character after that point plus the inserted ones. Example: dest "12.5",
                // typing "3" at 4: point at 2, i becomes 3, 4 - 3 + 1 = 2, which is allowed,
                // giving "12.53". Typing "7" next: 5 - 3 + 1 = 3 > 2, rejected.
                for (i = 0; i < dstart; i++) {
                    if (dest.charAt(i) == '.') {
                        i++;
                        if (destCount - i + addCount > this.maxDecimalPlaces) {
                            return "";
                        } else {
                            return new SpannableStringBuilder(sequence, start, end);
                        }
                    }
                }

                // Reached when dest has no point before the insertion offset. If the inserted text
                // has a point, counts the inserted characters after it plus the dest characters
                // after dend. Example: dest "1234", inserting "." at offset 1: 0 + 3 = 3 > 2,
                // rejected. At offset 2: 0 + 2 = 2, allowed, giving "12.34".
                for (i = start; i < end; i++) {
                    if (sequence.charAt(i) == '.') {
                        i++;
                        if (end - i + (destCount - dend) > this.maxDecimalPlaces) {
                            return "";
                        } else {
                            break;
                        }
                    }
                }
            }
            // Returns a copy of the accepted range rather than null, so the text inserted is
            // exactly start..end of the possibly filtered sequence.
            return new SpannableStringBuilder(sequence, start, end);
        }
    }

    /**
     * Loads the area's stored thresholds off the UI thread, fills any missing slot with an empty
     * one, then on the UI thread shows the values and reads the fields back into the slots.
     */
    private final class LoadSettingsTask extends Thread {

        @Override
        public final void run() {
            // Runs on this worker thread, so the read does not block the UI thread.
            List<NotifThreshold> lThresholds = NotifThresholdDao.load(NotifSettingsActivity.this.contentResolver, NotifSettingsActivity.this.area);

            if (lThresholds != null) {
                lThresholds.size();
            }

            // Clearing the slots first makes slotsLoaded() false again until all three are set
            // below.
            NotifSettingsActivity.this.thresholds.first = null;
            NotifSettingsActivity.this.thresholds.second = null;
            NotifSettingsActivity.this.thresholds.daily = null;

            if (lThresholds != null) {
                // Entries are placed by index: 0 is first, 1 is second, 2 is daily. Entries past
                // index 2 are ignored, and a shorter or null list leaves the remaining slots null
                // for the defaults below.
                for (int i = 0; i < lThresholds.size(); i++) {
                    switch (i) {
                        case 0: {
                            NotifSettingsActivity.this.thresholds.first = lThresholds.get(i);
                            break;
                        }
                        case 1: {
                            NotifSettingsActivity.this.thresholds.second = lThresholds.get(i);
                            break;
                        }
                        case 2: {
                            NotifSettingsActivity.this.thresholds.daily = lThresholds.get(i);
                            break;
                        }
                    }
                }
            }

            // Provide an empty threshold for any that is missing.
            if (NotifSettingsActivity.this.thresholds.first == null) {
                NotifSettingsActivity.this.thresholds.first = new NotifThreshold();
                NotifSettingsActivity.this.thresholds.first.limitType = UsageColumns.QUANTITY;
                // A byte count of -1 marks an unset amount; the UI step shows the placeholder text
                // for any slot below 0.
                NotifSettingsActivity.this.thresholds.first.bytes = -1L;
                NotifSettingsActivity.this.thresholds.first.label = null;
                NotifSettingsActivity.this.thresholds.first.enabled = false;
            }

            if (NotifSettingsActivity.this.thresholds.second == null) {
                NotifSettingsActivity.this.thresholds.second = new NotifThreshold();
                NotifSettingsActivity.this.thresholds.second.limitType = UsageColumns.QUANTITY;
                NotifSettingsActivity.this.thresholds.second.bytes = -1L;
                NotifSettingsActivity.this.thresholds.second.label = null;
                NotifSettingsActivity.this.thresholds.second.enabled = false;
            }

            if (NotifSettingsActivity.this.thresholds.daily == null) {
                NotifSettingsActivity.this.thresholds.daily = new NotifThreshold();
                NotifSettingsActivity.this.thresholds.daily.limitType = UsageColumns.QUANTITY;
                NotifSettingsActivity.this.thresholds.daily.bytes = -1L;
                NotifSettingsActivity.this.thresholds.daily.label = null;
                NotifSettingsActivity.this.thresholds.daily.enabled = false;
            }

            // Views may only be touched on the UI thread, so the display and read-back steps are
            // posted there, after all three slots are non-null.
            NotifSettingsActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // While we're waiting to be scheduled by the UI thread
                    // the activity can have finished.
                    if (!isFinishing()) {

                        // Set so the watcher ignores the setText calls below, which would
                        // otherwise rewrite the slots from half-updated fields.
                        updating = true;

                        // An unset amount shows the placeholder and MB. Otherwise the stored bytes
                        // are shown as formatted by DataFormatter, with the unit switch set by
                        // size.
                        if (thresholds.first.bytes < 0) {
                            amount1Input.setText(resources.getString(R.string.amount));
                            notif1Switcher.setPosition(SwitchPosition.LEFT);
                        } else {
                            amount1Input.setText(DataFormatter.formatBytes(context, thresholds.first.bytes, false));
                            // The switch goes to GB from 1024 * 1024 * 1024 = 1073741824 bytes
                            // upward. Example: 524288000 bytes shows MB, and 1610612736 bytes
                            // shows GB.
                            if (thresholds.first.bytes < (1024 * 1024 * 1024)) {
                                notif1Switcher.setPosition(SwitchPosition.LEFT);
                            } else {
                                notif1Switcher.setPosition(SwitchPosition.RIGHT);
                            }
                        }

                        if (thresholds.second.bytes < 0) {
                            amount2Input.setText(resources.getString(R.string.amount));
                            notif2Switcher.setPosition(SwitchPosition.LEFT);
                        } else {
                            amount2Input.setText(DataFormatter.formatBytes(context, thresholds.second.bytes, false));
                            if (thresholds.second.bytes < (1024 * 1024 * 1024)) {
                                notif2Switcher.setPosition(SwitchPosition.LEFT);
                            } else {
                                notif2Switcher.setPosition(SwitchPosition.RIGHT);
                            }
                        }


                        if (thresholds.daily.bytes < 0) {
                            dailyInput.setText(resources.getString(R.string.amount));
                            notifDailySwitcher.setPosition(SwitchPosition.LEFT);
                        } else {
                            dailyInput.setText(DataFormatter.formatBytes(context, thresholds.daily.bytes, false));
                            if (thresholds.daily.bytes < (1024 * 1024 * 1024)) {
                                notifDailySwitcher.setPosition(SwitchPosition.LEFT);
                            } else {
                                notifDailySwitcher.setPosition(SwitchPosition.RIGHT);
                            }
                        }

                        // The on/off switches are set even for WiFi, where they are hidden, so the
                        // read-back below keeps the stored enabled value.
                        if (!thresholds.first.enabled) {
                            disable1Switcher.setPosition(SwitchPosition.LEFT);
                        } else {
                            disable1Switcher.setPosition(SwitchPosition.RIGHT);
                        }

                        if (!thresholds.second.enabled) {
                            disable2Switcher.setPosition(SwitchPosition.LEFT);
                        } else {
                            disable2Switcher.setPosition(SwitchPosition.RIGHT);
                        }

                        if (!thresholds.daily.enabled) {
                            disableDailySwitcher.setPosition(SwitchPosition.LEFT);
                        } else {
                            disableDailySwitcher.setPosition(SwitchPosition.RIGHT);
                        }

                        updating = false;

                        // Read the input fields back into the thresholds
                        updating = true;
                        int selection1;
                        String text;
                        double number;
                        boolean invalidContent;
                        double multiplier;

                        // Reads every field back with the switches already set, so the unit chosen
                        // for each amount applies. If the shown text parses, the slot's bytes are
                        // recomputed from that figure and the switch. Text that does not parse as
                        // a positive number resets the slot to -1 bytes with a null label.
                        selection1 = amount1Input.getSelectionStart();
                        text = amount1Input.getText().toString();
                        invalidContent = true;
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                // Any text that Double.parseDouble rejects, such as the
                                // placeholder when it is not a number, ends in the catch block and
                                // counts as invalid.
                                number = Double.parseDouble(text);
                                if (number <= 0) {
                                    invalidContent = true;
                                } else {
                                    invalidContent = false;
                                    // The label is the parsed number as Java prints it plus the
                                    // unit, so "2" becomes "2.0 MB" and "1.5" with GB becomes "1.5
                                    // GB".
                                    thresholds.first.label = String.valueOf(number);
                                    if (notif1Switcher.getPosition() == SwitchPosition.LEFT) {
                                        multiplier = 1024 * 1024;
                                        thresholds.first.label += " MB";
                                    } else {
                                        multiplier = 1024 * 1024 * 1024;
                                        thresholds.first.label += " GB";
                                    }
                                    // The cast drops any fraction of a byte. Example: 1.5 with GB
                                    // is 1.5 * 1073741824 = 1610612736. With MB, 0.01 gives
                                    // 10485.76, stored as 10485.
                                    thresholds.first.bytes = (long)(number * multiplier);
                                }
                            } catch (NumberFormatException e) {
                                invalidContent = true;
                            }
                        }
                        // An invalid field without focus is reset to the placeholder. A focused
                        // one keeps what the user is typing and only has its slot cleared, so the
                        // text is not replaced while it is being edited.
                        if (invalidContent && !amount1Input.hasFocus()) {
                            thresholds.first.bytes = -1L;
                            thresholds.first.label = null;
                            amount1Input.setText(resources.getString(R.string.amount));
                        } else {
                            if (invalidContent) {
                                thresholds.first.bytes = -1L;
                                thresholds.first.label = null;
                            }
                            // Puts the caret back where it was before the parse, keeping the
                            // user's place in a focused field.
                            amount1Input.setSelection(selection1, selection1);
                        }



                        selection1 = amount2Input.getSelectionStart();
                        text = amount2Input.getText().toString();
                        invalidContent = true;
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                number = Double.parseDouble(text);
                                if (number <= 0) {
                                    invalidContent = true;
                                } else {
                                    invalidContent = false;
                                    thresholds.second.label = String.valueOf(number);
                                    if (notif2Switcher.getPosition() == SwitchPosition.LEFT) {
                                        multiplier = 1024 * 1024;
                                        thresholds.second.label += " MB";
                                    } else {
                                        multiplier = 1024 * 1024 * 1024;
                                        thresholds.second.label += " GB";
                                    }
                                    thresholds.second.bytes = (long)(number * multiplier);
                                }
                            } catch (NumberFormatException e) {
                                invalidContent = true;
                            }
                        }
                        if (invalidContent && !amount2Input.hasFocus()) {
                            thresholds.second.bytes = -1L;
                            thresholds.second.label = null;
                            amount2Input.setText(resources.getString(R.string.amount));
                        } else {
                            if (invalidContent) {
                                thresholds.second.bytes = -1L;
                                thresholds.second.label = null;
                            }
                            amount2Input.setSelection(selection1, selection1);
                        }


                        selection1 = dailyInput.getSelectionStart();
                        text = dailyInput.getText().toString();
                        invalidContent = true;
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                number = Double.parseDouble(text);
                                if (number <= 0) {
                                    invalidContent = true;
                                } else {
                                    invalidContent = false;
                                    thresholds.daily.label = String.valueOf(number);
                                    if (notifDailySwitcher.getPosition() == SwitchPosition.LEFT) {
                                        multiplier = 1024 * 1024;
                                        thresholds.daily.label += " MB";
                                    } else {
                                        multiplier = 1024 * 1024 * 1024;
                                        thresholds.daily.label += " GB";
                                    }
                                    thresholds.daily.bytes = (long)(number * multiplier);
                                }
                            } catch (NumberFormatException e) {
                                invalidContent = true;
                            }
                        }
                        if (invalidContent && !dailyInput.hasFocus()) {
                            thresholds.daily.bytes = -1L;
                            thresholds.daily.label = null;
                            dailyInput.setText(resources.getString(R.string.amount));
                        } else {
                            if (invalidContent) {
                                thresholds.daily.bytes = -1L;
                                thresholds.daily.label = null;
                            }
                            dailyInput.setSelection(selection1, selection1);
                        }


                        // LEFT means off for every threshold, so the slot is disabled there and
                        // enabled on RIGHT.
                        if (disable1Switcher.getPosition() == SwitchPosition.LEFT) {
                            thresholds.first.enabled = false;
                        } else {
                            thresholds.first.enabled = true;
                        }

                        if (disable2Switcher.getPosition() == SwitchPosition.LEFT) {
                            thresholds.second.enabled = false;
                        } else {
                            thresholds.second.enabled = true;
                        }

                        if (disableDailySwitcher.getPosition() == SwitchPosition.LEFT) {
                            thresholds.daily.enabled = false;
                        } else {
                            thresholds.daily.enabled = true;
                        }
                        updating = false;
                    }
                }
            });

        }
    }

    /**
     * Runs when any of the six switches moves. It reparses all three amounts, because a unit
     * change alters the byte value of unchanged text, and it rereads all three on/off positions.
     */
    private final class SwitcherChangeListener implements PositionListener {

        @Override
        public void onPositionChanged(SwitchPosition side) {
            // Returns early until loading finishes, since the slots are null until then.
            if (!slotsLoaded()) {
                return;
            }
            updating = true;
            int selection1;
            String text;
            double number;
            boolean invalidContent;
            double multiplier;

            // Example: field "2" with the unit moved from MB to GB goes from 2097152 bytes to
            // 2147483648 bytes, and its label goes from "2.0 MB" to "2.0 GB".
            selection1 = amount1Input.getSelectionStart();
            text = amount1Input.getText().toString();
            invalidContent = true;
            if (!TextUtils.isEmpty(text)) {
                try {
                    number = Double.parseDouble(text);
                    if (number <= 0) {
                        invalidContent = true;
                    } else {
                        invalidContent = false;
                        thresholds.first.label = String.valueOf(number);
                        if (notif1Switcher.getPosition() == SwitchPosition.LEFT) {
                            multiplier = 1024 * 1024;
                            thresholds.first.label += " MB";
                        } else {
                            multiplier = 1024 * 1024 * 1024;
                            thresholds.first.label += " GB";
                        }
                        thresholds.first.bytes = (long)(number * multiplier);
                    }
                } catch (NumberFormatException e) {
                    invalidContent = true;
                }
            }
            // Only the focused field is left alone when invalid; the other fields are reset to the
            // placeholder here if they do not hold a positive number.
            if (invalidContent && !amount1Input.hasFocus()) {
                thresholds.first.bytes = -1L;
                thresholds.first.label = null;
                amount1Input.setText(resources.getString(R.string.amount));
            } else {
                if (invalidContent) {
                    thresholds.first.bytes = -1L;
                    thresholds.first.label = null;
                }
                amount1Input.setSelection(selection1, selection1);
            }



            selection1 = amount2Input.getSelectionStart();
            text = amount2Input.getText().toString();
            invalidContent = true;
            if (!TextUtils.isEmpty(text)) {
                try {
                    number = Double.parseDouble(text);
                    if (number <= 0) {
                        invalidContent = true;
                    } else {
                        invalidContent = false;
                        thresholds.second.label = String.valueOf(number);
                        if (notif2Switcher.getPosition() == SwitchPosition.LEFT) {
                            multiplier = 1024 * 1024;
                            thresholds.second.label += " MB";
                        } else {
                            multiplier = 1024 * 1024 * 1024;
                            thresholds.second.label += " GB";
                        }
                        thresholds.second.bytes = (long)(number * multiplier);
                    }
                } catch (NumberFormatException e) {
                    invalidContent = true;
                }
            }
            if (invalidContent && !amount2Input.hasFocus()) {
                thresholds.second.bytes = -1L;
                thresholds.second.label = null;
                amount2Input.setText(resources.getString(R.string.amount));
            } else {
                if (invalidContent) {
                    thresholds.second.bytes = -1L;
                    thresholds.second.label = null;
                }
                amount2Input.setSelection(selection1, selection1);
            }


            selection1 = dailyInput.getSelectionStart();
            text = dailyInput.getText().toString();
            invalidContent = true;
            if (!TextUtils.isEmpty(text)) {
                try {
                    number = Double.parseDouble(text);
                    if (number <= 0) {
                        invalidContent = true;
                    } else {
                        invalidContent = false;
                        thresholds.daily.label = String.valueOf(number);
                        if (notifDailySwitcher.getPosition() == SwitchPosition.LEFT) {
                            multiplier = 1024 * 1024;
                            thresholds.daily.label += " MB";
                        } else {
                            multiplier = 1024 * 1024 * 1024;
                            thresholds.daily.label += " GB";
                        }
                        thresholds.daily.bytes = (long)(number * multiplier);
                    }
                } catch (NumberFormatException e) {
                    invalidContent = true;
                }
            }
            if (invalidContent && !dailyInput.hasFocus()) {
                thresholds.daily.bytes = -1L;
                thresholds.daily.label = null;
                dailyInput.setText(resources.getString(R.string.amount));
            } else {
                if (invalidContent) {
                    thresholds.daily.bytes = -1L;
                    thresholds.daily.label = null;
                }
                dailyInput.setSelection(selection1, selection1);
            }


            // The on/off values are read from the switches each time, so a move of a disable
            // switch reaches the slot through this same pass.
            if (disable1Switcher.getPosition() == SwitchPosition.LEFT) {
                thresholds.first.enabled = false;
            } else {
                thresholds.first.enabled = true;
            }

            if (disable2Switcher.getPosition() == SwitchPosition.LEFT) {
                thresholds.second.enabled = false;
            } else {
                thresholds.second.enabled = true;
            }

            if (disableDailySwitcher.getPosition() == SwitchPosition.LEFT) {
                thresholds.daily.enabled = false;
            } else {
                thresholds.daily.enabled = true;
            }
            updating = false;
        }

    }

    /**
     * Handles the placeholder text: on focus it is cleared for typing, and on loss of focus an
     * empty field gets it back, after which all three slots are rewritten.
     */
    private final class AmountFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText editText = (EditText)v;
            if (hasFocus) {
                // Asks for the soft keyboard to stay visible while an amount field has focus.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // The edit control has just acquired focus.
                // See what is currently in it.
                if (editText.getText().toString().equals(resources.getString(R.string.amount))) {
                    // Clearing the text fires the shared watcher. The field is focused, so an
                    // empty field only clears its slot and is not set back to the placeholder.
                    editText.setText(null);
                } else {
                    // A real value keeps its text, and the caret moves to the end so typing adds
                    // to it.
                    int selection = editText.getText().toString().length();
                    editText.setSelection(selection, selection);
                }
            } else {

                // Set before the rewrite below; since this field no longer has focus, the rewrite
                // would also reset unparsable text to the placeholder and clear its slot.
                if (TextUtils.isEmpty(editText.getText())) {
                    editText.setText(resources.getString(R.string.amount));
                }

                // The placeholder is restored even before loading finishes, but the slots are only
                // rewritten once all three exist.
                if (!slotsLoaded()) {
                    return;
                }
                updating = true;
                int selection1;
                String text;
                double number;
                boolean invalidContent;
                double multiplier;

                // After focus leaves a field, the rewrite treats it as unfocused: any invalid text
                // there is replaced by the placeholder and its slot is cleared.
                selection1 = amount1Input.getSelectionStart();
                text = amount1Input.getText().toString();
                invalidContent = true;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        number = Double.parseDouble(text);
                        if (number <= 0) {
                            invalidContent = true;
                        } else {
                            invalidContent = false;
                            thresholds.first.label = String.valueOf(number);
                            if (notif1Switcher.getPosition() == SwitchPosition.LEFT) {
                                multiplier = 1024 * 1024;
                                thresholds.first.label += " MB";
                            } else {
                                multiplier = 1024 * 1024 * 1024;
                                thresholds.first.label += " GB";
                            }
                            thresholds.first.bytes = (long)(number * multiplier);
                        }
                    } catch (NumberFormatException e) {
                        invalidContent = true;
                    }
                }
                if (invalidContent && !amount1Input.hasFocus()) {
                    thresholds.first.bytes = -1L;
                    thresholds.first.label = null;
                    amount1Input.setText(resources.getString(R.string.amount));
                } else {
                    if (invalidContent) {
                        thresholds.first.bytes = -1L;
                        thresholds.first.label = null;
                    }
                    amount1Input.setSelection(selection1, selection1);
                }



                selection1 = amount2Input.getSelectionStart();
                text = amount2Input.getText().toString();
                invalidContent = true;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        number = Double.parseDouble(text);
                        if (number <= 0) {
                            invalidContent = true;
                        } else {
                            invalidContent = false;
                            thresholds.second.label = String.valueOf(number);
                            if (notif2Switcher.getPosition() == SwitchPosition.LEFT) {
                                multiplier = 1024 * 1024;
                                thresholds.second.label += " MB";
                            } else {
                                multiplier = 1024 * 1024 * 1024;
                                thresholds.second.label += " GB";
                            }
                            thresholds.second.bytes = (long)(number * multiplier);
                        }
                    } catch (NumberFormatException e) {
                        invalidContent = true;
                    }
                }
                if (invalidContent && !amount2Input.hasFocus()) {
                    thresholds.second.bytes = -1L;
                    thresholds.second.label = null;
                    amount2Input.setText(resources.getString(R.string.amount));
                } else {
                    if (invalidContent) {
                        thresholds.second.bytes = -1L;
                        thresholds.second.label = null;
                    }
                    amount2Input.setSelection(selection1, selection1);
                }


                selection1 = dailyInput.getSelectionStart();
                text = dailyInput.getText().toString();
                invalidContent = true;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        number = Double.parseDouble(text);
                        if (number <= 0) {
                            invalidContent = true;
                        } else {
                            invalidContent = false;
                            thresholds.daily.label = String.valueOf(number);
                            if (notifDailySwitcher.getPosition() == SwitchPosition.LEFT) {
                                multiplier = 1024 * 1024;
                                thresholds.daily.label += " MB";
                            } else {
                                multiplier = 1024 * 1024 * 1024;
                                thresholds.daily.label += " GB";
                            }
                            thresholds.daily.bytes = (long)(number * multiplier);
                        }
                    } catch (NumberFormatException e) {
                        invalidContent = true;
                    }
                }
                if (invalidContent && !dailyInput.hasFocus()) {
                    thresholds.daily.bytes = -1L;
                    thresholds.daily.label = null;
                    dailyInput.setText(resources.getString(R.string.amount));
                } else {
                    if (invalidContent) {
                        thresholds.daily.bytes = -1L;
                        thresholds.daily.label = null;
                    }
                    dailyInput.setSelection(selection1, selection1);
                }


                if (disable1Switcher.getPosition() == SwitchPosition.LEFT) {
                    thresholds.first.enabled = false;
                } else {
                    thresholds.first.enabled = true;
                }

                if (disable2Switcher.getPosition() == SwitchPosition.LEFT) {
                    thresholds.second.enabled = false;
                } else {
                    thresholds.second.enabled = true;
                }

                if (disableDailySwitcher.getPosition() == SwitchPosition.LEFT) {
                    thresholds.daily.enabled = false;
                } else {
                    thresholds.daily.enabled = true;
                }
                updating = false;
            }
        }

    }

    /**
     * Hides the soft keyboard on Back, or on Enter in the daily field. Any other key rewrites the
     * slots from the current text and is then passed on to the field.
     */
    private final class EnterKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            // By Java precedence this reads as (daily field focused and Enter) or Back. So Back
            // hides the keyboard from any of the three fields, while Enter in the first two fields
            // goes to the rewrite branch.
            if (dailyInput.hasFocus() && keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) {
                // Each field's window token is used in turn; the call has no effect if the
                // keyboard is not open for that window.
                inputMethodManager.hideSoftInputFromWindow(amount1Input.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(amount2Input.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(dailyInput.getWindowToken(), 0);
                // Returning true consumes the event, so a Back press handled here is not passed on
                // from these fields.
                handled = true;
            } else {
                // Returns false, so the key still reaches the field when the slots are not loaded
                // yet.
                if (!slotsLoaded()) {
                    return handled;
                }
                updating = true;
                int selection1;
                String text;
                double number;
                boolean invalidContent;
                double multiplier;


                // A key listener runs before the field handles the key, so this pass parses the
                // text as it was before the key. The watcher then runs again after the text
                // actually changes.
                selection1 = amount1Input.getSelectionStart();
                text = amount1Input.getText().toString();
                invalidContent = true;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        number = Double.parseDouble(text);
                        if (number <= 0) {
                            invalidContent = true;
                        } else {
                            invalidContent = false;
                            thresholds.first.label = String.valueOf(number);
                            if (notif1Switcher.getPosition() == SwitchPosition.LEFT) {
                                multiplier = 1024 * 1024;
                                thresholds.first.label += " MB";
                            } else {
                                multiplier = 1024 * 1024 * 1024;
                                thresholds.first.label += " GB";
                            }
                            thresholds.first.bytes = (long)(number * multiplier);
                        }
                    } catch (NumberFormatException e) {
                        invalidContent = true;
                    }
                }
                if (invalidContent && !amount1Input.hasFocus()) {
                    thresholds.first.bytes = -1L;
                    thresholds.first.label = null;
                    amount1Input.setText(resources.getString(R.string.amount));
                } else {
                    if (invalidContent) {
                        thresholds.first.bytes = -1L;
                        thresholds.first.label = null;
                    }
                    amount1Input.setSelection(selection1, selection1);
                }



                selection1 = amount2Input.getSelectionStart();
                text = amount2Input.getText().toString();
                invalidContent = true;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        number = Double.parseDouble(text);
                        if (number <= 0) {
                            invalidContent = true;
                        } else {
                            invalidContent = false;
                            thresholds.second.label = String.valueOf(number);
                            if (notif2Switcher.getPosition() == SwitchPosition.LEFT) {
                                multiplier = 1024 * 1024;
                                thresholds.second.label += " MB";
                            } else {
                                multiplier = 1024 * 1024 * 1024;
                                thresholds.second.label += " GB";
                            }
                            thresholds.second.bytes = (long)(number * multiplier);
                        }
                    } catch (NumberFormatException e) {
                        invalidContent = true;
                    }
                }
                if (invalidContent && !amount2Input.hasFocus()) {
                    thresholds.second.bytes = -1L;
                    thresholds.second.label = null;
                    amount2Input.setText(resources.getString(R.string.amount));
                } else {
                    if (invalidContent) {
                        thresholds.second.bytes = -1L;
                        thresholds.second.label = null;
                    }
                    amount2Input.setSelection(selection1, selection1);
                }


                selection1 = dailyInput.getSelectionStart();
                text = dailyInput.getText().toString();
                invalidContent = true;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        number = Double.parseDouble(text);
                        if (number <= 0) {
                            invalidContent = true;
                        } else {
                            invalidContent = false;
                            thresholds.daily.label = String.valueOf(number);
                            if (notifDailySwitcher.getPosition() == SwitchPosition.LEFT) {
                                multiplier = 1024 * 1024;
                                thresholds.daily.label += " MB";
                            } else {
                                multiplier = 1024 * 1024 * 1024;
                                thresholds.daily.label += " GB";
                            }
                            thresholds.daily.bytes = (long)(number * multiplier);
                        }
                    } catch (NumberFormatException e) {
                        invalidContent = true;
                    }
                }
                if (invalidContent && !dailyInput.hasFocus()) {
                    thresholds.daily.bytes = -1L;
                    thresholds.daily.label = null;
                    dailyInput.setText(resources.getString(R.string.amount));
                } else {
                    if (invalidContent) {
                        thresholds.daily.bytes = -1L;
                        thresholds.daily.label = null;
                    }
                    dailyInput.setSelection(selection1, selection1);
                }


                if (disable1Switcher.getPosition() == SwitchPosition.LEFT) {
                    thresholds.first.enabled = false;
                } else {
                    thresholds.first.enabled = true;
                }

                if (disable2Switcher.getPosition() == SwitchPosition.LEFT) {
                    thresholds.second.enabled = false;
                } else {
                    thresholds.second.enabled = true;
                }

                if (disableDailySwitcher.getPosition() == SwitchPosition.LEFT) {
                    thresholds.daily.enabled = false;
                } else {
                    thresholds.daily.enabled = true;
                }
                updating = false;
            }
            // False for every key except those handled above, so the field still applies the key.
            return handled;
        }

    }

    /**
     * Rewrites the three slots after any text change in an amount field. This covers typing from
     * the soft keyboard, which may send no key events to EnterKeyListener.
     */
    private final class AmountTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // The updating check stops recursion: setText to the placeholder inside this method
            // would fire afterTextChanged again. The slotsLoaded check stops edits made before the
            // load finishes from touching null slots.
            if (!updating && slotsLoaded()) {
                // Set before any setText below so that the nested afterTextChanged calls return at
                // once.
                updating = true;
                int selection1;
                String text;
                double number;
                boolean invalidContent;
                double multiplier;

                selection1 = amount1Input.getSelectionStart();
                text = amount1Input.getText().toString();
                invalidContent = true;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        number = Double.parseDouble(text);
                        if (number <= 0) {
                            invalidContent = true;
                        } else {
                            invalidContent = false;
                            thresholds.first.label = String.valueOf(number);
                            if (notif1Switcher.getPosition() == SwitchPosition.LEFT) {
                                multiplier = 1024 * 1024;
                                thresholds.first.label += " MB";
                            } else {
                                multiplier = 1024 * 1024 * 1024;
                                thresholds.first.label += " GB";
                            }
                            thresholds.first.bytes = (long)(number * multiplier);
                        }
                    } catch (NumberFormatException e) {
                        invalidContent = true;
                    }
                }
                // Example: typing "0" in the focused first field gives number 0, which is not
                // above 0, so the slot is cleared to -1 bytes while the "0" stays in the field.
                if (invalidContent && !amount1Input.hasFocus()) {
                    thresholds.first.bytes = -1L;
                    thresholds.first.label = null;
                    amount1Input.setText(resources.getString(R.string.amount));
                } else {
                    if (invalidContent) {
                        thresholds.first.bytes = -1L;
                        thresholds.first.label = null;
                    }
                    amount1Input.setSelection(selection1, selection1);
                }



                selection1 = amount2Input.getSelectionStart();
                text = amount2Input.getText().toString();
                invalidContent = true;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        number = Double.parseDouble(text);
                        if (number <= 0) {
                            invalidContent = true;
                        } else {
                            invalidContent = false;
                            thresholds.second.label = String.valueOf(number);
                            if (notif2Switcher.getPosition() == SwitchPosition.LEFT) {
                                multiplier = 1024 * 1024;
                                thresholds.second.label += " MB";
                            } else {
                                multiplier = 1024 * 1024 * 1024;
                                thresholds.second.label += " GB";
                            }
                            thresholds.second.bytes = (long)(number * multiplier);
                        }
                    } catch (NumberFormatException e) {
                        invalidContent = true;
                    }
                }
                if (invalidContent && !amount2Input.hasFocus()) {
                    thresholds.second.bytes = -1L;
                    thresholds.second.label = null;
                    amount2Input.setText(resources.getString(R.string.amount));
                } else {
                    if (invalidContent) {
                        thresholds.second.bytes = -1L;
                        thresholds.second.label = null;
                    }
                    amount2Input.setSelection(selection1, selection1);
                }


                selection1 = dailyInput.getSelectionStart();
                text = dailyInput.getText().toString();
                invalidContent = true;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        number = Double.parseDouble(text);
                        if (number <= 0) {
                            invalidContent = true;
                        } else {
                            invalidContent = false;
                            thresholds.daily.label = String.valueOf(number);
                            if (notifDailySwitcher.getPosition() == SwitchPosition.LEFT) {
                                multiplier = 1024 * 1024;
                                thresholds.daily.label += " MB";
                            } else {
                                multiplier = 1024 * 1024 * 1024;
                                thresholds.daily.label += " GB";
                            }
                            thresholds.daily.bytes = (long)(number * multiplier);
                        }
                    } catch (NumberFormatException e) {
                        invalidContent = true;
                    }
                }
                if (invalidContent && !dailyInput.hasFocus()) {
                    thresholds.daily.bytes = -1L;
                    thresholds.daily.label = null;
                    dailyInput.setText(resources.getString(R.string.amount));
                } else {
                    if (invalidContent) {
                        thresholds.daily.bytes = -1L;
                        thresholds.daily.label = null;
                    }
                    dailyInput.setSelection(selection1, selection1);
                }


                if (disable1Switcher.getPosition() == SwitchPosition.LEFT) {
                    thresholds.first.enabled = false;
                } else {
                    thresholds.first.enabled = true;
                }

                if (disable2Switcher.getPosition() == SwitchPosition.LEFT) {
                    thresholds.second.enabled = false;
                } else {
                    thresholds.second.enabled = true;
                }

                if (disableDailySwitcher.getPosition() == SwitchPosition.LEFT) {
                    thresholds.daily.enabled = false;
                } else {
                    thresholds.daily.enabled = true;
                }
                updating = false;
            }
        }

        /**
         * Only the state after a change is used, so the before and during callbacks do nothing.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * One watcher is shared by all three fields; it keeps no per-field state because it always
     * reparses all three.
     */
    private final AmountTextWatcher amountTextWatcher = new AmountTextWatcher();

    /**
     * True only once LoadSettingsTask has filled all three slots; every listener that writes to
     * the slots, and the save button, checks this first.
     */
    private boolean slotsLoaded() {
        return this.thresholds.first != null && this.thresholds.second != null && this.thresholds.daily != null;
    }


    /**
     * When true, the slide animation is not applied on the next pause.
     */
    private boolean         skipTransition          = false;

    @Override
    protected void onStart() {
        // Sets the start of the 200 ms window in which the save and cancel buttons ignore taps.
        this.lastStartTime = System.currentTimeMillis();

        super.onStart();
    }

    @Override
    protected void onPause() {
        if (!this.skipTransition) {
            // Uses the push_right animations for the transition that follows this pause.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears the flag, so the slide animation is applied on the next pause unless
        // the flag is set in between.
        this.skipTransition = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onUserLeaveHint(){
        // Sends the widget update request as a broadcast when the user leaves the screen by their
        // own action, before the activity goes to the background.
        sendBroadcast(new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE"));
        super.onUserLeaveHint();
    }
}
