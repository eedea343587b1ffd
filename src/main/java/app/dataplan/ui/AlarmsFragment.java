/*
 * Shows three alarm rows, each with a threshold field and an MB/GB unit switch, and writes edited
 * rows back into their UsageRule objects. A row's tag is its dirty flag: unit clicks and text
 * edits set it to Boolean.TRUE, and setupRow and loadRow clear it. onPause calls saveRow for each
 * row, which acts only on tagged rows. saveRow stores the chosen unit in the activity's private
 * preferences under buildPrefKey, converts the text to bytes, fills in the rule and hands it to
 * the host's ItemSelectionListener. loadRow reverses this, taking the unit from preferences or
 * from the best fit for the threshold.
 */
package app.dataplan.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.view.CustomEditText;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.RuleTypeEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import app.hibernation.Logger;
import app.plan.view.ItemSelectionListener;
import app.utils.RowViewFactory;
import androidx.core.content.ContextCompat;
import plans.UsageRule;

/**
 * Fragment with three alarm rows (two custom alarms and a daily alarm) whose thresholds
 * can be entered in MB or GB. Changed rows are saved when the fragment pauses.
 */
public class AlarmsFragment extends BaseFragment
{
    public static final int NO_VALUE = 0;

    public View alarm1Row;
    public View alarm2Row;
    public View dailyRow;

    public ItemSelectionListener callback;

    /**
     * These are the rules behind each row, and saveRow writes into them; dailyRule is recognised
     * by reference identity so it gets a fixed daily interval.
     */
    public UsageRule alarm1Rule;
    public UsageRule alarm2Rule;
    public UsageRule dailyRule;

    /**
     * A non-null tag marks the row as changed; unselecting stores null rather than Boolean.FALSE
     * because saveRow tests only for a non-null tag.
     */
    public static void setRowSelected(View row, boolean isSelected)
    {
        if (isSelected) row.setTag(Boolean.TRUE);
        else row.setTag(null);
    }

    /**
     * selectedId is shown as selected (white on blue, tag TRUE) and unselectedId as unselected
     * (bordered, blue text, tag FALSE).
     */
    public static void highlightUnit(final View row, int selectedId, int unselectedId)
    {
        final TextView unitOne = (TextView) row.findViewById(selectedId);
        final TextView unitTwo = (TextView) row.findViewById(unselectedId);

        Context context = unitOne.getContext();

        unitOne.setTag(Boolean.TRUE);
        unitOne.setTextColor(ContextCompat.getColor(context, R.color.white));
        unitOne.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_blue));

        // The unselected label gets the bordered drawable as its background, which replaces any
        // solid blue left by an earlier selection.
        unitTwo.setBackground(ContextCompat.getDrawable(context,
                                                   R.drawable._light_onboarding_button_border));
        unitTwo.setTag(Boolean.FALSE);
        unitTwo.setTextColor(ContextCompat.getColor(context, R.color.primary_blue));
    }

    /**
     * Builds the key as UnitType/<plan mode>/<rule name>, so plan mode M and rule name R give
     * UnitType/M/R. A null rule is logged and yields UnitType/ with an empty rule part.
     */
    public static String buildPrefKey(UsageRule rule)
    {
        String ruleName;

        if (rule == null)
        {
            Logger.error("AlarmsFragment", "alertRule is null!");
            ruleName = "";
        }
        else
        {
            ruleName = String.format("%s/%s",
                                     rule.getPlanConfig().getPlanModeType().name(),
                                     rule.getRuleName());
        }
        return String.format("%s/%s", "UnitType", ruleName);
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // Unlike AlarmsBaseFragment, a host that does not implement ItemSelectionListener
            // fails attachment with a new ClassCastException naming the context.
            callback = (ItemSelectionListener) context;
        }
        catch (ClassCastException cce)
        {
            throw new ClassCastException(context.toString() + " must implement interface");
        }
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // Drops the reference to the destroyed view hierarchy; onCreateView inflates a fresh one.
        rootView = null;
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.linear_layout_vertical, container, false);
        this.resources = getResources();

        FragmentActivity activity = getActivity();
        ViewGroup root = (LinearLayout) rootView.findViewById(R.id.root);

        if (activity != null)
        {
            alarm1Row = RowViewFactory.inflateAlarmRow(activity,
                                                       R.string.PlansAndAlarms_Custom_Alarm1,
                                                       inflater);
            alarm2Row = RowViewFactory.inflateAlarmRow(activity,
                                                       R.string.PlansAndAlarms_Custom_Alarm2,
                                                       inflater);
            dailyRow = RowViewFactory.inflateAlarmRow(activity,
                                                      R.string.PlansAndAlarms_Custom_DailyAlarm,
                                                      inflater);
        }

        root.addView(alarm1Row);
        root.addView(alarm2Row);
        root.addView(dailyRow);

        // setupRow ends by clearing each row's dirty flag, so new rows are not saved on the first
        // pause unless the user touches them.
        setupRow(alarm1Row);
        setupRow(alarm2Row);
        setupRow(dailyRow);

        // Returned invisible rather than gone, so the view keeps its layout space until it is
        // shown.
        rootView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Pausing is the only point where rows are committed, and only rows whose tag is set are
        // written.
        saveRow(alarm1Rule, alarm1Row);
        saveRow(alarm2Rule, alarm2Row);
        saveRow(dailyRule, dailyRow);
    }

    public final void setupRow(final View row)
    {

        // switch_text_one is the MB label and switch_text_two the GB label. Each click tags the
        // edit text with that unit, which saveRow later reads to parse the typed number.
        TextView mebibyteText = (TextView) row.findViewById(R.id.switch_text_one);
        TextView gibibyteText = (TextView) row.findViewById(R.id.switch_text_two);

        final EditText editText = (CustomEditText) row.findViewById(R.id.edit_text);
        mebibyteText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                setRowSelected(row, true);
                editText.setTag(BinaryUnitType.Mebibyte);
                highlightUnit(row, R.id.switch_text_one, R.id.switch_text_two);
            }
        });
        gibibyteText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                setRowSelected(row, true);
                editText.setTag(BinaryUnitType.Gibibyte);
                highlightUnit(row, R.id.switch_text_two, R.id.switch_text_one);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // On the keyboard's Done action, the keyboard is hidden, focus is cleared and true
                // consumes the event. With no activity, or for any other action, false lets
                // default handling proceed.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    Fragment fragment = AlarmsFragment.this;
                    if (fragment.getActivity() != null)
                    {
                        InputMethodManager imm = (InputMethodManager) fragment.getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                        {
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                        editText.clearFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        // Any edit marks the row as changed so it gets saved on pause
        editText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                setRowSelected(row, true);
            }
        });

        setRowSelected(row, false);

    }

    /**
     * Writes one row back into its rule when its dirty flag is set, then clears the flag so the
     * next pause skips the row unless it is edited again.
     */
    public final void saveRow(UsageRule rule, View row)
    {
        boolean changed = row.getTag() != null;

        if (changed)
        {
            EditText alertEditText = (EditText) row.findViewById(R.id.edit_text);
            // The unit comes from the edit text's tag, set either by the unit clicks in setupRow
            // or by loadRow.
            BinaryUnitType type = (BinaryUnitType) alertEditText.getTag();
            String ruleName = buildPrefKey(rule);

            if (getActivity() != null)
            {
                // commit writes synchronously, so the unit is stored before the rule is handed on.
                SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editPref = prefs.edit();
                editPref.putString(ruleName, type.name());
                editPref.commit();
            }

            long thresholdBytes;
            try
            {
                // Empty text, or text that stringToByteCount rejects with any exception, gives a
                // threshold of 0, which disables the rule in the next step.
                if (!TextUtils.isEmpty(alertEditText.getText().toString()))
                {
                    thresholdBytes =
                            BinaryUnitType.stringToByteCount(alertEditText.getText().toString(),
                                                             type);
                }
                else
                {
                    thresholdBytes = 0;
                }
            }
            catch (Exception ex)
            {
                thresholdBytes = 0;
            }
            // The rule is enabled only for a positive threshold, and its type is always set to
            // AbsoluteThreshold.
            rule.setEnabled(thresholdBytes > 0);
            rule.setThreshold(thresholdBytes);
            rule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
            // This is a reference comparison. The daily row gets an interval of one day, while the
            // custom alarms copy the interval count and type from the rule's plan configuration.
            if (rule == dailyRule)
            {
                rule.setInterval(1);
                rule.setIntervalType(IntervalTypeEnum.Daily);
            }
            else
            {
                rule.setInterval(rule.getPlanConfig().getIntervalCount());
                rule.setIntervalType(rule.getPlanConfig().getIntervalType());
            }
            // Hands the updated rule to the host; the fragment itself persists only the unit
            // choice.
            callback.onItemSelected(rule);
            setRowSelected(row, false);
        }
    }

    /**
     * Fills a row from its rule. A null rule gives threshold 0 and the best-fit unit for 0. A
     * stored unit is used only when the threshold is at least that unit's code; otherwise
     * getBestFitUnit picks the unit.
     */
    public final void loadRow(UsageRule rule, View row)
    {

        EditText alertEditText = (EditText) row.findViewById(R.id.edit_text);
        BinaryUnitType type = null;
        long thresholdBytes = 0;

        if (rule != null)
        {
            String ruleName = buildPrefKey(rule);
            String prefValue;

            if (getActivity() != null)
                prefValue = getActivity().getPreferences(Context.MODE_PRIVATE).getString(ruleName,
                                                                                         null);
            else prefValue = null;

            thresholdBytes = rule.getThreshold();
            if (prefValue != null)
            {
                BinaryUnitType prefUnit = BinaryUnitType.valueOf(prefValue);
                if (thresholdBytes >= prefUnit.getCode()) type = prefUnit;
            }
        }

        if (type == null) type = BinaryUnitType.getBestFitUnit(thresholdBytes);

        // Only two display units exist. Any type whose ordinal is below Gibibyte's highlights MB
        // and tags the field with Mebibyte; every other type uses GB and Gibibyte.
        BinaryUnitType minimum = BinaryUnitType.Gibibyte;

        if (type.ordinal() < minimum.ordinal())
        {
            highlightUnit(row, R.id.switch_text_one, R.id.switch_text_two);
            minimum = BinaryUnitType.Mebibyte;
        }
        else highlightUnit(row, R.id.switch_text_two, R.id.switch_text_one);

        alertEditText.setTag(minimum);

        // A zero threshold shows an empty field rather than 0, matching saveRow, which reads empty
        // text as 0.
        if (thresholdBytes > 0)
            alertEditText.setText(BinaryUnitType.byteCountToString(getActivity(),
                                                                   thresholdBytes,
                                                                   minimum,
                                                                   false));
        else alertEditText.setText("");

        // setText above fires afterTextChanged, which marks the row changed, so clearing the flag
        // afterwards keeps a freshly loaded row from being saved back on pause.
        setRowSelected(row, false);
    }
}
