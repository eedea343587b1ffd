/*
 * Drives a RecyclerView of zero-rated time slots, each row showing a start time, an end time with
 * the slot length in hours, and either a collapsed summary of repeat days or an expanded panel of
 * day toggles and a daily checkbox. At most one slot is open: opening a row saves and closes the
 * one in selectedHolder, and closing a row saves its slot through the fragment's listener and
 * shows a toast. Rows read the editing flag and the slot's enabled flag, so updateViews and
 * bindListeners must run after item is set and again after either changes.
 */
package app.ui.planner;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.plan.view.ZeroRatedTimeCallback;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.TimeSlotPickerDialog;
import com.velnovel.android.mdm.client.common.view.CustomTextView;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.mdm.client.common.view.CustomTypefaceToggleButton;
import com.velnovel.android.mdm.client.common.view.IcomoonIcon;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.dataplan.ui.ZeroRatedTimeFragment;
import app.utils.ExpandAnimation;
import app.utils.HeightAnimation;
import app.utils.ZeroRatedTimeFormatter;
import usage.model.ZeroRatedSchedule;

public final class ZeroRatedTimeAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Holder of the slot currently open, or null; onClick closes it before opening another, and
     * both the toggle button and commitNewSlots clear it.
     */
    public ZeroRatedTimeViewHolder selectedHolder;
    public final ZeroRatedTimeFormatter timeFormatter;
    /**
     * The constructor takes a ZeroRatedTimeFragment, so every cast of this field back to that type
     * holds; it is how rows reach the listener, the helper and the fragment's controls.
     */
    public final ZeroRatedTimeCallback callback;
    /**
     * When true, rows show the delete button instead of the toggle; updateViews and bindListeners
     * read it while binding, and onClick reads it at tap time.
     */
    public boolean editing = false;
    public final List<ZeroRatedSchedule> slots;
    public LayoutInflater inflater;
    /**
     * Shared by all holders only to produce localized weekday names; createDayToggle moves its
     * day-of-week field on each call.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Indexed by adapter position; a position not yet bound holds null. commitNewSlots updates entry
     * i only while it is still bound to slot i.
     */
    public final ArrayList boundHolders = new ArrayList();

    public ZeroRatedTimeAdapter(FragmentActivity context, List slots, ZeroRatedTimeFragment callback) {
        this.slots = slots;
        this.callback = callback;
        // The formatter comes from the fragment, so row times and the hours label match those used
        // by the fragment's picker dialogs.
        this.timeFormatter = callback.helper;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return this.slots.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(this.context);
        }
        View itemView = this.inflater.inflate(R.layout.zero_rate_time_list_item, parent, false);
        return new ZeroRatedTimeViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ZeroRatedTimeViewHolder viewHolder = (ZeroRatedTimeViewHolder) holder;
        // The item must be set first because bindListeners and updateViews both read it.
        viewHolder.item = this.slots.get(position);
        viewHolder.bindListeners();
        viewHolder.updateViews(false);
        // Pads with nulls so set can reach the position: binding position 3 into an empty list
        // adds four nulls, then fills index 3.
        while (this.boundHolders.size() <= position) {
            this.boundHolders.add(null);
        }
        this.boundHolders.set(position, viewHolder);
    }

    /**
     * Saves each open slot through the fragment's listener, closes it and hides the fragment's
     * controls; a slot whose row is off screen is still saved and closed, and shows collapsed when
     * it is next bound.
     */
    public final void commitNewSlots() {
        int position = 0;
        for (ZeroRatedSchedule slot : this.slots) {
            if (slot.enabled) {
                ((ZeroRatedTimeFragment) this.callback).listener.saveZeroRatedTimeSlot(slot.timeSlot);
                slot.enabled = false;
                ((ZeroRatedTimeFragment) this.callback).setControlsVisible(false);
                // Only a holder that is still bound to this slot is updated.
                ZeroRatedTimeViewHolder viewHolder = position < this.boundHolders.size() ? (ZeroRatedTimeViewHolder) this.boundHolders.get(position) : null;
                if (viewHolder != null && viewHolder.item == slot) {
                    // The animated collapse runs first, then the closed-state listeners are wired,
                    // then one save toast is shown per committed slot.
                    viewHolder.updateViews(true);
                    viewHolder.bindListeners();
                    viewHolder.showToast(0);
                }
            }
            position++;
        }
        // Nothing stays open afterwards, so the next row tap has no earlier slot to save.
        this.selectedHolder = null;
    }

    /**
     * Binds one slot row and handles its taps; it is the click listener for the whole row, the
     * time fields, the toggle and the delete button.
     */
    public final class ZeroRatedTimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView endTimeView;
        public final CheckBox dailyCheckBox;
        public final LinearLayout dayContainer;
        public ZeroRatedSchedule item;
        public final CustomTextView daysText;
        public final CustomTypeFaceButton deleteButton;
        public final RelativeLayout rootLayout;
        public final TextView startTimeView;
        public final IcomoonIcon toggleButton;
        /**
         * Loaded per holder so rows animate independently; rotateRight plays when a slot opens and
         * rotateLeft when it closes.
         */
        public final Animation rotateRight = AnimationUtils.loadAnimation(ZeroRatedTimeAdapter.this.context, R.anim.rotate_right);
        public final Animation rotateLeft = AnimationUtils.loadAnimation(ZeroRatedTimeAdapter.this.context, R.anim.rotate_left);
        /**
         * createDayToggle takes the toggle buttons from the even child indices of this container.
         */
        public final ViewGroup dayButtonsContainer = (ViewGroup) this.itemView.findViewById(R.id.container_day_buttons);
        /**
         * Maps a day bit flag to its toggle button; the code only looks up single keys or sweeps
         * all entries, so the map's iteration order has no effect.
         */
        public final HashMap dayToggles = new HashMap();

        public ZeroRatedTimeViewHolder(View itemView) {
            super(itemView);
            // The whole row forwards taps to onClick, which is how a closed slot gets opened.
            itemView.setOnClickListener(this);
            this.toggleButton = (IcomoonIcon) itemView.findViewById(R.id.button_toggle);
            this.startTimeView = (TextView) itemView.findViewById(R.id.button_start_time);
            this.endTimeView = (TextView) itemView.findViewById(R.id.button_end_time);
            this.deleteButton = (CustomTypeFaceButton) itemView.findViewById(R.id.button_delete);
            this.daysText = (CustomTextView) itemView.findViewById(R.id.text_days);
            this.dailyCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_daily);
            this.dayContainer = (LinearLayout) itemView.findViewById(R.id.day_container);
            this.rootLayout = (RelativeLayout) itemView.findViewById(R.id.root);
            // keys are day bit flags, values hold the Calendar day of week shown on the button
            this.dayToggles.put(2, createDayToggle(2));
            this.dayToggles.put(4, createDayToggle(3));
            this.dayToggles.put(8, createDayToggle(4));
            this.dayToggles.put(16, createDayToggle(5));
            this.dayToggles.put(32, createDayToggle(6));
            this.dayToggles.put(64, createDayToggle(7));
            // Flag 1 pairs with Calendar day 1 and is created last, so it takes child 12 while
            // flag 2 (day 2) takes child 0 and flag 64 (day 7) takes child 10.
            this.dayToggles.put(1, createDayToggle(1));
        }

        public final CustomTypefaceToggleButton createDayToggle(int day) {
            // The map size before each put picks the child, so the nth toggle created uses child
            // 2n, from 0 for the first to 12 for the seventh.
            CustomTypefaceToggleButton dayToggle = (CustomTypefaceToggleButton) this.dayButtonsContainer.getChildAt(this.dayToggles.size() * 2);
            // Field 7 is Calendar.DAY_OF_WEEK and style 1 is Calendar.SHORT, so the button shows
            // the short localized weekday name.
            ZeroRatedTimeAdapter.this.calendar.set(7, day);
            dayToggle.setText(ZeroRatedTimeAdapter.this.calendar.getDisplayName(7, 1, Locale.getDefault()));
            return dayToggle;
        }

        /**
         * Renders the row from its slot and the editing flag; anim chooses between animating the
         * day panel open or shut and jumping straight to the final layout.
         */
        public final void updateViews(boolean anim) {
            final ZeroRatedTimeSlot timeSlot = this.item.timeSlot;
            // Editing mode swaps the open and close toggle for the delete button.
            if (ZeroRatedTimeAdapter.this.editing) {
                this.toggleButton.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.VISIBLE);
            } else {
                this.toggleButton.setVisibility(View.VISIBLE);
                this.deleteButton.setVisibility(View.GONE);
            }
            // Slot times are seconds and Date takes milliseconds, hence the factor of 1000.
            this.startTimeView.setText(ZeroRatedTimeAdapter.this.timeFormatter.getTimeFormat().format(new Date(timeSlot.getStartTime() * 1000)));
            TextView textView = this.endTimeView;
            DateFormat timeFormat = ZeroRatedTimeAdapter.this.timeFormatter.getTimeFormat();
            int time = timeSlot.getStartTime();
            // The end time is start plus duration: a start of 3600 with a duration of 5400 formats
            // the instant at 9000 seconds.
            String format = timeFormat.format(new Date((timeSlot.getDuration() + time) * 1000));
            StringBuilder append = new StringBuilder("(");
            Object[] objArr = new Object[2];
            ZeroRatedTimeFormatter zeroRatedTimeFormatter = ZeroRatedTimeAdapter.this.timeFormatter;
            // The shared formatter's DecimalFormat is created on first use and then reused by
            // every row.
            if (zeroRatedTimeFormatter.decimalFormat == null) {
                zeroRatedTimeFormatter.decimalFormat = new DecimalFormat("#.#");
            }
            // Duration in hours to at most one decimal: 5400 seconds gives 1.5 and 7200 gives 2,
            // shown as "(1.5 " plus the hours label and ")".
            objArr[0] = zeroRatedTimeFormatter.decimalFormat.format(timeSlot.getDuration() / 3600.0f);
            objArr[1] = zeroRatedTimeFormatter.hoursLabel;
            String time2 = append.append(String.format("%s %s", objArr)).append(")").toString();
            SpannableString smallDuration = new SpannableString(time2);
            // Shrinks the whole bracketed duration to 60% of the end time's text size.
            smallDuration.setSpan(new RelativeSizeSpan(0.6f), 0, smallDuration.length(), 0);
            textView.setText(TextUtils.concat(format, " ", smallDuration));
            // The time fields look enabled only while the slot is open.
            this.startTimeView.setEnabled(this.item.enabled);
            this.endTimeView.setEnabled(this.item.enabled);
            if (this.item.enabled) {
                if (anim) {
                    // The animated open defers the toggle rotation, the daily checkbox and the
                    // Repeat label to the animation callbacks, and returns so the immediate path
                    // below is skipped.
                    ExpandAnimation expandAnimation = new ExpandAnimation(this.dayContainer);
                    expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public final void onAnimationStart(Animation animation) {
                            ZeroRatedTimeViewHolder.this.animateToggleVisibility();
                            // The daily box is ticked only when the slot's days hold the full-week
                            // value 127.
                            ZeroRatedTimeViewHolder.this.dailyCheckBox.setChecked(timeSlot.getDays() == 127);
                        }

                        @Override
                        public final void onAnimationEnd(Animation animation) {
                            ZeroRatedTimeViewHolder.this.daysText.setText(ZeroRatedTimeAdapter.this.context.getString(R.string.ZeroRatedTime_Repeat));
                        }

                        @Override
                        public final void onAnimationRepeat(Animation animation) {
                        }
                    });
                    this.dayContainer.startAnimation(expandAnimation);
                    return;
                }
                // Without animation the panel is set to wrap its content and shown, the fragment's
                // controls are made visible, and the rest is applied at once.
                this.dayContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.dayContainer.setVisibility(View.VISIBLE);
                ((ZeroRatedTimeFragment) ZeroRatedTimeAdapter.this.callback).setControlsVisible(true);
                animateToggleVisibility();
                this.dailyCheckBox.setChecked(timeSlot.getDays() == 127);
                this.daysText.setText(ZeroRatedTimeAdapter.this.context.getString(R.string.ZeroRatedTime_Repeat));
                return;
            }
            if (anim) {
                // Closing animates the panel down from its measured height; the days summary is
                // written only when that animation ends.
                HeightAnimation heightAnimation = new HeightAnimation(this.dayContainer, 8);
                heightAnimation.startHeight = this.dayContainer.getMeasuredHeight();
                heightAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                        ZeroRatedTimeViewHolder.this.animateToggleVisibility();
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        ZeroRatedTimeViewHolder.this.daysText.setVisibility(View.VISIBLE);
                        ZeroRatedTimeViewHolder.this.daysText.setText(ZeroRatedTimeAdapter.this.timeFormatter.describeDays(timeSlot));
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {
                    }
                });
                this.dayContainer.startAnimation(heightAnimation);
                return;
            }
            // Immediate close: hide the panel and show the summary text from describeDays.
            this.dayContainer.setVisibility(View.GONE);
            this.daysText.setVisibility(View.VISIBLE);
            this.daysText.setText(ZeroRatedTimeAdapter.this.timeFormatter.describeDays(timeSlot));
        }

        /**
         * Rotates the toggle icon right for an open slot and left for a closed one, so callers
         * must update item.enabled before calling it, as onClick and commitNewSlots do.
         */
        public final void animateToggleVisibility() {
            if (this.item.enabled) {
                this.toggleButton.startAnimation(this.rotateRight);
                AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeInAnimation.setFillAfter(true);
                fadeInAnimation.setDuration(200L);
                fadeInAnimation.setAnimationListener(new FadeInListener());
                return;
            }
            this.toggleButton.startAnimation(this.rotateLeft);
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setDuration(200L);
            fadeOutAnimation.setAnimationListener(new FadeOutListener());
        }

        /**
         * Wires the row's controls for its current state: an open slot gets day, daily, time and
         * toggle listeners, and a closed slot gets only the row tap. It must run again after
         * enabled or editing changes.
         */
        public final void bindListeners() {
            if (ZeroRatedTimeAdapter.this.editing) {
                // The delete listener is attached only in editing mode and cleared otherwise.
                this.deleteButton.setOnClickListener(this);
            } else {
                this.deleteButton.setOnClickListener(null);
            }
            if (this.item.enabled) {
                // Each toggle's selection is synced from the slot's flags before its listener is
                // set.
                for (Map.Entry cycle : (Set<Map.Entry>) this.dayToggles.entrySet()) {
                    final int day = ((Integer) cycle.getKey()).intValue();
                    CustomTypefaceToggleButton toggle = (CustomTypefaceToggleButton) cycle.getValue();
                    toggle.setSelected(this.item.timeSlot.isDay(day));
                    toggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // A tap on the only selected day is ignored so the slot keeps at least
                            // one day: with days 2, tapping flag 2 does nothing; with days 6,
                            // tapping flag 4 calls toggleDays and the button is reselected from
                            // isDay.
                            if (ZeroRatedTimeViewHolder.this.item.timeSlot.getDays() != day) {
                                ZeroRatedTimeViewHolder.this.item.timeSlot.toggleDays(day);
                                v.setSelected(ZeroRatedTimeViewHolder.this.item.timeSlot.isDay(day));
                                // Reaching all seven flags ticks the daily box; dropping a day
                                // unticks it, and the daily listener then sees days below 127 and
                                // leaves the day choice alone.
                                if (ZeroRatedTimeViewHolder.this.item.timeSlot.getDays() == 127) {
                                    ZeroRatedTimeViewHolder.this.dailyCheckBox.setChecked(true);
                                } else if (ZeroRatedTimeViewHolder.this.dailyCheckBox.isChecked()) {
                                    ZeroRatedTimeViewHolder.this.dailyCheckBox.setChecked(false);
                                }
                            }
                        }
                    });
                }
                this.dailyCheckBox.setSoundEffectsEnabled(true);
                this.dailyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton v, boolean checked) {
                        // 127 sets the flags of all seven days
                        if (checked) {
                            Iterator it = ZeroRatedTimeViewHolder.this.dayToggles.entrySet().iterator();
                            while (it.hasNext()) {
                                ((CustomTypefaceToggleButton) ((Map.Entry) it.next()).getValue()).setSelected(true);
                            }
                            // If a day toggle already brought the slot to 127, the box's listener
                            // fires again and writes the same value.
                            ZeroRatedTimeViewHolder.this.item.timeSlot.setDays(127);
                        } else if (ZeroRatedTimeViewHolder.this.item.timeSlot.getDays() == 127) {
                            // Unticking from a full week must not leave zero days, so only flag 2
                            // stays selected; an untick caused by a day toggle arrives with days
                            // already below 127 and changes nothing.
                            Iterator it = ZeroRatedTimeViewHolder.this.dayToggles.entrySet().iterator();
                            while (it.hasNext()) {
                                ((CustomTypefaceToggleButton) ((Map.Entry) it.next()).getValue()).setSelected(false);
                            }
                            ((CustomTypefaceToggleButton) ZeroRatedTimeViewHolder.this.dayToggles.get(2)).setSelected(true);
                            ZeroRatedTimeViewHolder.this.item.timeSlot.setDays(2);
                        }
                        // Value 0 is SoundEffectConstants.CLICK, played whether the box was ticked
                        // or unticked.
                        v.playSoundEffect(0);
                    }
                });
                this.startTimeView.setOnClickListener(this);
                this.endTimeView.setOnClickListener(this);
                this.toggleButton.setOnClickListener(this);
                // While the slot is open the root layout stops taking taps, so only the controls
                // respond.
                this.rootLayout.setClickable(false);
                return;
            }
            // A closed slot's time fields stop taking taps and its daily listener is dropped; taps
            // on the row go to onClick, which opens the slot.
            this.startTimeView.setClickable(false);
            this.endTimeView.setClickable(false);
            this.dailyCheckBox.setOnCheckedChangeListener(null);
            this.rootLayout.setOnClickListener(this);
        }

        /**
         * Type 0 shows the save message and type 1 the delete message; any other type leaves the
         * message empty. Duration 0 is Toast.LENGTH_SHORT.
         */
        public final void showToast(int messageType) {
            String message = "";
            switch (messageType) {
                case 0:
                    message = message + ZeroRatedTimeAdapter.this.context.getString(R.string.ZeroRatedTime_Dialog_Save_Toast);
                    break;
                case 1:
                    message = message + ZeroRatedTimeAdapter.this.context.getString(R.string.ZeroRatedTime_Dialog_Delete_Toast);
                    break;
            }
            Toast.makeText(ZeroRatedTimeAdapter.this.context, message, 0).show();
        }

        @Override
        public final void onClick(View view) {
            if (this.item.enabled) {
                switch (view.getId()) {
                    case R.id.button_toggle:
                        ((ZeroRatedTimeFragment) ZeroRatedTimeAdapter.this.callback).listener.saveZeroRatedTimeSlot(this.item.timeSlot);
                        ((ZeroRatedTimeFragment) ZeroRatedTimeAdapter.this.callback).setControlsVisible(false);
                        // enabled must be false before updateViews and bindListeners so that both
                        // render and wire the closed state.
                        this.item.enabled = false;
                        updateViews(true);
                        bindListeners();
                        ZeroRatedTimeAdapter.this.selectedHolder = null;
                        showToast(0);
                        return;
                    case R.id.button_start_time:
                        ZeroRatedTimeCallback zeroRatedTimeCallback = ZeroRatedTimeAdapter.this.callback;
                        ZeroRatedTimeSlot zeroRatedTimeSlot = this.item.timeSlot;
                        ZeroRatedTimeFragment zeroRatedTimeFragment = (ZeroRatedTimeFragment) zeroRatedTimeCallback;
                        // The fragment records which slot the picker edits, since the dialog's
                        // callback is the fragment, not this row.
                        zeroRatedTimeFragment.timeSlot = zeroRatedTimeSlot;
                        // The boolean is false for the start-time picker; the end-time case passes
                        // true together with the duration titles.
                        TimeSlotPickerDialog pickerDialog = TimeSlotPickerDialog.newInstance(zeroRatedTimeSlot, false, zeroRatedTimeFragment.getString(R.string.ZeroRatedTime_Dialog_SetTimeBlockStartTime), zeroRatedTimeFragment.getString(R.string.ZeroRatedTime_Dialog_SetTime), zeroRatedTimeFragment.helper.hoursLabel);
                        pickerDialog.callback = zeroRatedTimeFragment;
                        // The dialog is shown only while the fragment is attached to an activity;
                        // otherwise the tap does nothing.
                        if (zeroRatedTimeFragment.getActivity() != null) {
                            FragmentManager supportFragmentManager = zeroRatedTimeFragment.getActivity().getSupportFragmentManager();
                            pickerDialog.show(supportFragmentManager.beginTransaction(), "pickerDialog");
                            return;
                        }
                        return;
                    case R.id.button_end_time:
                        ZeroRatedTimeCallback zeroRatedTimeCallback2 = ZeroRatedTimeAdapter.this.callback;
                        ZeroRatedTimeSlot zeroRatedTimeSlot2 = this.item.timeSlot;
                        ZeroRatedTimeFragment zeroRatedTimeFragment2 = (ZeroRatedTimeFragment) zeroRatedTimeCallback2;
                        // Same flow as the start time, but the picker is set up to edit the slot's
                        // duration.
                        zeroRatedTimeFragment2.timeSlot = zeroRatedTimeSlot2;
                        TimeSlotPickerDialog pickerDialog2 = TimeSlotPickerDialog.newInstance(zeroRatedTimeSlot2, true, zeroRatedTimeFragment2.getString(R.string.ZeroRatedTime_Dialog_SetTimeBlockDuration), zeroRatedTimeFragment2.getString(R.string.ZeroRatedTime_Dialog_SetDuration), zeroRatedTimeFragment2.helper.hoursLabel);
                        pickerDialog2.callback = zeroRatedTimeFragment2;
                        if (zeroRatedTimeFragment2.getActivity() != null) {
                            FragmentManager supportFragmentManager2 = zeroRatedTimeFragment2.getActivity().getSupportFragmentManager();
                            pickerDialog2.show(supportFragmentManager2.beginTransaction(), "pickerDialog");
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
            if (ZeroRatedTimeAdapter.this.editing) {
                if (view.getId() != R.id.button_delete) {
                    return;
                }
                ZeroRatedTimeFragment fragment = (ZeroRatedTimeFragment) ZeroRatedTimeAdapter.this.callback;
                ZeroRatedTimeSlot deletedSlot = this.item.timeSlot;
                // A slot whose id is 0 is removed from the list without calling
                // deleteZeroRatedTimeSlot.
                if (deletedSlot.getId() != 0) {
                    fragment.listener.deleteZeroRatedTimeSlot(deletedSlot);
                }
                ZeroRatedTimeAdapter.this.slots.remove(getAdapterPosition());
                ZeroRatedTimeAdapter.this.notifyItemRemoved(getAdapterPosition());
                // The full rebind of the visible rows rewrites their boundHolders entries at the
                // shifted positions after the removal.
                ZeroRatedTimeAdapter.this.notifyDataSetChanged();
                showToast(1);
                return;
            }
            // The slot opened earlier is saved, closed and toasted before this one opens, which
            // keeps at most one slot open.
            if (ZeroRatedTimeAdapter.this.selectedHolder != null) {
                ZeroRatedTimeSlot timeSlot = ZeroRatedTimeAdapter.this.selectedHolder.item.timeSlot;
                ((ZeroRatedTimeFragment) ZeroRatedTimeAdapter.this.callback).listener.saveZeroRatedTimeSlot(timeSlot);
                ZeroRatedTimeAdapter.this.selectedHolder.item.enabled = false;
                ZeroRatedTimeAdapter.this.selectedHolder.bindListeners();
                ZeroRatedTimeAdapter.this.selectedHolder.updateViews(true);
                showToast(0);
            }
            // enabled is set before updateViews and bindListeners so both pick the open layout and
            // its listeners.
            this.item.enabled = true;
            ZeroRatedTimeAdapter.this.selectedHolder = this;
            ((ZeroRatedTimeFragment) ZeroRatedTimeAdapter.this.callback).setControlsVisible(true);
            updateViews(true);
            bindListeners();
        }
    }
}
