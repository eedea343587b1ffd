/*
 * Builds a picker over the hour labels from ViewUtils, starts it at the hour of the host's current
 * start date and keeps a formatted hour label in step with it. NumberPickerListener reacts to each
 * change and shares this fragment's handler and updatePending flag with SetStartTimeRunnable,
 * which writes the hour back through the DateRangeView host. onPause cancels anything still queued
 * on the handler.
 */
package app.dataplan.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;

import java.util.ArrayList;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

import app.plan.view.DateRangeView;
import app.utils.ViewUtils;
import androidx.core.content.ContextCompat;
import font.FontFamily;
import font.FontLoader;

/**
 * Lets the user pick the hour at which the plan's start date begins. The picked hour is
 * applied to the start date shortly after the picker value changes.
 */
public class SetHourFragment extends BaseFragment
{

    /**
     * Indexed by picker value; updateEndsAtText looks labels up by that index, so this list must
     * match the labels given to the picker in onViewCreated.
     */
    public final ArrayList<String> hours;
    public LinearLayout updatedContainer;
    public TextView endsAtText;
    public NumberPicker hourPicker;
    /**
     * Created lazily by NumberPickerListener or onPause and shared with the delayed start-time
     * update.
     */
    public Handler handler;
    /**
     * True while a start-time update is queued; NumberPickerListener sets it and
     * SetStartTimeRunnable clears it.
     */
    public boolean updatePending;
    public DateRangeView callback;

    public SetHourFragment()
    {
        this.hours = ViewUtils.getHourLabels();
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // Unchecked cast: a host that is not a DateRangeView fails here with ClassCastException.
        this.callback = (DateRangeView) context;
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.set_hour, container, false);

        updatedContainer = rootView.findViewById(R.id.updated_container);
        endsAtText = rootView.findViewById(R.id.ends_at_text_view);
        hourPicker = rootView.findViewById(R.id.number_picker);

        updatedContainer.setVisibility(View.GONE);

        return this.rootView;
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        if (handler == null)
        {
            handler = new Handler();
        }
        // A null token removes every queued callback and message, so a pending start-time update
        // does not run while paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        hourPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        ArrayList<String> interestedHours = ViewUtils.getHourLabels();
        String[] displayed = interestedHours.toArray(new String[interestedHours.size()]);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(interestedHours.size() - 1);
        hourPicker.setDisplayedValues(displayed);
        hourPicker.setTextColor(ContextCompat.getColor(activity, R.color.grey));

        hourPicker.setOnValueChangedListener(new NumberPickerListener(this));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(callback.getDateRange().getStartDate());
        // Sets the index to the start date's hour of day, for example 14 for a 14:30 start;
        // SetStartTimeRunnable treats the index as an hour in the same way.
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        updateEndsAtText();
    }

    public final void updateEndsAtText()
    {
        // The format text and the highlighted hour label are both grey and differ only in their
        // light and semibold typefaces.
        Typeface light = FontLoader.loadTypeface(getActivity(), FontFamily.Light);
        Typeface semibold = FontLoader.loadTypeface(getActivity(), FontFamily.SemiBold);
        Context context = requireContext();
        int grey = ContextCompat.getColor(context, R.color.grey);
        String endsAtFormat = getResources().getString(R.string.Plan_At_Format);

        SpannableStringBuilder result =
                ViewUtils.formatHighlighted(endsAtFormat,
                                            hours.get(hourPicker.getValue()),
                                            grey,
                                            grey,
                                            light,
                                            semibold);
        endsAtText.setText(result);
    }
}
