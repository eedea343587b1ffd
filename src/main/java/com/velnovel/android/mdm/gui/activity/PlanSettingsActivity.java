/*
 * Lets the user view and edit the data plan for one network area as either a recurring or a
 * prepaid plan, and saves it through PlanController. All edited values live in one PlanState; the
 * launching intent's extras or a background PlanLoader thread fill it, updateViews copies it into
 * the widgets, and applyInput reads the widgets back, checks them and turns the save button on or
 * off. Start-time and interval choices are made in dialogs opened by posting a dialog id with a
 * Bundle. Their answers arrive through three observers that are added in onResume and removed in
 * onPause, and each answer runs updateViews then applyInput on the UI thread. Saving stores the
 * plan, may store a tethering value, resets the cached plan and usage, may insert an event row and
 * closes the screen.
 */
package com.velnovel.android.mdm.gui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.data.AppDataManager;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.gui.fragment.PlanSettingsFragment;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.gui.view.SwitcherView.PositionListener;
import com.velnovel.android.mdm.gui.view.SwitcherView.SwitchPosition;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.usage.UsageMeter;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.util.DataFormatter;

import java.text.ParseException;
import java.util.Observable;
import java.util.Observer;

public class PlanSettingsActivity extends ActivityAbstractDialogs {
	private LinearLayout planDetailsArea;
	private TextView recurringTapArea;
	private TextView prepaidTapArea;
	private RelativeLayout unlimitedTapArea;
	private RelativeLayout limitTapArea;
	private RelativeLayout validityTapArea;
	private RelativeLayout startTimeTapArea;
	private RelativeLayout dataUsedTapArea;
	private SwitcherView unlimitedSwitcher;
	private SwitcherView limitSwitcher;
	private SwitcherView dataUsedSwitcher;
	private TextView	validityTitle;
	private EditText startTimeEdit;
	private EditText validityEdit;
	private EditText limitEdit;
	private EditText dataUsedEdit;
	private View	limitDivider;
	private View	startTimeDivider;
	private Button	saveButton;
	private Button	cancelButton;
	/**
	 * The observers are created once and kept, so onPause removes the same instances that onResume
	 * added.
	 */
	private final PlanDetailsObserver planDetailsObserver = new PlanDetailsObserver();
	private final IntervalTypeObserver intervalTypeObserver = new IntervalTypeObserver();
	private final IntervalHoursObserver intervalHoursObserver = new IntervalHoursObserver();
	private InputMethodManager inputMethodManager;
	private TextView operatorText;
	/**
	 * Set in onStart. Until then it is -1, so the 200 ms tap guard in the click handlers cannot
	 * block anything because the delta is huge.
	 */
	long startedAtMillis = -1;
	
	/**
	 * Replaced in onCreate by the intent extra "area", which is read as an index into
	 * NetworkType.values(), so it must be a valid ordinal.
	 */
	private NetworkType	area = NetworkType.HOME;
	private PlanLoader loader = null;
	private ContentResolver contentResolver;
	private PlanState planState;
	private boolean nowEnabled = false;
	/**
	 * Together with loadedUsageText, this records the interval type and the formatted usage of the
	 * stored plan. SaveClickListener compares them with the current state to spot usage the user
	 * did not change.
	 */
	private int loadedIntervalType = 0;
	private String loadedUsageText = null;
	/**
	 * The recurring* and prepaid* fields remember each mode's values, so switching between the two
	 * tabs restores what the other mode last held.
	 */
	private long recurringTotalUsage = -1;
	private long prepaidTotalUsage = -1;
	private int recurringType = 4; 
	private int recurringHours = -1;
	/**
	 * Defaults to 720 hours, which the prepaid "expires in" field shows as 720 / 24 = 30 days.
	 */
	private int prepaidHours = 720;
	private View focusedView = null;
	private Resources resources;
	private DisplayMetrics displayMetrics;
	private Context context;
	private boolean isLeaving = false;
	private boolean fetchFailed = false;
	private boolean hasPlanStatus = false;// indicates whether opened from Plan Status or Renew Plan
	private boolean fetchSucceeded = false;
	private Intent incomingIntent = null;
	/**
	 * Non-null only when the screen was opened with the plan-status extra. Save records it with
	 * value1 "1", cancel records "-1" and back records "-2", all through insertEvent.
	 */
	EventInfo pendingResult = null;
	
	
	
	/**
	 * Holds the fields written to the events provider. tagId becomes 101 when not opened from Plan
	 * Status, and categoryId becomes 100 when the fetch failed.
	 */
	final class EventInfo
	  {
	    int tagId = 102;
	    int categoryId = 0;
	    String value1 = "1";
	  }

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		if (intent != null) {
			// Falls back to the current area's ordinal when the extra is absent.
			area = NetworkType.values()[intent.getIntExtra("area", area.ordinal())];
		}
		planState = new PlanState();
		contentResolver = getContentResolver();
		resources = getResources();
		context = getApplicationContext();
		displayMetrics = context.getResources().getDisplayMetrics();
		setContentView(R.layout.menu_plan_settings);
		DataFormatter.format(findViewById(R.id.plan_settings_view));
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		saveButton = (Button) findViewById(R.id.btn_save);
		cancelButton = (Button) findViewById(R.id.btn_cancel);

		planDetailsArea = (LinearLayout) findViewById(R.id.plan_details_area);

		recurringTapArea = (TextView) findViewById(R.id.plan_recurring_tap_area);
		prepaidTapArea = (TextView) findViewById(R.id.plan_prepaid_tap_area);

		validityTapArea = (RelativeLayout) findViewById(R.id.plan_validity_tap_area);
		startTimeTapArea = (RelativeLayout) findViewById(R.id.plan_start_time_tap_area);
		
		unlimitedSwitcher = (SwitcherView) findViewById(R.id.plan_unlimited_switcher);
		limitSwitcher = (SwitcherView) findViewById(R.id.plan_limit_switcher);
		dataUsedSwitcher = (SwitcherView) findViewById(R.id.plan_data_used_switcher);
		
		validityTitle = (TextView) findViewById(R.id.plan_validity_title);
		startTimeEdit = (EditText) findViewById(R.id.plan_start_time);
		limitEdit = (EditText) findViewById(R.id.plan_limit);
		validityEdit = (EditText) findViewById(R.id.plan_validity);
		dataUsedEdit = (EditText) findViewById(R.id.plan_data_used);

		unlimitedTapArea = (RelativeLayout) findViewById(R.id.plan_unlimited_tap_area);
		limitTapArea = (RelativeLayout) findViewById(R.id.plan_limit_tap_area);
		dataUsedTapArea = (RelativeLayout) findViewById(R.id.plan_data_used_tap_area);
		
		limitDivider = findViewById(R.id.plan_limit_divider);
		startTimeDivider = findViewById(R.id.plan_start_time_divider);
		operatorText = (TextView) findViewById(R.id.operator_text1);
		
		// This save listener is replaced, or removed to disable saving, by every applyInput call.
		saveButton.setOnClickListener(new SaveClickListener());
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Ignores taps that land within 200 ms after onStart.
				final long msDelta = System.currentTimeMillis() - startedAtMillis;
				if (0 < msDelta && msDelta < 200) return;
				if (pendingResult != null) 
			    {
					pendingResult.value1 = "-1";
					insertEvent(PlanSettingsActivity.this, pendingResult);
			    }
				finish();
			}
		});
	
		// An intervalType of -1 marks a prepaid plan throughout this class.
		recurringTapArea.setOnClickListener(new TapClickListener(0));// Recurring == 0
		prepaidTapArea.setOnClickListener(new TapClickListener(-1));// Prepaid == -1
		unlimitedSwitcher.setLabels(
				resources.getString(R.string.off), 
				resources.getString(R.string.on));
		unlimitedSwitcher.setImages(
				R.drawable.switcher_left_selected,
				R.drawable.switcher_left_unselected,
				R.drawable.switcher_right_selected,
				R.drawable.switcher_right_unselected);
		// For the unlimited switcher, LEFT means off and RIGHT means on. applyInput reads
		// unlimited from this position.
		unlimitedSwitcher.setPosition(SwitchPosition.LEFT);
		unlimitedSwitcher.setPositionListener(new UnlimitedSwitchListener());
		
		limitSwitcher.setLabels(
				resources.getString(R.string.mb), 
				resources.getString(R.string.gb));
		limitSwitcher.setImages(
				R.drawable.switcher_left_selected,
				R.drawable.switcher_left_unselected,
				R.drawable.switcher_right_selected,
				R.drawable.switcher_right_unselected);
		// For both unit switchers, LEFT means MB and RIGHT means GB. The typed number is
		// multiplied by 1024² or 1024³ depending on the position.
		limitSwitcher.setPosition(SwitchPosition.LEFT);
		limitSwitcher.setPositionListener(new UnitSwitchListener());
		
		dataUsedSwitcher.setLabels(
				resources.getString(R.string.mb), 
				resources.getString(R.string.gb));
		dataUsedSwitcher.setImages(
				R.drawable.switcher_left_selected,
				R.drawable.switcher_left_unselected,
				R.drawable.switcher_right_selected,
				R.drawable.switcher_right_unselected);
		dataUsedSwitcher.setPosition(SwitchPosition.LEFT);
		
		dataUsedSwitcher.setPositionListener(new UnitSwitchListener());
		
		// The start time cannot be typed. A touch on the row or on the field opens the start-time
		// dialog instead.
		startTimeTapArea.setOnTouchListener(new StartTimeTouchListener());
		startTimeEdit.setFocusable(false);
		startTimeEdit.setOnTouchListener(new StartTimeTouchListener());
		validityEdit.setOnKeyListener(new EnterKeyListener());
		// Validity accepts digits only, up to 120. The limit and data-used fields accept unsigned
		// decimals with at most two fraction digits.
		validityEdit.setKeyListener(new ValidityKeyListener());
		validityEdit.setOnFocusChangeListener(new FieldFocusListener());
		validityEdit.addTextChangedListener(textWatcher);
		limitEdit.setOnKeyListener(new EnterKeyListener());
		limitEdit.setKeyListener(new DecimalKeyListener());
		limitEdit.setOnFocusChangeListener(new FieldFocusListener());
		limitEdit.addTextChangedListener(textWatcher);
		dataUsedEdit.setOnKeyListener(new EnterKeyListener());
		dataUsedEdit.setKeyListener(new DecimalKeyListener());
		dataUsedEdit.setOnFocusChangeListener(new FieldFocusListener());
		dataUsedEdit.addTextChangedListener(textWatcher);
		// The operator-fetch extras are honoured only for the HOME area. incomingIntent is kept
		// for later use by PlanLoader and the tethering step on save.
		if (NetworkType.HOME == area && intent.hasExtra("op_fetch_type_plan_status"))
		{
			incomingIntent = intent;
			hasPlanStatus = intent.getBooleanExtra("op_fetch_type_plan_status", false);
			fetchSucceeded = intent.getBooleanExtra("op_fetch_result", true);
			
			operatorText.setVisibility(View.VISIBLE);
			if (fetchSucceeded)//fetchSucceeded => autofill 
			{
				operatorText.setTextColor(Color.parseColor("#f7872b"));
				if (!hasPlanStatus)// from Renew Plan -> field editable
				{
					operatorText.setText(Html.fromHtml("Success!<br /> Please review retrieved values"));
					// On the Renew Plan success path no loader runs. The intent alone fills the
					// state, its usage is remembered as the recurring usage, and the views are
					// drawn at once.
					applyIntent(intent);
					recurringTotalUsage = planState.totalUsage;
					updateViews();
					applyInput();
				}
				else// from Plan Status -> field1 editable
				{
					operatorText.setText(Html.fromHtml("Success!<br /> Please review retrieved value for Data Used"));
					// On the Plan Status success path, the stored plan is loaded and PlanLoader
					// takes only the usage from the intent.
					startPlanLoad();
				}
			}
			else
			{
				fetchFailed = true;
				if (!hasPlanStatus)// from Renew Plan
				{
					operatorText.setText(Html.fromHtml("Unable to fetch your plan details at this time. Would you like to adjust them manually?"));
				}
				// Load the stored plan; the intent values are used if none is stored
				startPlanLoad();
			}
			// The event is prepared only on this path. It stays null otherwise, so save, cancel
			// and back record nothing.
			pendingResult = new EventInfo();
			if (!hasPlanStatus)
				pendingResult.tagId = 101;
			if (!fetchSucceeded)
				pendingResult.categoryId = 100;
		}
		else
		{
			startPlanLoad();
		}
	}
	
	@Override
	protected void onStart() {
		startedAtMillis = System.currentTimeMillis();
		super.onStart();
	}		
	@Override
	protected void onPause() {
		if (!isLeaving) {
			// Skipped while isLeaving is true.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		super.onPause();		
		
		// Unsubscribe from plan details bus
		Analytics.planStartTimeObservable.deleteObserver(planDetailsObserver);

		//unsubscribe from interval type & hours bus
		Analytics.intervalTypeObservable.deleteObserver(intervalTypeObserver);
		Analytics.intervalHoursObservable.deleteObserver(intervalHoursObserver);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		isLeaving = false;
		// Subscribe to plan details bus
		Analytics.planStartTimeObservable.addObserver(planDetailsObserver);	

		//subscribe to interval type & hours bus
		Analytics.intervalTypeObservable.addObserver(intervalTypeObserver);
		Analytics.intervalHoursObservable.addObserver(intervalHoursObserver);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public void onUserLeaveHint() {
		// Asks for a widget refresh whenever the user leaves this screen by switching away from
		// it.
		Intent widgetUpdateIntent = new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE");
		sendBroadcast(widgetUpdateIntent);
		super.onUserLeaveHint();
	}
	
	
	@Override
	public void onBackPressed()
	{
		if (pendingResult != null) 
	    {
			pendingResult.value1 = "-2";
			insertEvent(PlanSettingsActivity.this, pendingResult);
	    }	
		super.onBackPressed();
	}
	
	private void startPlanLoad()
	{
		// A new thread is made on each call. It reads the stored plan off the UI thread and posts
		// updateViews and applyInput back to it.
		loader = new PlanLoader();
		loader.start();
	}
	
	/**
	 * type is 0 for the recurring tab and -1 for the prepaid tab. A value of 0 is never kept,
	 * because it is replaced by the remembered recurring type.
	 */
	private final class TapClickListener implements OnClickListener {

		final int type;
		
		TapClickListener(int type)
		{
			this.type = type;
		}
		
		@Override
		public void onClick(View v) {
			final long msDelta = System.currentTimeMillis() - startedAtMillis;
			if (0 < msDelta && msDelta < 200) return;
            // Hides the keyboard and drops focus from every field, so a field that was being
            // edited runs its focus-loss handling before the mode changes.
            inputMethodManager.hideSoftInputFromWindow(startTimeEdit.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(validityEdit.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(limitEdit.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(dataUsedEdit.getWindowToken(), 0);
            startTimeEdit.clearFocus();
            validityEdit.clearFocus();
            limitEdit.clearFocus();
            dataUsedEdit.clearFocus();
			planState.intervalType = type;
			nowEnabled = true;
			// For recurring, the remembered type, hours and usage are restored, and "now" is
			// disabled for the start-time dialog. For prepaid, the remembered hours and usage are
			// restored only when prepaidHours > 0; otherwise the current values stay.
			if (planState.intervalType == 0) {
				planState.totalUsage = recurringTotalUsage;
				planState.intervalType = recurringType;
				planState.intervalHours = recurringHours;				
				nowEnabled = false;
			} else if (prepaidHours > 0) {
				planState.totalUsage = prepaidTotalUsage;
				planState.intervalHours = prepaidHours;
			}
			updateViews();
			applyInput();
		}
		
	};
	
	/**
	 * Builds the state from the Renew Plan extras. A missing or unparsable op_bill_end_date falls
	 * back to a fresh BillingPeriod with reset() and clearMinutes() applied.
	 */
	private void applyIntent(Intent intent) {
		
		final String planStartTimeStr = intent.getStringExtra("op_bill_end_date");
		if (planStartTimeStr == null) {
			planState.planDetails = new BillingPeriod(false, true, false);
			planState.planDetails.reset();
			planState.planDetails.clearMinutes();
		}
		else
		{
			try {
				planState.planDetails = new BillingPeriod(planStartTimeStr);
			} catch (ParseException e) {
				Log.e("PlanSettingsActivity", "The Date Exception in planStartTimeStr is: " + e.getMessage());
				planState.planDetails = new BillingPeriod(false, true, false);
				planState.planDetails.reset();
				planState.planDetails.clearMinutes();
			}
		}
		// The state becomes a monthly recurring plan (type 4) with no hours and a limit. The
		// default bucket of 5368709120 bytes is 5 × 1024³, or 5 GB.
		planState.intervalType = 4;
		recurringHours = -1;
		planState.intervalType = 4;
		planState.intervalHours = -1;
		planState.unlimited = false;
		planState.bucketSize = intent.getLongExtra("op_bucket_size", 5368709120L);
		if (fetchSucceeded)//fetched from the server successfully
			planState.totalUsage = intent.getLongExtra("op_total_usage", 0);
		else//Automated Renewal Failed, has to manually set the values
			planState.totalUsage = -1;//give beginning value == "Amount"
	}
	
	
	/**
	 * Writes planState into every widget. updatingFields is set for the whole method, so the
	 * setText calls below do not trigger applyInput through the text watcher.
	 */
	private void updateViews() {
		updatingFields = true;
		String unitText = null;
		int digitNumber = -1;
		
		planDetailsArea.setVisibility(View.VISIBLE);
		if (planState.intervalType != -1) {
			recurringTapArea.setBackgroundResource(R.drawable.bg_button_orange);//recurring drawable
			prepaidTapArea.setBackgroundColor(resources.getColor(R.color.transparent));
			
			recurringTapArea.setTextColor(resources.getColor(R.color.white));
			prepaidTapArea.setTextColor(resources.getColor(R.color.text_dull));
			unlimitedTapArea.setVisibility(View.VISIBLE);
			if (planState.unlimited) {
				unlimitedSwitcher.setPosition(SwitchPosition.RIGHT);
				limitTapArea.setVisibility(View.GONE);
				limitDivider.setVisibility(View.GONE);
			} else {
				unlimitedSwitcher.setPosition(SwitchPosition.LEFT);
				limitTapArea.setVisibility(View.VISIBLE);
				limitDivider.setVisibility(View.VISIBLE);
			}
			// For a recurring plan, the validity row opens the interval dialog on touch. For a
			// prepaid plan, the touch handlers are removed and the field is typed directly.
			validityEdit.setOnTouchListener(
					new IntervalTouchListener());
			validityTapArea.setOnTouchListener(
					new IntervalTouchListener());
			validityTitle.setText(R.string.data_renews_every);
			dataUsedTapArea.setVisibility(View.VISIBLE);			
		} else {//is prepaid plan
			recurringTapArea.setBackgroundColor(resources.getColor(R.color.transparent));
			prepaidTapArea.setBackgroundResource(R.drawable.bg_button_orange);//prepaid drawable
			
			recurringTapArea.setTextColor(resources.getColor(R.color.text_dull));
			prepaidTapArea.setTextColor(resources.getColor(R.color.white));
			unlimitedTapArea.setVisibility(View.GONE);
			limitTapArea.setVisibility(View.VISIBLE);
			limitDivider.setVisibility(View.VISIBLE);
			validityTapArea.setOnTouchListener(null);
			dataUsedTapArea.setVisibility(View.VISIBLE);

			validityTitle.setText(R.string.expires_in);
			validityEdit.setOnTouchListener(null);
			validityEdit.setFocusable(true);
		}
		
		//set Text for 'data renews on' editText
		final BillingPeriod truncated = new BillingPeriod(false, planState.planDetails.getTimeMillis());
		truncated.convertToLocal();

		startTimeEdit.setText(truncated.getDateText() + " " + truncated.getTimeText(resources));
		
		if (planState.intervalType != -1)
		{
			// Type 1 counts hours, 2 days (hours / 24), 3 weeks (hours / 168) and 4 a month. For
			// example, type 2 with 72 hours gives 3, which is shown as "3" plus the days title. A
			// count of 1 shows the singular title with no number.
			switch (planState.intervalType)
			{
				case 1:
					digitNumber = planState.intervalHours;
					if (digitNumber == 1)
						unitText = resources.getString(R.string.hour_title);
					else
						unitText = resources.getString(R.string.hours_title);
					break;
				case 2:
					digitNumber = planState.intervalHours/24;
					if (digitNumber == 1)
						unitText = resources.getString(R.string.day_title);
					else
						unitText = resources.getString(R.string.days_title);
					break;
				case 3:
					digitNumber = planState.intervalHours/(24*7);
					if (digitNumber == 1)
						unitText = resources.getString(R.string.week_title);
					else
						unitText = resources.getString(R.string.weeks_title);
					break;
				case 4:
					unitText = resources.getString(R.string.month_title);
					break;
			}
			if (digitNumber > 1)
			{
				unitText = digitNumber + " " + unitText;
			}
			validityEdit.setText(unitText);			
		}
		else//if no interval type, it's prepaid plan, and always show the days left for prepaid plan
		{
			// A prepaid plan shows only the day count. 720 hours gives "30", and the -1 "unknown"
			// value gives "0" by integer division.
			unitText = "" + planState.intervalHours/24;
			validityEdit.setText(unitText);
		}
		
		// Limit data
		if (planState.bucketSize <= 0) {	
			limitEdit.setText(resources.getString(R.string.amount));	
			limitSwitcher.setPosition(SwitchPosition.LEFT);
		} else {
			limitEdit.setText(DataFormatter.formatBytes(context, planState.bucketSize, false));
			if (planState.bucketSize < 1024 * 1024 * 1024)
				limitSwitcher.setPosition(SwitchPosition.LEFT);
			else
				limitSwitcher.setPosition(SwitchPosition.RIGHT);
		}
		
		//Data used data
		if (planState.totalUsage < 0) {
			dataUsedEdit.setText(resources.getString(R.string.amount));
			dataUsedSwitcher.setPosition(SwitchPosition.LEFT);
		} else {
			dataUsedEdit.setText(DataFormatter.formatBytes(context, planState.totalUsage, false));
			if (planState.totalUsage < 1024 * 1024 * 1024)
				dataUsedSwitcher.setPosition(SwitchPosition.LEFT);
			else
				dataUsedSwitcher.setPosition(SwitchPosition.RIGHT);
		}
		updatingFields = false;
		
	}
	
	/**
	 * Set while updateViews or applyInput writes to the fields, so FieldTextWatcher does not call
	 * applyInput again from inside them.
	 */
	private boolean updatingFields = false;
	/**
	 * Parses the fields back into planState and decides whether saving is allowed. Saving starts
	 * as allowed only when a start date exists. An invalid validity or limit blocks saving, but an
	 * invalid data-used value only sets the usage to -1.
	 */
	private void applyInput() {
		updatingFields = true;
		boolean saveOK = (planState.planDetails != null);
		boolean validityOK = true;
		boolean limitOK = true;
		boolean dataUsedOK = true;

		if (planState.intervalType != -1) {
			boolean unlimited = (unlimitedSwitcher.getPosition() == SwitchPosition.LEFT) ? false : true;
			if (unlimited)
				planState.unlimited = true;
			else
				planState.unlimited = false;
			
			// A recurring interval type of 0 cannot be saved.
			if (planState.intervalType == 0) {
				saveOK = false;
			}
		} else {
			// Prepaid validity is entered in days and stored as hours, so "30" becomes 720. An
			// empty, non-numeric or non-positive value sets the hours to -1. If the field is not
			// focused, its text is replaced by the days placeholder; if it is focused, the caret
			// is put back where it was.
			final int validitySelectionStart = validityEdit.getSelectionStart();
			final String validityText = validityEdit.getText().toString();
			validityOK = !TextUtils.isEmpty(validityText);
			if (validityOK) {
				try {
					final int val = Integer.parseInt(validityText);
					if (val > 0) {
						planState.intervalHours = 24 * val;
					} else {
						validityOK = false;
						saveOK = false;
					}
				} catch (NumberFormatException e) {
					validityOK = false;
					saveOK = false;
				}
			} else {
				validityOK = false;
				saveOK = false;
			}
			if (!validityOK && !validityEdit.hasFocus()) {
				planState.intervalHours = -1;
				validityEdit.setText(resources.getString(R.string.days_title));
			} else {
				if (!validityOK) {
					planState.intervalHours = -1;
				}
				validityEdit.setSelection(
						validitySelectionStart,
						validitySelectionStart);
			}
		}
		
		// The limit is read for a prepaid plan, or for a recurring plan that is not unlimited. For
		// example, "1.5" with GB selected gives 1.5 × 1073741824 = 1610612736 bytes. A zero, empty
		// or unparsable limit sets the bucket to -1.
		if (!planState.unlimited || planState.intervalType == -1) {
			final int limitSelectionStart = limitEdit.getSelectionStart();
			final String limitText = limitEdit.getText().toString();
			limitOK = !TextUtils.isEmpty(limitText);
			if (limitOK) {
				try {
					final double val = Double.parseDouble(limitText);
					if (val > 0) {
						final double byteValue = (limitSwitcher.getPosition() == SwitchPosition.LEFT) 
								? (1024 * 1024 * val) 
								: (1024 * 1024 * 1024 * val);
						planState.bucketSize = (long) byteValue;
					} else {
						limitOK = false;
						saveOK = false;
					}
				} catch (NumberFormatException e) {
					limitOK = false;
					saveOK = false;
				}
			} else {
				limitOK = false;
				saveOK = false;
			}
			if (!limitOK && !limitEdit.hasFocus()) {
				planState.bucketSize = -1;
				limitEdit.setText(resources.getString(R.string.amount));
			} else {
				if (!limitOK) {
					planState.bucketSize = -1;
				}
				limitEdit.setSelection(
						limitSelectionStart,
						limitSelectionStart);
			}
		}

		// Usage is read in every mode, and zero is allowed. For example, "250" with MB selected
		// gives 262144000 bytes.
		final int dataUsedSelectionStart = dataUsedEdit.getSelectionStart();
		final String dataUsedText = dataUsedEdit.getText().toString();
		dataUsedOK = !TextUtils.isEmpty(dataUsedText);
		if (dataUsedOK) {
			try {
				final double val = Double.parseDouble(dataUsedText);
				if (!(val < 0) || dataUsedText.equals("0")) {
					final double byteValue = (dataUsedSwitcher.getPosition() == SwitchPosition.LEFT) 
							? (1024 * 1024 * val) 
							: (1024 * 1024 * 1024 * val);
					planState.totalUsage = (long) byteValue;
				} else {
					dataUsedOK = false;
				}
			} catch (NumberFormatException e) {
				dataUsedOK = false;
			}
		} else {
			dataUsedOK = false;
		}
		if (!dataUsedOK && !dataUsedEdit.hasFocus()) {
			planState.totalUsage = -1;
			dataUsedEdit.setText(resources.getString(R.string.amount));
		} else {
			if (!dataUsedOK) {
				planState.totalUsage = -1;
			}
			dataUsedEdit.setSelection(
					dataUsedSelectionStart, 
					dataUsedSelectionStart);
		}

		// Saving is turned on by attaching a new SaveClickListener and turned off by removing it,
		// along with the button's look.
		if (saveOK) {
			saveButton.setBackgroundResource(R.drawable.btn_granularity_up);
			saveButton.setTextColor(resources.getColor(R.color.text_white));
			saveButton.setOnClickListener(new SaveClickListener());
		} else {
			saveButton.setBackgroundResource(R.drawable.btn_disabled);
			saveButton.setTextColor(resources.getColor(R.color.text_disabled));
			saveButton.setOnClickListener(null);
		}
		updatingFields = false;
	}

/**
 * Builds a Plan from planState and stores it for the area. A failed store only logs and leaves the
 * screen open.
 */
private final class SaveClickListener implements OnClickListener {

	@Override
	public void onClick(View v) {
		final long msDelta = System.currentTimeMillis() - startedAtMillis;
		if (0 < msDelta && msDelta < 200) return;
		// When the interval type and the data-used text match what was loaded, and the values did
		// not come from a successful fetch, usage is sent as -2 instead of a byte count.
		if (loadedIntervalType == planState.intervalType && 
				loadedUsageText != null && 
				loadedUsageText.equals(dataUsedEdit.getText().toString()) &&
				!fetchSucceeded) {
			planState.totalUsage = -2L;
		}
		planState.planDetails.clearMinutes();

		// An unlimited recurring plan is stored with a bucket of -1. A prepaid plan always keeps
		// its bucket.
		final long bucketSize = (planState.unlimited && (planState.intervalType != -1))
			? -1L : planState.bucketSize;
		
		Plan plan = new Plan(
				bucketSize,
				planState.planDetails, 
				planState.intervalType, 
				planState.intervalHours, 
				0, 
				planState.totalUsage);
		if (!PlanController.setRecurringMainPlan(
				contentResolver,
				area,
				plan)) {
			Log.e("PlanSettingsActivity", "Controller.setRecurringMainPlan returned false, plan is " + plan.toString());
			return;
		} else if ((incomingIntent != null) && (!hasPlanStatus) && (plan.isRecurring()) && plan.hasBucketLimit()) {
	    	int checkedTethering = incomingIntent.getIntExtra("op_tether_feature", -1);
	    	if (checkedTethering >= 0) {
		    	if (!PlanController.setTetheringValueForPlan(contentResolver, NetworkType.HOME, checkedTethering)) {
		    		Log.e("PlanSettingsActivity", "setTetheringValueForPlan returned false, plan is " + plan.toString());
		    	}
	    	}
		}
		// Drops the cached plan and usage for the area and flags the plan as changed before the
		// event is recorded and the screen closes.
		AppDataManager.resetPlanCache(area);
		AppDataManager.resetUsageCache(area);
		AppDataManager.planChanged = true;
		if (pendingResult != null) 
	    {
	    	insertEvent(PlanSettingsActivity.this, pendingResult);
	    }
		finish();
	}
	
};

/**
 * Drops focus from the edited field and asks for dialog 70 with the start time as a storage
 * string, or null, and the nowEnabled flag. The answer comes back through PlanDetailsObserver.
 */
private final class StartTimeTouchListener implements OnTouchListener {

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (focusedView != null) focusedView.clearFocus();
		Bundle bundle = new Bundle();
		bundle.putString("plan_start_time", planState.planDetails != null ? planState.planDetails.toStorageString() : null);
		bundle.putBoolean("now_enabled", nowEnabled);
		Analytics.showDialogWithArgs.post(70, bundle);
		return true;
	}
	
};

/**
 * Asks for dialog 71 with the current interval type and hours. The answers come back through
 * IntervalTypeObserver and IntervalHoursObserver.
 */
private final class IntervalTouchListener implements OnTouchListener {

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (focusedView != null) focusedView.clearFocus();
		Bundle bundle = new Bundle();
		bundle.putInt("interval_type", planState.intervalType);
		bundle.putInt("interval_hours", planState.intervalHours);
		Analytics.showDialogWithArgs.post(71, bundle);
		return true;
	}
	
};

/**
 * Shows or hides the limit row as the unlimited switch moves, then re-applies input. It does
 * nothing for a prepaid plan, where that row is hidden.
 */
private final class UnlimitedSwitchListener implements PositionListener {

	@Override
	public void onPositionChanged(SwitchPosition side) {
		if (planState.intervalType != -1) {
			if (side == SwitchPosition.LEFT) {
				limitTapArea.setVisibility(View.VISIBLE);
				limitDivider.setVisibility(View.VISIBLE);
			} else {
				limitTapArea.setVisibility(View.GONE);
				limitDivider.setVisibility(View.GONE);
			}
			applyInput();
		}
	}
	
}

/**
 * Stores the chosen interval type and remembers it as the recurring type unless it is -1. The
 * screen is not redrawn here; that happens when the hours arrive.
 */
private final class IntervalTypeObserver implements Observer {

	@Override
	public final void update(Observable observable, final Object data) {
		planState.intervalType = ((Integer) data).intValue();
		if (planState.intervalType != -1) {
			recurringType = planState.intervalType;
		}
		runOnUiThread(new Runnable() {
			public final void run() {
				if (isFinishing()) return;
				//do nothing, since updated in intervalHoursObserver
			}
		});
	}
}

/**
 * The hours are filed as recurring or prepaid according to the type already in planState, so the
 * type update must arrive before the hours update. It then redraws and re-validates on the UI
 * thread.
 */
private final class IntervalHoursObserver implements Observer {

	@Override
	public final void update(Observable observable, final Object data) {
		planState.intervalHours = ((Integer) data).intValue();
		if (planState.intervalType != -1) {
			recurringHours = planState.intervalHours;
		} else {
			prepaidHours = planState.intervalHours;
		}
		runOnUiThread(new Runnable() {
			public final void run() {
				if (isFinishing()) return;
				updateViews();
				applyInput();
			}
		});
	}
	
}

/**
 * Takes the start date chosen in the dialog. When clearUsage is set, usage becomes 0; otherwise
 * the current mode's remembered usage is restored.
 */
private final class PlanDetailsObserver implements Observer {

	@Override
	public final void update(Observable observable, final Object data) {
		PlanSettingsFragment.PlanUpdate update = (PlanSettingsFragment.PlanUpdate) data;
		planState.planDetails = update.pendingPlan;
		if (update.clearUsage) {
			planState.totalUsage = 0;
		} else {
			if (planState.intervalType == -1) {
				planState.totalUsage = prepaidTotalUsage;				
			} else {
				planState.totalUsage = recurringTotalUsage;
			}
		}
		runOnUiThread(new Runnable() {
			public final void run() {
				if (isFinishing()) return;
				updateViews();
				applyInput();
			}
		});
	}
	
};

/**
 * Pairs a billing period with a flag for resetting usage.
 */
public static final class PlanUpdate {
	
	BillingPeriod planDetails;
	boolean resetUsage;
	
}

/**
 * Fills planState from the stored plan, or from defaults or the intent when none is stored. It
 * then remembers per-mode values and posts the redraw to the UI thread, skipping it if the
 * activity is finishing.
 */
private final class PlanLoader extends Thread {
	
	@Override
	public final void run() {
		Plan info = null;
		try {
			// A NullPointerException from the lookup is treated the same as having no stored plan.
			info = PlanController.getPlan(contentResolver, area, false);
		} catch (NullPointerException e) {
			info = null;
		}
		if (info == null) {
			// With no stored plan and no failed fetch, the defaults are a monthly plan starting
			// today at hour 0 with no limit and no usage.
			if (!fetchFailed)
			{
				planState.planDetails = new BillingPeriod(false, true, false);
				planState.planDetails.setHourOfDay(0);
				planState.planDetails.clearMinutes();
				planState.intervalType = 4;
				planState.intervalHours = -1;
				planState.unlimited = false;
				planState.bucketSize = -1;
				planState.totalUsage = -1;
			}
			else// if fetchFailed, fetch data from Automated Renewal
			{
				if (incomingIntent != null)
					applyIntent(incomingIntent);
			}
		} else {
			planState.planDetails = info.getStartDate();
			planState.intervalType = info.getIntervalType();
			planState.intervalHours = info.getIntervalHours();
			planState.unlimited = info.isUnlimited();
			planState.bucketSize = info.getBucketSize();
			// Only the Plan Status success path takes usage from the intent. Otherwise the usage
			// meter is queried.
			if (fetchSucceeded && hasPlanStatus && (incomingIntent != null)) 
			{
				planState.totalUsage = incomingIntent.getLongExtra("op_total_usage", 0);
			} 
			else 
			{
				planState.totalUsage = queryUsage();
			}
			
			// Only prepaid plans are checked for expiry: their computed end is compared with a new
			// BillingPeriod(true, true, false).
			if (planState.intervalType == -1) {
				final BillingPeriod validationResult = PlanController.getPlanEnd(
						planState.planDetails,
						planState.intervalType, 
						planState.intervalHours);
				final BillingPeriod accept = new BillingPeriod(true, true, false);
				// A prepaid plan whose period already ended starts over today at midnight, with the
				// usage cleared.
				if (validationResult.isBefore(accept)) {
					planState.planDetails = new BillingPeriod(false, true, false);
					planState.planDetails.setHourOfDay(0);
					planState.planDetails.clearMinutes();
					planState.totalUsage = -1;				
				}
			}
			// The loaded type and formatted usage are recorded only when usage is known, so an
			// unknown usage never matches in SaveClickListener.
			if (planState.totalUsage >= 0) {
				loadedIntervalType = planState.intervalType;
				loadedUsageText = DataFormatter.formatBytes(context, planState.totalUsage, false);
			}
		}
		// Remembers the loaded values for the plan's mode. The "now" choice in the start-time
		// dialog is offered only for prepaid plans.
		if (planState.intervalType != -1) {			
			recurringTotalUsage = planState.totalUsage;
			recurringType = planState.intervalType;
			recurringHours = planState.intervalHours;
			
			nowEnabled = false;
		} else {
			prepaidTotalUsage = planState.totalUsage;
			prepaidHours = planState.intervalHours;
			
			nowEnabled = true;
		}
		runOnUiThread(new Runnable() {
			public final void run() {
				if (isFinishing()) return;
				updateViews();
				applyInput();
			}
		});
	}
	
	/**
	 * Returns the metered bytes for the area, or 0 when the meter is missing, invalid or the query
	 * throws a NullPointerException.
	 */
	private long queryUsage() {
		UsageMeter usage = null;
		try {
			usage = UsageMeter.query(contentResolver, area, false);
		} catch (NullPointerException e) {
			Log.e("PlanSettingsActivity", "run() for " + area + " :: NullPointerException: "+e.getMessage());
		}
		return (usage != null && usage.valid) ? usage.bytesUsed : 0;
	}
	
};

/**
 * A unit change re-parses the same number in the new unit, so "500" changes from MB to GB bytes.
 */
private final class UnitSwitchListener implements PositionListener {

	@Override
	public void onPositionChanged(SwitchPosition side) {
		applyInput();
	}
	
	
}

/**
 * Handles only the validity, limit and data-used fields. Gaining focus clears the placeholder or
 * moves the caret to the end. Losing focus puts the placeholder back into an empty field,
 * re-applies input, and hides the keyboard once no field has focus.
 */
private final class FieldFocusListener implements OnFocusChangeListener {

	@Override
	public void onFocusChange(View view, boolean focus) {
		
		int nullStringID = R.string.amount;
		EditText editText = (EditText) view;
		
		switch (editText.getId()) {
			case R.id.plan_validity:
				nullStringID = R.string.days_title;
				break;
			case R.id.plan_data_used:
			case R.id.plan_limit:
				nullStringID = R.string.amount;
				break;
			default:
				return;
		}
		
		if (focus) {
			focusedView = view;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			final String nullString = resources.getString(nullStringID);

			if (editText.getText().toString().equals(nullString)) {
				editText.setText(null);
			} else {
				final int len = editText.getText().toString().length();
				editText.setSelection(len, len);
			}
		} else {
			if (TextUtils.isEmpty(editText.getText())) {
				editText.setText(resources.getString(nullStringID));
			}
			applyInput();
			if (!startTimeEdit.hasFocus()
				&& !validityEdit.hasFocus() 
				&& !limitEdit.hasFocus() 
				&& !dataUsedEdit.hasFocus()) 
			{
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		}
	}
	
}

/**
 * Digits only, with no sign and no point. Rejects any edit whose resulting text is over 120 or
 * does not parse as an int. For example, "12" with "5" appended gives 125 and is dropped, while
 * "120" is kept.
 */
public final class ValidityKeyListener extends DigitsKeyListener {
	
	private final int maxValue = 120;
	
	ValidityKeyListener() {
	}
	
	@Override
	public final CharSequence filter(
			final CharSequence source, 
			final int start, 
			final int end, 
			final Spanned dest,
			final int dstart, 
			final int dend) {
		final CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
		final CharSequence result = (filtered != null) ? filtered : source;
		// A filtered result replaces the whole source range
		final int from = (filtered != null) ? 0 : start;
		final int to = (filtered != null) ? filtered.length() : end;
		final int count = to - from;
		// Deletions insert nothing, so they pass without checks.
		if (count != 0) {
			final String input = result.toString().substring(from, to);
			String paste = null;
			final int current = dest.length();
			final String orig = dest.toString();
			// Rebuilds the text the edit would produce: an append at the end, a prepend when the
			// edit starts at 0, or a splice that replaces dstart to dend.
			if (dstart == current) {
				paste = orig + input;
			} else if (dend == 0) {
				paste = input + orig;
			} else {
				paste = orig.substring(0, dstart) + input + orig.substring(dend);
			}
			int val;
			try {
				val = Integer.parseInt(paste);
			} catch (NumberFormatException e) {
				return "";
			}
			if (val > maxValue) {
				return "";
			}
		}
		return result;
	}
	
};

/**
 * Accepts unsigned decimals and rejects edits that would leave more than two digits after the
 * point.
 */
public final class DecimalKeyListener extends DigitsKeyListener {
	
	private final int maxDecimals = 2;
    
    DecimalKeyListener() {
        super(false, true);
    }
    
    @Override
	public final CharSequence filter(
			final CharSequence source, 
			final int start, 
			final int end, 
			final Spanned dest,
			final int dstart, 
			final int dend) {
		final CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
		final CharSequence result = (filtered != null) ? filtered : source;
		// A filtered result replaces the whole source range
		final int from = (filtered != null) ? 0 : start;
		final int to = (filtered != null) ? filtered.length() : end;
		int count = to - from;
		if (count != 0) {
            final int orig = dest.length();

            // Find the position of the decimal .
            for (int i = 0; i < dstart; i++) {
                if (dest.charAt(i) == '.') {
                	// A '.' before the insertion point means the new text lands in the fraction,
                	// so digits after the dot would be orig - (dend - dstart) - i - 1 + count (a replaced
                	// selection does not count). Example: "3.1" plus
                	// "5" at the end gives 3 - 1 - 1 + 1 = 2 and is accepted as "3.15"; one more
                	// digit makes 3 and is rejected.
                	return ((orig - (dend - dstart)) - i - 1 + count > maxDecimals) ?
                            "" : new SpannableStringBuilder(result, from, to);
                }
            }
            // When the inserted text itself contains a point, the digits after it plus the
            // existing text after dend must not exceed two. For example, ".345" appended to "12"
            // gives 3 + 0 = 3 and is rejected.
            for (int i = from; i < to; ++i) {
                if (result.charAt(i) == '.') {
                	if (to - i - 1 + (orig - dend) > maxDecimals) {
                		return "";
                	}
                	break;
                }
            }
            return new SpannableStringBuilder(result, from, to);
        }
        
        return result;
	}
    
};

/**
 * Enter in a focused field, or Back from any field, re-applies input. Back, or Enter in the
 * data-used field, also hides the keyboard, clears all focus and consumes the key; Enter elsewhere
 * is not consumed.
 */
private final class EnterKeyListener implements OnKeyListener {

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (((startTimeEdit.hasFocus()
				|| validityEdit.hasFocus() 
				|| limitEdit.hasFocus() 
				|| dataUsedEdit.hasFocus()) && keyCode == KeyEvent.KEYCODE_ENTER)
				|| keyCode == KeyEvent.KEYCODE_BACK) {
			applyInput();	
			if (keyCode == KeyEvent.KEYCODE_BACK || dataUsedEdit.hasFocus()) {
				inputMethodManager.hideSoftInputFromWindow(startTimeEdit.getWindowToken(), 0);
				inputMethodManager.hideSoftInputFromWindow(validityEdit.getWindowToken(), 0);
				inputMethodManager.hideSoftInputFromWindow(limitEdit.getWindowToken(), 0);
				inputMethodManager.hideSoftInputFromWindow(dataUsedEdit.getWindowToken(), 0);
				startTimeEdit.clearFocus();
				validityEdit.clearFocus();
				limitEdit.clearFocus();
				dataUsedEdit.clearFocus();
				return true;
			}
		}
		return false;
	}		
};

/**
 * Instance initializers run before onCreate, so this watcher already exists when onCreate attaches
 * it to the fields.
 */
private FieldTextWatcher textWatcher = new FieldTextWatcher();

private final class FieldTextWatcher implements TextWatcher {

	@Override
	public final void afterTextChanged(final Editable s) {
		// Calls applyInput only for the user's typing, not for text written by updateViews or
		// applyInput.
		if (!updatingFields) {
			applyInput();
		}
	}

	@Override
	public final void beforeTextChanged(
			final CharSequence s, 
			final int start,
			final int count, 
			final int after) {
	}

	@Override
	public final void onTextChanged(
			final CharSequence s, 
			final int start,
			final int before, 
			final int count) {
	}
	
}

  /**
   * Inserts one row into the events provider with owner 2, interface 1, an empty value_2 and the
   * given category, tag and value1. Any exception is logged and not rethrown.
   */
  static void insertEvent(Context context, EventInfo info)
  {
    ContentResolver contentResolver = null;
    Uri insertUri = Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/events");
    ContentValues contentValues = new ContentValues();
    contentValues.put("category_id", info.categoryId);
    contentValues.put("owner_id", 2);
    contentValues.put("tag_id", info.tagId);
    contentValues.put("interface_id", 1);
    contentValues.put("value_1", info.value1);
    contentValues.put("value_2", "");
    try
    {
      contentResolver = context.getContentResolver();
      contentResolver.insert(insertUri, contentValues);
    }
    catch (Exception e)
    {
      android.util.Log.e("PlanSettingsActivity", "updateOperatorNotificationEventInfo, insert failed: " + e.toString());
    }
  }

/**
 * intervalType is -1 for prepaid or 1 to 4 for hours, days, weeks or months. intervalHours is -1
 * when unknown, bucketSize is -1 when no limit is set, and totalUsage is -1 when unknown or -2
 * when sent unchanged on save.
 */
private static final class PlanState {
	
	BillingPeriod planDetails;
	int intervalType;
	int intervalHours;
	boolean unlimited;
	long bucketSize;
	long totalUsage;
	
}

};
