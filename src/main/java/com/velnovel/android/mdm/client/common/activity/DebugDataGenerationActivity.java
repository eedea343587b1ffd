/*
 * Form screen for generating usage data. It takes domestic and roaming data amounts with a unit,
 * voice minutes, text counts, a period with a unit and a start-today flag. onCreate builds each
 * row from shared row layouts, fills in default values, and wires up popup menus that store the
 * choice in the unit buttons' tags. The generate button reads every field at click time, converts
 * the period to days and minutes to seconds, and sends all ten values as one comma-separated extra
 * in an explicit broadcast to MdmBroadcastReceiver. A second button opens the system date
 * settings.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import app.hibernation.Logger;
import app.utils.ViewUtils;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.view.IcomoonIconButton;
import com.velnovel.android.mdm.service.engine.MdmBroadcastReceiver;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import java.util.Calendar;
import java.util.Locale;

public class DebugDataGenerationActivity extends AppCompatActivity {

    /**
     * Each data unit button's tag holds the selected BinaryUnitType, which the generate handler
     * casts when converting the data fields to bytes. It starts as Gibibyte.
     */
    public IcomoonIconButton domesticUnitButton;
    public IcomoonIconButton roamingUnitButton;
    /**
     * Unlike the data unit buttons, its tag is a String (days, weeks or months) that the switch in
     * the generate handler matches.
     */
    public IcomoonIconButton periodUnitButton;

    public EditText domesticDataEdit;
    public EditText roamingDataEdit;
    public EditText voiceLimitEdit;
    public EditText longDistanceVoiceEdit;
    public EditText textLimitEdit;
    public EditText longDistanceTextEdit;
    public EditText roamingVoiceLimitEdit;
    public EditText roamingTextLimitEdit;
    public EditText periodEdit;

    /**
     * Assigned at the end of onCreate; the generate handler reads it only when clicked, so it is
     * set before any click can happen.
     */
    public CheckBox startTodayCheckBox;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_layout_toolbar);
        ViewGroup content = (FrameLayout)findViewById(R.id.content_frame);
        // Inflated with attachToRoot false and then added by hand; the layout params are still
        // generated from content_frame.
        View inflated = LayoutInflater.from(this).inflate(R.layout.debug_date_gen, content, false);
        content.addView(inflated);
        ViewUtils.setupToolbar(this);
        // Set title
        TextView title = (TextView)findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.OK));

        Button generateButton = (Button)findViewById(R.id.btn_generate);
        // Every value is read when the button is clicked, not when the listener is set up, so
        // edits made after onCreate are included.
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Common
                boolean startToday = startTodayCheckBox.isChecked();

                // Domestic
                long dm_total = BinaryUnitType.stringToByteCount(domesticDataEdit.getText().toString(), (BinaryUnitType)domesticUnitButton.getTag());

                // Roaming
                long dr_total = BinaryUnitType.stringToByteCount(roamingDataEdit.getText().toString(), (BinaryUnitType)roamingUnitButton.getTag());

                // Read through readIntValue, so an empty or non-numeric period counts as 0.
                int period_length = readIntValue(DebugDataGenerationActivity.this, periodEdit, false);
                String periodUnit = (String)periodUnitButton.getTag();
                // Converts period_length to days. Months example: on March 15 with 3 months, 14
                // days are counted back to March 1. The calendar then steps to February 28 in a
                // non-leap year, and the loop adds 28, 31 and 31 for February, January and
                // December, giving 104. On the 1st no partial days are added. With 0 or a negative
                // count the loop is skipped, leaving only the days since the 1st.
                switch (periodUnit) {
                    case "months":
                        /*
                         * Count month boundaries starting from last month boundary before the current date.
                         * Set calendar to start date of the month, and then step back in time until the total
                         * number of months we'll be generating for is reached.
                         */
                        Calendar cal = Calendar.getInstance();
                        int days = 0;
                        // First navigate back to the last month boundary before now
                        int date = cal.get(Calendar.DATE);
                        if (date != 1) {
                            days += date - 1;
                            cal.set(Calendar.DATE, 1);
                        }
                        // Step back to the last day of the previous month
                        cal.add(Calendar.DAY_OF_YEAR, -1);
                        // Scroll back through the month boundaries, adding up the days of each month
                        while (period_length > 0) {
                            // getActualMaximum uses the calendar's current month, so each pass
                            // adds the length of one earlier month. Stepping back a month from a
                            // late day clamps the day but keeps the month correct.
                            days += cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                            cal.add(Calendar.MONTH, -1);
                            period_length -= 1;
                        }
                        period_length = days;
                        break;
                    case "weeks":
                        // convert weeks to days
                        period_length = period_length * 7;
                        break;
                    case "days":
                    // The days choice, and any tag other than months or weeks, leaves the count as
                    // entered.
                    default:
                        break;
                }
                // true converts minutes to seconds, so the three voice values are sent in seconds
                // while the texts stay as counts. vr_lt comes from the long-distance voice field
                // and tr_lt from the long-distance text field.
                int vm_total = readIntValue(DebugDataGenerationActivity.this, voiceLimitEdit, true);
                int tm_total = readIntValue(DebugDataGenerationActivity.this, textLimitEdit, false);
                int vr_total = readIntValue(DebugDataGenerationActivity.this, roamingVoiceLimitEdit, true);
                int tr_total = readIntValue(DebugDataGenerationActivity.this, roamingTextLimitEdit, false);
                int tr_lt = readIntValue(DebugDataGenerationActivity.this, longDistanceTextEdit, false);
                int vr_lt = readIntValue(DebugDataGenerationActivity.this, longDistanceVoiceEdit, true);
                // The flag is sent as 1 or 0 so that it fits the all-integer payload.
                int todayInt = startToday ? 1: 0;

                Intent broadcastIntent = new Intent(getPackageName() + ".DEBUG_COMMANDS");
                broadcastIntent.setClass(DebugDataGenerationActivity.this, MdmBroadcastReceiver.class);
                broadcastIntent.putExtra("secure_code", "ZbjksdjfVeom,NUa");
                // Same command id as DebugActivity.onGenerateUsage, but with sub_task_id 6 and a
                // payload.
                broadcastIntent.putExtra("debug_cmd_id", 22);
                broadcastIntent.putExtra("sub_task_id", 6);
                // The ten values follow this fixed order: period days, domestic bytes, roaming
                // bytes, domestic voice seconds, roaming voice seconds, long-distance voice
                // seconds, domestic texts, roaming texts, long-distance texts, start-today flag.
                // Locale.US keeps the digits plain ASCII with no grouping, and %d accepts both the
                // long byte counts and the int values.
                broadcastIntent.putExtra("sub_task_extra", String.format(Locale.US, "%d,%d,%d,%d,%d,%d,%d,%d,%d,%d",
                        period_length, dm_total, dr_total, vm_total, vr_total, vr_lt, tm_total, tr_total, tr_lt, todayInt));
                sendBroadcast(broadcastIntent);
            }
        });

        Button dateSettingsButton = (Button)findViewById(R.id.btn_date_settings);
        dateSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                startActivity(intent);
            }
        });

        // ---------------------------------------
        // Domestic views initialization
        // ---------------------------------------
        TextView titleView = (TextView)findViewById(R.id.row_data_limit_domestic).findViewById(R.id.title);
        // Each row is found inside its own container and then by the shared child ids title,
        // dropdown, edit_text and unit, so the same child ids repeat across rows.
        titleView.setText("Data to generate");
        domesticUnitButton = (IcomoonIconButton)findViewById(R.id.row_data_limit_domestic).findViewById(R.id.dropdown);
        domesticUnitButton.setText("GB");
        domesticUnitButton.setTag(BinaryUnitType.Gibibyte);
        domesticDataEdit = (EditText)findViewById(R.id.row_data_limit_domestic).findViewById(R.id.edit_text);
        domesticDataEdit.setText("6");
        // Data fields accept decimal input and are converted by BinaryUnitType.stringToByteCount.
        // The minute, text and period fields accept only digits and go through readIntValue, which
        // cannot parse a decimal point.
        domesticDataEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        PopupMenu domesticDataPopup = new PopupMenu(this, domesticUnitButton, Gravity.NO_GRAVITY, android.R.attr.popupMenuStyle, R.style.Mdm_PopupMenu);
        Menu domesticMenu = domesticDataPopup.getMenu();
        domesticMenu.add("MB");
        domesticMenu.add("GB");
        domesticDataPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                domesticUnitButton.setText(item.getTitle().toString());
                // Any title other than MB maps to Gibibyte; since the menu holds only MB and GB,
                // that case is GB.
                domesticUnitButton.setTag(item.getTitle().toString().equals("MB") ? BinaryUnitType.Mebibyte : BinaryUnitType.Gibibyte);
                return false;
            }
        });
        // The domestic, roaming and period buttons each get their own listener class, and each of
        // these only shows the popup it was given.
        domesticUnitButton.setOnClickListener(new DropdownClickListener(domesticDataPopup));

        // ---------------------------------------
        // Roaming views initialization
        // ---------------------------------------
        titleView = (TextView)findViewById(R.id.row_data_limit_roaming).findViewById(R.id.title);
        titleView.setText("Data to generate");
        roamingUnitButton = (IcomoonIconButton)findViewById(R.id.row_data_limit_roaming).findViewById(R.id.dropdown);
        roamingUnitButton.setText("GB");
        roamingUnitButton.setTag(BinaryUnitType.Gibibyte);
        roamingDataEdit = (EditText)findViewById(R.id.row_data_limit_roaming).findViewById(R.id.edit_text);
        roamingDataEdit.setText("3");
        roamingDataEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

        PopupMenu roamingDataPopup = new PopupMenu(this, roamingUnitButton, Gravity.NO_GRAVITY, android.R.attr.popupMenuStyle, R.style.Mdm_PopupMenu);
        Menu roamingMenu = roamingDataPopup.getMenu();
        roamingMenu.add("MB");
        roamingMenu.add("GB");
        roamingDataPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                roamingUnitButton.setText(item.getTitle().toString());
                roamingUnitButton.setTag(item.getTitle().toString().equals("MB") ? BinaryUnitType.Mebibyte : BinaryUnitType.Gibibyte);
                return false;
            }
        });
        roamingUnitButton.setOnClickListener(new RoamingDropdownClickListener(roamingDataPopup));

        // ---------------------------------------
        // Domestic voice limit is in minutes
        // ---------------------------------------
        titleView = (TextView)findViewById(R.id.row_voice_limit).findViewById(R.id.title);
        titleView.setText("Voice minutes to generate");
        TextView unitView = (TextView)findViewById(R.id.row_voice_limit).findViewById(R.id.unit);
        unitView.setText("minutes");
        voiceLimitEdit = (EditText)findViewById(R.id.row_voice_limit).findViewById(R.id.edit_text);
        voiceLimitEdit.setText("1000");
        voiceLimitEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Domestic long distance voice limit is in minutes
        titleView = (TextView)findViewById(R.id.row_voice_limit_long_distance).findViewById(R.id.title);
        titleView.setText("Long distance minutes");
        unitView = (TextView)findViewById(R.id.row_voice_limit_long_distance).findViewById(R.id.unit);
        unitView.setText("minutes");
        longDistanceVoiceEdit = (EditText)findViewById(R.id.row_voice_limit_long_distance).findViewById(R.id.edit_text);
        longDistanceVoiceEdit.setText("100");
        longDistanceVoiceEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // ---------------------------------------
        // Domestic text limit is in units of text messages
        // ---------------------------------------
        titleView = (TextView)findViewById(R.id.row_text_limit).findViewById(R.id.title);
        titleView.setText("Text messages to generate");
        unitView = (TextView)findViewById(R.id.row_text_limit).findViewById(R.id.unit);
        unitView.setText("texts");
        textLimitEdit = (EditText)findViewById(R.id.row_text_limit).findViewById(R.id.edit_text);
        textLimitEdit.setText("1000");
        textLimitEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Domestic long distance text limit is in units of text messages
        titleView = (TextView)findViewById(R.id.row_text_limit_long_distance).findViewById(R.id.title);
        titleView.setText("Long distance messages");
        unitView = (TextView)findViewById(R.id.row_text_limit_long_distance).findViewById(R.id.unit);
        unitView.setText("texts");
        longDistanceTextEdit = (EditText)findViewById(R.id.row_text_limit_long_distance).findViewById(R.id.edit_text);
        longDistanceTextEdit.setText("100");
        longDistanceTextEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // ---------------------------------------
        // Roaming voice limit is in minutes
        // ---------------------------------------
        titleView = (TextView)findViewById(R.id.row_voice_limit_roaming).findViewById(R.id.title);
        titleView.setText("Voice minutes to generate");
        unitView = (TextView)findViewById(R.id.row_voice_limit_roaming).findViewById(R.id.unit);
        unitView.setText("minutes");
        roamingVoiceLimitEdit = (EditText)findViewById(R.id.row_voice_limit_roaming).findViewById(R.id.edit_text);
        roamingVoiceLimitEdit.setText("100");
        roamingVoiceLimitEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // ---------------------------------------
        // Roaming text limit is in units of text messages
        // ---------------------------------------
        titleView = (TextView)findViewById(R.id.row_text_limit_roaming).findViewById(R.id.title);
        titleView.setText("Text messages to generate");
        unitView = (TextView)findViewById(R.id.row_text_limit_roaming).findViewById(R.id.unit);
        unitView.setText("texts");
        roamingTextLimitEdit = (EditText)findViewById(R.id.row_text_limit_roaming).findViewById(R.id.edit_text);
        roamingTextLimitEdit.setText("100");
        roamingTextLimitEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // ---------------------------------------
        // Period length view initialization
        // ---------------------------------------

        TextView periodTitle = (TextView) findViewById(R.id.row_data_period).findViewById(R.id.title);
        periodTitle.setText("Period to generate");
        periodUnitButton = (IcomoonIconButton) findViewById(R.id.row_data_period).findViewById(R.id.dropdown);
        periodUnitButton.setText("months");
        // Text and tag both start as months, matching the default of 3 in periodEdit, so an
        // untouched form asks for three months.
        periodUnitButton.setTag("months");
        periodEdit = (EditText) findViewById(R.id.row_data_period).findViewById(R.id.edit_text);
        periodEdit.setText("3");
        periodEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        PopupMenu periodPopup = new PopupMenu(this, periodUnitButton, Gravity.NO_GRAVITY, android.R.attr.popupMenuStyle, R.style.Mdm_PopupMenu);
        Menu periodMenu = periodPopup.getMenu();
        periodMenu.add("days");
        periodMenu.add("weeks");
        periodMenu.add("months");
        periodPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                periodUnitButton.setText(item.getTitle().toString());
                // The tag takes the menu title exactly as written, so the switch strings in the
                // generate handler must match the titles added to periodMenu.
                periodUnitButton.setTag(item.getTitle().toString());
                return false;
            }
        });
        periodUnitButton.setOnClickListener(new PeriodDropdownClickListener(periodPopup));

        startTodayCheckBox = (CheckBox) findViewById(R.id.cb_start_today);
    }

    /**
     * Parses the field as an int. A blank or non-numeric entry, one with a decimal point, or one
     * too large for an int is logged and yields 0. With isMinutes the result is in seconds, so
     * 1000 minutes becomes 60,000. Entries above 35,791,394 minutes overflow int when multiplied
     * by 60 and wrap around.
     */
    public static int readIntValue(DebugDataGenerationActivity activity, EditText view, boolean isMinutes) {
        int temp = 0;
        try {
            temp = Integer.parseInt(view.getText().toString());
        } catch (NumberFormatException nfe) {
            Logger.warn("DebugDataGen", nfe.getMessage());
        }
        if (isMinutes) {
            // convert minutes to seconds
            temp = temp * 60;
        }

        return temp;
    }
}
