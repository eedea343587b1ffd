/*
 * Edits one data plan: its billing start date, its recurring or one-time interval, its data limit
 * or unlimited flag, and the data already used, for the network type a subclass returns from
 * getPlanType. onCreateView wires the views and then fills the shared PlanState from a
 * fetch-result intent, a restored Bundle or the stored plan. refreshViews copies PlanState into
 * the views, and savePlanFromViews parses the fields back into it and turns the save button on or
 * off. Between onResume and onPause, observers on Analytics observables take the start time,
 * interval type and hours chosen in dialogs. Saving writes a Plan through PlanController, resets
 * the AppDataManager caches and finishes the activity.
 */
package com.velnovel.android.mdm.gui.fragment;

import android.app.Activity;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.data.AppDataManager;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.gui.input.DecimalKeyListener;
import com.velnovel.android.mdm.gui.input.DigitKeyListener;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.general.CustomFonts;
import com.velnovel.android.mdm.gui.view.MenuButtonManager;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.usage.UsageMeter;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

import java.text.ParseException;
import java.util.Observable;
import java.util.Observer;

/**
 * Abstract: a subclass only has to say which network type it edits. onCreate reads getActivity(),
 * so the fragment must already be attached when onCreate runs.
 */
public abstract class PlanSettingsFragment extends SherlockFragment
{
	//--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------
	protected static final String									IS_UNLIMITED										= "config_unlimited";
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreateView when the fragment
	 * is recreated.
	 */
	private static final String										PLAN_START_TIME										= "config_plan_satrt_time";
	private static final String										INTERVAL_TYPE										= "config_interval_type";
	private static final String										INTERVAL_HOURS										= "config_interval_hours";
    private static final String                                     DATA_USED                                           = "config_data_used";
    private static final String                                     BUCKET_SIZE                                         = "config_bucket_size";

	/**
	 * Interval type codes kept in planState.intervalType. Elsewhere the code also uses -1 for a
	 * one-time plan, and 0 as the "recurring" choice in IntervalButtonListener; savePlanFromViews
	 * treats a stored 0 as an incomplete plan.
	 */
	private static final int                                        HOURLY                                              = 1;
	private static final int                                        DAILY                                               = 2;
	private static final int                                        WEEKLY                                              = 3;
	private static final int                                        MONTHLY                                             = 4;
	
	/**
	 * Binary units: 1 MB = 2^20 bytes and 1 GB = 2^30 bytes. They convert typed amounts into
	 * bytes, and the GB value is also the threshold for showing a stored amount with the GB switch
	 * position.
	 */
	private static final long                                       MEGABYTE_BYTES_RATIO                                = 1048576L;
	private static final long                                       GIGABYTE_BYTES_RATIO                                = 1073741824L;
	
	private static final String                                     LOG_TAG                                              = "PlanSettingsFragment";

	/**
	 * The value of BillingPeriod.compareDate that the start-time observer treats as "same date".
	 */
	private static final int 										EQUAL                                           = 0;
	
    //--------------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------------
	private ScrollView												scrollView 										= null;
	private Activity                                              	activity                                        = null;
	private ContentResolver                                         contentResolver                                 = null;
	InputMethodManager                                              inputMethodManager                              = null;
	/**
	 * Static, so every instance shares it; each onCreate overwrites it with the Resources of the
	 * newest activity.
	 */
	private static Resources                                              		resources                                       = null;
	
	Context				                                         	context                                         = null;
	private LinearLayout                                            bodyLayout                                      = null;
	private RelativeLayout											startTimeRow									= null;
	private TextView												modeLabel                                       = null;
	private EditText												planSummaryField                                = null;

	EditText                                                        bucketSizeField                                 = null;
	private LinearLayout                                            bucketRow                                       = null;
	private View                                                    bucketDivider                                   = null;
	private SwitcherView                                            bucketUnitSwitcher                              = null;
	EditText		                                                dataUsedField                                   = null;
	private LinearLayout                                            usageRow                                        = null;
	private SwitcherView                                            usageUnitSwitcher                               = null;
	private TextView                                                fetchStatusText                                 = null;
	private Button                                                  cancelButton                                    = null;
	private Button                                                  saveButton                                      = null;
	
	/**
	 * Created in onCreateView. It drives the mode highlight, the visibility of the recurring
	 * details and the unlimited switch that savePlanFromViews reads.
	 */
	private PlanSettingsFragmentHelper                              settingsHelper                                  = null;
	/**
	 * The one working copy of the plan. Views, observers, the instance-state bundle and the save
	 * listener all read and write these fields.
	 */
	private PlanState                                               planState                                       = null;
	private EditText                                                intervalField                                   = null;
	private RelativeLayout                                          intervalRow                                  	= null;
    private View                                                    focusSink                                       = null;
    
	/**
	 * The three observers are added to their Analytics observables in onResume and removed in
	 * onPause, so dialog results arrive only while the fragment is resumed.
	 */
	private final PlanStartTimeObserver								startTimeObserver 								= new PlanStartTimeObserver();
	private final IntervalTypeObserver								intervalTypeObserver 							= new IntervalTypeObserver();
	private final IntervalHoursObserver								intervalHoursObserver							= new IntervalHoursObserver();
	/**
	 * Set in onStart. The cancel, save and interval-button handlers ignore any click that lands
	 * 1–199 ms after it; for example, a start at t=1000 and a click at t=1150 give 150 and the
	 * click is dropped. With the initial -1 the difference is huge, so clicks pass.
	 */
	long                                                            lastStartTime                                   = -1;

	/**
	 * Replaced by getPlanType() at the start of onCreateView.
	 */
	private NetworkType                                             planType                                        = NetworkType.HOME;
	/**
	 * Sent to the start-time dialog as "now_enabled". It is false for recurring plans and true for
	 * one-time plans and after a non-recurring interval button.
	 */
	private boolean                                                 nowEnabled                                      = false;

    /**
     * Snapshot of the interval type and the data-used text and unit, taken in loadPlan.
     * SavePlanClickListener compares it with the current fields to see whether the user left the
     * usage unchanged.
     */
    private int	                                                    originalIntervalType                            = 0;
    private String                                                  originalUsageText                               = null;
    private SwitcherView.SwitchPosition                             originalUsageUnit                               = null;

    /**
     * Per-mode caches, so switching between recurring and one-time restores what each mode last
     * held. One-time hours default to 30 × 24 = 720, which shows as "30" days.
     */
    private long                                                    recurringDataUsed                               = -1;
    private long                                                    onetimeDataUsed                                 = -1;
    private int                                                     recurringIntervalType                           = MONTHLY;
    private int                                                     recurringIntervalHours                          = -1;
    private int                                                     onetimeIntervalHours                            = 30 * 24;
    /**
     * The last field that gained focus. Touch listeners clear its focus before opening a dialog,
     * which makes FocusHintListener save its text first.
     */
    private View                                                    focusedView                                     = null;

    /**
     * Public flag, reset to false on every onResume. While it is true, cancelling does not post
     * Analytics.planUpdated.
     */
    public boolean                                                  refreshSuppressed                               = false;

	/**
	 * Set only when a fetch-result intent reports failure. loadPlan then falls back to
	 * applyFetchResult defaults instead of blank values when no plan is stored.
	 */
	private boolean                                                 fetchFailed                                     = false;

	/**
	 * Fetch fields from the launching intent. planStatusFetch means only usage was fetched, not
	 * the whole plan; fetchIntent stays null when there was no fetch.
	 */
	private boolean                                                 planStatusFetch                                 = false;
	private boolean                                                 fetchSucceeded                                  = false;
	private Intent                                                  fetchIntent                                     = null;
	
	/**
	 * Created only on the fetch path. Its values are written as one row to the events provider
	 * after a successful save.
	 */
	EventInfo                                                       fetchEvent                                      = null;

    /**
     * True while refreshViews or savePlanFromViews write into fields. RecalculateWatcher checks it
     * so that this code-driven setText does not call savePlanFromViews again from inside itself.
     */
    private boolean                                                 updatingViews                                   = false;
	
	/**
	 * One watcher shared by the interval, bucket-size and data-used fields.
	 */
	private RecalculateWatcher										textWatcher 									= new RecalculateWatcher();	
	
    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------
    /**
     * Constructor
     */
    public PlanSettingsFragment() 
    {
    	
    }
    
    //--------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Caches the activity, its resolver, resources and context for later lifecycle and
    	// listener calls. planState is created here so that onCreateView can fill it.
    	this.activity = getActivity();
    	
        this.contentResolver = activity.getContentResolver();
        resources = activity.getResources();
        context = activity;
        planState = new PlanState();
        
        getActivity();
        // Runs before onCreateView, which applies the custom fonts.
        CustomFonts.init();
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
    {
    	super.onCreateView(inflater, container, savedInstanceState);
    	final Intent intent = activity.getIntent();
    	
    	// The plan type must be known before loading, because it picks the stored plan, the header
    	// text and whether fetch extras are honoured.
    	this.planType = getPlanType();
    	this.scrollView = (ScrollView) inflater.inflate(AppResources.LayoutIds.plan_settings, container, false);
    	// Returning true keeps touches from passing on; the scroll view still handles them itself.
    	this.scrollView.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public final boolean onTouch(final View view, final MotionEvent event) {
    			view.onTouchEvent(event);
    			return true;
    		}
    	});
    	
    	DataFormatter.format(this.scrollView.findViewById(AppResources.ViewIds.plan_settings_content));
    	
        // Used by hideKeyboard and by the row click handlers that open the soft keyboard.
        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.focusSink = this.scrollView.findViewById(AppResources.ViewIds.focus_sink);
        this.saveButton = (Button) this.scrollView.findViewById(AppResources.ViewIds.save_button);
        this.cancelButton = (Button) this.scrollView.findViewById(AppResources.ViewIds.cancel_button);
        this.bodyLayout = (LinearLayout) this.scrollView.findViewById(AppResources.ViewIds.plan_body);
        this.intervalRow = (RelativeLayout) this.scrollView.findViewById(AppResources.ViewIds.interval_row);
        this.startTimeRow = (RelativeLayout) this.scrollView.findViewById(AppResources.ViewIds.start_time_row);
        this.bucketUnitSwitcher = (SwitcherView) this.scrollView.findViewById(AppResources.ViewIds.bucket_unit_switcher);
        this.usageUnitSwitcher = (SwitcherView) this.scrollView.findViewById(AppResources.ViewIds.usage_unit_switcher);
        this.modeLabel = (TextView) this.scrollView.findViewById(AppResources.ViewIds.mode_label);
        
        this.planSummaryField = (EditText) this.scrollView.findViewById(AppResources.ViewIds.plan_summary_field);
        this.bucketSizeField = (EditText) this.scrollView.findViewById(AppResources.ViewIds.bucket_size_field);
        this.intervalField = (EditText) this.scrollView.findViewById(AppResources.ViewIds.interval_field);
        this.dataUsedField = (EditText) this.scrollView.findViewById(AppResources.ViewIds.data_used_field);
        
        this.bucketRow = (LinearLayout) this.scrollView.findViewById(AppResources.ViewIds.bucket_row);
        this.usageRow = (LinearLayout) this.scrollView.findViewById(AppResources.ViewIds.usage_row);
        this.bucketDivider = this.scrollView.findViewById(AppResources.ViewIds.bucket_divider);
        this.fetchStatusText = (TextView) this.scrollView.findViewById(AppResources.ViewIds.fetch_status_text);
        
        // Starting listener only. savePlanFromViews attaches a new one when the plan is complete
        // and removes it when it is not.
        this.saveButton.setOnClickListener(new SavePlanClickListener());
        
        this.cancelButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(final View view) 
            {
                // Same debounce as the save listener: a click within 200 ms of onStart is ignored.
                final long clickDuration = System.currentTimeMillis() - PlanSettingsFragment.this.lastStartTime;

                if (clickDuration > 0 && clickDuration < 200) return;

                hideKeyboard();

                // When refreshSuppressed is true the activity closes without posting planUpdated.
                if(!PlanSettingsFragment.this.refreshSuppressed)
                    Analytics.planUpdated.post();

                PlanSettingsFragment.this.activity.finish();
            }
        });
    
        // Both unit switchers start on MB. Any change reruns savePlanFromViews, so the same text
        // gets a new byte value: "2" on LEFT is 2,097,152 bytes, and on RIGHT 2,147,483,648.
        this.bucketUnitSwitcher.setLabels(resources.getString(AppResources.StringIds.unit_mb), resources.getString(AppResources.StringIds.unit_gb));
        this.bucketUnitSwitcher.setImages(AppResources.DrawableIds.switcher_left_on, AppResources.DrawableIds.switcher_left_off, AppResources.DrawableIds.switcher_right_on, AppResources.DrawableIds.switcher_right_off);
        this.bucketUnitSwitcher.setPosition(SwitcherView.SwitchPosition.LEFT);
        this.bucketUnitSwitcher.setPositionListener(new SwitcherChangeListener());
        
        this.usageUnitSwitcher.setLabels(resources.getString(AppResources.StringIds.unit_mb), resources.getString(AppResources.StringIds.unit_gb));
        this.usageUnitSwitcher.setImages(AppResources.DrawableIds.switcher_left_on, AppResources.DrawableIds.switcher_left_off, AppResources.DrawableIds.switcher_right_on, AppResources.DrawableIds.switcher_right_off);
        this.usageUnitSwitcher.setPosition(SwitcherView.SwitchPosition.LEFT);
        this.usageUnitSwitcher.setPositionListener(new SwitcherChangeListener());
        
        // Touching the start-time row or the summary opens the start-time dialog. The summary is
        // not focusable, so it never opens the keyboard.
        this.startTimeRow.setOnTouchListener(new NowTouchListener());
        this.planSummaryField.setFocusable(false);
        this.planSummaryField.setOnTouchListener(new NowTouchListener());
        // The interval field takes digits only and is typed into directly only in one-time mode.
        // Each edit reaches savePlanFromViews through the shared watcher.
        this.intervalField.setOnKeyListener(new EditKeyListener());
        this.intervalField.setKeyListener(new DigitKeyListener());
        this.intervalField.setOnFocusChangeListener(new FocusHintListener());
        this.intervalField.addTextChangedListener(this.textWatcher);
        
        // Tapping anywhere on the row focuses the bucket field and asks for the soft keyboard; the
        // usage row below does the same for data used.
        this.bucketRow.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(final View view) {
                PlanSettingsFragment.this.bucketSizeField.requestFocus();
                PlanSettingsFragment.this.inputMethodManager.showSoftInput(PlanSettingsFragment.this.bucketSizeField, 0);
            }
        });
        
        this.bucketSizeField.setOnKeyListener(new EditKeyListener());
        // Decimal input, because sizes may be fractional, such as 1.5 GB.
        this.bucketSizeField.setKeyListener(new DecimalKeyListener());
        this.bucketSizeField.setOnFocusChangeListener(new FocusHintListener());
        this.bucketSizeField.addTextChangedListener(this.textWatcher);
        
        this.usageRow.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(final View view) {
                PlanSettingsFragment.this.dataUsedField.requestFocus();
                PlanSettingsFragment.this.inputMethodManager.showSoftInput(PlanSettingsFragment.this.dataUsedField, 0);
            }
        });
        
        dataUsedField.setOnKeyListener(new EditKeyListener());
        dataUsedField.setKeyListener(new DecimalKeyListener());
        dataUsedField.setOnFocusChangeListener(new FocusHintListener());
        dataUsedField.addTextChangedListener(textWatcher);
        
        final TextView headerText = (TextView) this.scrollView.findViewById(AppResources.ViewIds.header_text);
        
        // HOME gets its own title; every other network type shares one title.
        if(this.planType == NetworkType.HOME) 
        	headerText.setText(resources.getString(AppResources.StringIds.plan_title_home));
        else 
        	headerText.setText(resources.getString(AppResources.StringIds.plan_title_other));
        
        CustomFonts.applyFont(headerText);
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.cancel_button));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.save_button));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.title_text));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.mode_label));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.interval_field));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.start_time_label));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.plan_summary_field));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.interval_label));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.bucket_size_label));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.data_used_label));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.bucket_size_field));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.bucket_unit_label));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.usage_unit_label));
        CustomFonts.applyFont((TextView) scrollView.findViewById(AppResources.ViewIds.data_used_field));
        
        // Must be created before any loadPlan or refreshViews call, since both use settingsHelper.
        this.settingsHelper = PlanSettingsFragmentHelper.create(resources, this, scrollView);
        
        // The fetch path applies only to HOME plans whose intent carries the plan-status extra.
        // op_fetch_result defaults to true, so a missing result counts as success.
        if (NetworkType.HOME == this.planType && intent.hasExtra("op_fetch_type_plan_status"))
        {
        	this.fetchIntent = intent;
        	this.planStatusFetch = intent.getBooleanExtra("op_fetch_type_plan_status", false);
        	this.fetchSucceeded = intent.getBooleanExtra("op_fetch_result", true);
            this.fetchStatusText.setVisibility(View.VISIBLE);

            if (this.fetchSucceeded) 
            {
            	// A successful fetch shows its status text in this fixed colour.
            	this.fetchStatusText.setTextColor(Color.parseColor("#f7872b"));
            	
            	// Full-plan fetch: state comes from the intent alone, the fetched usage becomes
            	// the cached recurring usage, and the views are refreshed and validated without
            	// touching storage.
            	if (!this.planStatusFetch) 
            	{
	                this.fetchStatusText.setText(Html.fromHtml("Success!<br /> Please review retrieved values"));
	                         	
	            	applyFetchResult(intent);
	            	this.recurringDataUsed = this.planState.dataUsed;
	        		refreshViews();
	            	savePlanFromViews();
            	} 
            	else
            	{
            		// Usage-only fetch: the stored plan is loaded and loadPlan takes its data used
            		// from op_total_usage.
            		this.fetchStatusText.setText(Html.fromHtml("Success!<br /> Please review retrieved value for Data Used"));
            		
            		loadPlan(false);
            	}
            }
            else
            {
            	// Failure: fetchFailed makes loadPlan use applyFetchResult defaults when no plan
            	// is stored. The message is shown only for a full-plan fetch; a failed usage-only
            	// fetch shows no text.
            	this.fetchFailed = true;

            	if (!this.planStatusFetch)
            	{
	                this.fetchStatusText.setText(Html.fromHtml("Unable to fetch your plan details at this time. Would you like to adjust them manually?"));
            	}
            	loadPlan(false);
            }
            
            // The event starts as tagId 102 and categoryId 0. A full-plan fetch changes tagId to
            // 101, and a failed fetch changes categoryId to 100.
            this.fetchEvent = new EventInfo();
            
            if (!this.planStatusFetch)
            {
            	this.fetchEvent.tagId = 101;
            }
            
            if (!this.fetchSucceeded)
            {
            	this.fetchEvent.categoryId = 100;
            }
        }
        else
        {
        	boolean restored = false;
            
            // Recreated fragment: the saved fields replace the stored plan, and loadPlan(true)
            // below only updates caches and views.
            if (savedInstanceState != null) 
            {
                restored = true;
                try 
                {
                    // A missing or unparseable start string falls back to today with the hour set
                    // to 0. A missing bucket size reads as -1, meaning unset.
                    this.planState.startDate = new BillingPeriod(true, savedInstanceState.getString(PLAN_START_TIME), true);
                    this.planState.startDate.convertToLocal();
                } 
                catch (ParseException e) 
                {
                    this.planState.startDate = new BillingPeriod(false, true, false);
                    this.planState.startDate.setHourOfDay(0);
                }
                catch (NullPointerException e) 
                {
                    this.planState.startDate = new BillingPeriod(false, true, false);
                    this.planState.startDate.setHourOfDay(0);
                }
                
                this.planState.intervalType = savedInstanceState.getInt(INTERVAL_TYPE);
                this.planState.intervalHours = savedInstanceState.getInt(INTERVAL_HOURS);
                this.planState.unlimited = savedInstanceState.getBoolean(IS_UNLIMITED);
                this.planState.dataUsed = savedInstanceState.getLong(DATA_USED);
                this.planState.bucketSize = savedInstanceState.getLong(BUCKET_SIZE, -1);
            }
        	
	        this.loadPlan(restored);
        }
        
        return scrollView;
    }
    
    @Override
    public void onStart() 
    {
    	// Recorded for the 200 ms click debounce.
    	this.lastStartTime = System.currentTimeMillis();
    	
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here puts the latest typed values into planState before onSaveInstanceState may
        // read them. The observers are removed so that dialog results arriving while paused are
        // ignored.
        this.savePlanFromViews();
        Analytics.planStartTimeObservable.deleteObserver(startTimeObserver);
		Analytics.intervalTypeObservable.deleteObserver(intervalTypeObserver);
		Analytics.intervalHoursObservable.deleteObserver(intervalHoursObserver);
    }
    
    @Override
    public void onSaveInstanceState(Bundle state) 
    {
    	super.onSaveInstanceState(state);
    	// A null start date is stored as a null string.
    	state.putString(PLAN_START_TIME, this.planState.startDate != null ? this.planState.startDate.toTimeString() : null);
    	state.putInt(INTERVAL_TYPE, this.planState.intervalType);
    	state.putInt(INTERVAL_HOURS, this.planState.intervalHours);
    	state.putBoolean(IS_UNLIMITED, this.planState.unlimited);
    	state.putLong(DATA_USED, this.planState.dataUsed);
    	state.putLong(BUCKET_SIZE, this.planState.bucketSize);
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        // The observers are registered on every resume and paired with the removal in onPause.
        this.refreshSuppressed = false;
        Analytics.planStartTimeObservable.addObserver(startTimeObserver);
        Analytics.intervalTypeObservable.addObserver(intervalTypeObserver);
        Analytics.intervalHoursObservable.addObserver(intervalHoursObserver);
	}
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    //--------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------
    private void loadPlan(boolean restored)
    {
    	// When restored is true, planState already holds the bundle values and storage is skipped.
    	if(!restored) 
    	{
        	Plan plan = null;
        	
        	try
        	{
        		// A NullPointerException from the controller is treated the same as having no
        		// stored plan.
        		plan = PlanController.getPlan(this.contentResolver, this.planType, false);
        	}
        	catch (final NullPointerException e) 
        	{
        	}
        	
            if(plan == null) 
            {
            	// No stored plan and no failed fetch: defaults are today at 00:00, monthly,
            	// limited, with bucket size and usage at -1 so the fields show the hint.
            	if (!this.fetchFailed)
            	{
	                this.planState.startDate = new BillingPeriod(false, true, false);
	                this.planState.startDate.setHourOfDay(0);
	                this.planState.startDate.clearMinutes();
	                this.planState.intervalType = MONTHLY;
	                this.planState.intervalHours = -1;
	                this.planState.unlimited = false;
	                this.planState.bucketSize = -1;
	                this.planState.dataUsed = -1;
            	}
            	else if (this.fetchIntent != null)
            	{
            		this.applyFetchResult(this.fetchIntent);
            	}
            }
            else 
            {
                this.planState.startDate = plan.getStartDate();
                this.planState.intervalType = plan.getIntervalType();
                this.planState.intervalHours = plan.getIntervalHours();
                this.planState.unlimited = plan.isUnlimited();
                this.planState.bucketSize = plan.getBucketSize();
                
                // A usage-only fetch takes data used from the intent; otherwise it comes from the
                // usage meter.
                if (this.fetchSucceeded && this.planStatusFetch && this.fetchIntent != null)
                {
                	this.planState.dataUsed = this.fetchIntent.getLongExtra("op_total_usage", 0);
                }
                else
                {
                    this.planState.dataUsed = this.queryDataUsed();
                }
                
                // A one-time plan that has already ended starts over from today
    			if (this.planState.intervalType == -1 && PlanController.getPlanEnd(this.planState.startDate, this.planState.intervalType, this.planState.intervalHours).isBefore(new BillingPeriod(true, true, false))) {
    				// The plan end is compared with a BillingPeriod built for the current time. If
    				// the plan has ended, the restart begins today at midnight with usage unset.
    				this.planState.startDate = new BillingPeriod(false, true, false);
	                this.planState.startDate.setHourOfDay(0);
	                this.planState.startDate.clearMinutes();
	                this.planState.dataUsed = -1;
    			}
            }
        }

        // The snapshot is taken only when usage is known. For example, 500 MB gives LEFT and 2 GB
        // gives RIGHT; SavePlanClickListener compares these later.
        if(this.planState.dataUsed >= 0) 
        {
            this.originalIntervalType = this.planState.intervalType;
            this.originalUsageText = DataFormatter.formatBytes(context, this.planState.dataUsed, false);
            if(this.planState.dataUsed < GIGABYTE_BYTES_RATIO) 
            	this.originalUsageUnit = SwitcherView.SwitchPosition.LEFT;
            else 
            	this.originalUsageUnit = SwitcherView.SwitchPosition.RIGHT;
        }
        
        // Fills the cache for the current mode so that a later mode switch can come back to these
        // values.
        if(this.planState.intervalType != -1) 
        {
            this.recurringDataUsed = this.planState.dataUsed;
            this.recurringIntervalType = this.planState.intervalType;
            this.recurringIntervalHours = this.planState.intervalHours;
            this.nowEnabled = false;
        } 
        else 
        {
            this.onetimeDataUsed = this.planState.dataUsed;
            this.onetimeIntervalHours = this.planState.intervalHours;
            this.nowEnabled = true;
        }
        
        // Refreshing and then saving makes the fields, planState and the save button's enabled
        // state agree.
        this.refreshViews();
        this.savePlanFromViews();
    }
    
    private long queryDataUsed() 
    {
    	UsageMeter meter = null;
    	
    	try
    	{
    		// Returns 0 when the query throws a NullPointerException, returns null, or returns a
    		// meter marked invalid, so callers never get a negative usage from here.
    		meter = UsageMeter.query(this.contentResolver, this.planType, false);
    	}
    	catch (final NullPointerException e) 
    	{
    		Log.e(LOG_TAG, "run() for " + planType + " :: NullPointerException: " + e.getMessage());
    	}

        return meter != null && meter.valid ? meter.bytesUsed : 0;
    }
    
    /**
     * Payload posted to planStartTimeObservable: the chosen start period and whether usage should
     * be cleared.
     */
    public static final class PlanUpdate {
        public BillingPeriod pendingPlan;
        public boolean clearUsage;
    }    
    
    private final class PlanStartTimeObserver implements Observer {
        @Override
        public final void update(Observable observable, Object data) 
        {
        	// Observable notifies on the caller's thread, so planState is written here and all
        	// view work is posted to the UI thread.
        	final PlanUpdate planUpdate = (PlanUpdate) data;
        	
        	boolean isPlanStartDateChanged;
        	
        	// Compared before planState.startDate is replaced; otherwise the check would compare
        	// the new date with itself.
        	isPlanStartDateChanged = planUpdate.pendingPlan.compareDate(PlanSettingsFragment.this.planState.startDate) != EQUAL;
        	
            PlanSettingsFragment.this.planState.startDate = planUpdate.pendingPlan;
            
            // Usage rule: clearUsage sets 0; a new date sets -1, unset; the same date restores the
            // cached usage of the current mode.
            if (planUpdate.clearUsage) 
            {
            	PlanSettingsFragment.this.planState.dataUsed = 0;
            }
            else if(isPlanStartDateChanged)
            {
            	PlanSettingsFragment.this.planState.dataUsed = -1;
            } 
            else if(PlanSettingsFragment.this.planState.intervalType == -1) 
            {
                PlanSettingsFragment.this.planState.dataUsed = PlanSettingsFragment.this.onetimeDataUsed;
            } 
            else 
            {
                PlanSettingsFragment.this.planState.dataUsed = PlanSettingsFragment.this.recurringDataUsed;
            }
            PlanSettingsFragment.this.activity.runOnUiThread(new Runnable() {        	
            	@Override
            	public final void run()
            	{
            		// Skipped when the activity is already closing, so views being torn down are
            		// not touched.
            		if (!activity.isFinishing())
            		{
            			refreshViews();
        	        	savePlanFromViews();
            		}
            	}
            });
        }
    }

    private final class IntervalTypeObserver implements Observer {
        @Override
        public final void update(Observable observable, Object data) 
        {
            // Only recurring types are cached, so choosing one-time later still lets
            // IntervalButtonListener bring back the last recurring type.
            PlanSettingsFragment.this.planState.intervalType = (Integer) data;
            
            if(PlanSettingsFragment.this.planState.intervalType != -1) 
            {
                PlanSettingsFragment.this.recurringIntervalType = PlanSettingsFragment.this.planState.intervalType;
            }

            PlanSettingsFragment.this.activity.runOnUiThread(new Runnable() {
            	
            	@Override
            	public final void run()
            	{
            		if (activity.isFinishing())
            		{
            			// do nothing
            		}
            	}
            });
        }
    }    
    
    private final class IntervalHoursObserver implements Observer {
        @Override
        public final void update(Observable observable, Object data) 
        {
            // The cache that receives the hours depends on planState.intervalType, so a type
            // update must come before its hours for them to land in the right mode's cache.
            PlanSettingsFragment.this.planState.intervalHours = (Integer) data;
            
            if(PlanSettingsFragment.this.planState.intervalType != -1) 
            {
                PlanSettingsFragment.this.recurringIntervalHours = PlanSettingsFragment.this.planState.intervalHours;
            } 
            else 
            {
                PlanSettingsFragment.this.onetimeIntervalHours = PlanSettingsFragment.this.planState.intervalHours;
            }
            
            PlanSettingsFragment.this.activity.runOnUiThread(new Runnable() {
            	
            	@Override
            	public final void run()
            	{
            		if (!activity.isFinishing())
            		{
    	            	refreshViews();
    	            	savePlanFromViews();
            		}
            	}
            });
            
        }
    }
    
    /**
     * Acts only in recurring mode, where the bucket row depends on the unlimited switch. Going
     * unlimited also hides the keyboard, and savePlanFromViews then reads the new switch position.
     */
    public final void onUnlimitedChanged(boolean unlimited)
    {
    	if(this.planState.intervalType != -1)
    	{
    		if(!unlimited)
    		{
    			this.bucketRow.setVisibility(View.VISIBLE);
    			this.bucketDivider.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			this.bucketRow.setVisibility(View.GONE);
    			this.bucketDivider.setVisibility(View.GONE);
    			hideKeyboard();
    		}
    		savePlanFromViews();
    	}
    }
    
    final void hideKeyboard() 
    {
        // Each field's window token is passed in turn. Moving focus to the sink afterwards leaves
        // no field focused, which runs FocusHintListener's focus-loss path: the hint is restored
        // and the value saved.
        this.inputMethodManager.hideSoftInputFromWindow(PlanSettingsFragment.this.planSummaryField.getWindowToken(), 0);
        this.inputMethodManager.hideSoftInputFromWindow(PlanSettingsFragment.this.intervalField.getWindowToken(), 0);
        this.inputMethodManager.hideSoftInputFromWindow(PlanSettingsFragment.this.bucketSizeField.getWindowToken(), 0);
        this.inputMethodManager.hideSoftInputFromWindow(PlanSettingsFragment.this.dataUsedField.getWindowToken(), 0);
        this.focusSink.requestFocus();
    }

    private void refreshViews() 
    {
    	String intervalString = null;
    	int unitCount = -1;
    	
    	// Stops RecalculateWatcher from running savePlanFromViews for each setText below.
    	this.updatingViews = true;
    	
    	this.bodyLayout.setVisibility(View.VISIBLE);
    	
    	// Recurring mode shows the details, sets the switch and bucket row from unlimited, and
    	// opens the interval dialog on touch. One-time mode always shows the bucket and lets the
    	// user type a number of days.
    	if(this.planState.intervalType != -1) 
    	{
            this.settingsHelper.highlightLeft();
            this.settingsHelper.setDetailsVisible(true);

	    	if(this.planState.unlimited) 
	       	 {
	       		 this.settingsHelper.setSwitchPosition(true);
	       		 
	            this.bucketRow.setVisibility(View.GONE);
	            this.bucketDivider.setVisibility(View.GONE);
	       	 } 
	       	 else 
	       	 {
	       		 this.settingsHelper.setSwitchPosition(false);
	       		 this.bucketRow.setVisibility(View.VISIBLE);
	       		 
	            this.bucketDivider.setVisibility(View.VISIBLE);
	       	 }
	    	
		    this.intervalField.setOnTouchListener(new IntervalTouchListener());
		    this.intervalRow.setOnTouchListener(new IntervalTouchListener());
		    
            this.modeLabel.setText(AppResources.StringIds.recurring_mode);
	        
        	this.usageRow.setVisibility(View.VISIBLE);
    	} 
    	else 
    	{
    		this.settingsHelper.highlightRight();
    		this.settingsHelper.setDetailsVisible(false);
    		
    		this.bucketRow.setVisibility(View.VISIBLE);
            this.bucketDivider.setVisibility(View.VISIBLE);
            this.intervalRow.setOnTouchListener(null);
            this.usageRow.setVisibility(View.VISIBLE);
    		
    		this.modeLabel.setText(AppResources.StringIds.one_time_mode);
    		
    		this.intervalField.setOnTouchListener(null);
            this.intervalField.setFocusable(true);
    	}

        // A separate BillingPeriod is built from the same milliseconds and converted to local time
        // for display, so planState.startDate itself is not converted.
        final BillingPeriod billingPeriod = new BillingPeriod(false, this.planState.startDate.getTimeMillis());
        billingPeriod.convertToLocal();
        
        this.planSummaryField.setText(billingPeriod.getDateText() + " " + billingPeriod.getTimeText(PlanSettingsFragment.resources));
        
        if(planState.intervalType != -1) 
        {
        	// Worked examples: DAILY with 72 hours gives 3, so "3 days"; 24 hours gives the bare
        	// singular "day", because a number is added only when the count is above 1. MONTHLY
        	// leaves the count at -1, and any other type leaves the text null.
        	switch(this.planState.intervalType) { 
        		case HOURLY:
        			unitCount = this.planState.intervalHours;
        			
        			if(unitCount == 1) 
        				intervalString = PlanSettingsFragment.resources.getString(AppResources.StringIds.hour);
        			else 
        				intervalString = PlanSettingsFragment.resources.getString(AppResources.StringIds.hours);
        			break;
        		case DAILY:
                    unitCount = this.planState.intervalHours / 24;
                    
                    if(unitCount == 1) 
                    	intervalString = PlanSettingsFragment.resources.getString(AppResources.StringIds.day);
        			else 
        				intervalString = PlanSettingsFragment.resources.getString(AppResources.StringIds.days);
        			break;
        		case WEEKLY:
        			unitCount = this.planState.intervalHours / 168;
        			
        			if(unitCount == 1) 
        				intervalString = PlanSettingsFragment.resources.getString(AppResources.StringIds.week);
        			else 
        				intervalString = PlanSettingsFragment.resources.getString(AppResources.StringIds.weeks);
        			break;
        		case MONTHLY:
        			intervalString = PlanSettingsFragment.resources.getString(AppResources.StringIds.monthly);
        			break;
        		default:
        			break;
        	}
        	
            if (unitCount > 1)
            {
                intervalString = unitCount + " " + intervalString;
            }

            intervalField.setText(intervalString);
        }
        else 
        {
        	// One-time plans show whole days by integer division: 720 hours gives "30", and an
        	// unset -1 gives "0".
        	String cNumber = "" + this.planState.intervalHours/24;
            intervalField.setText(cNumber);
        }
        // A negative size shows the hint with MB selected. Otherwise the formatted size is shown,
        // with GB selected from 1,073,741,824 bytes upward.
        if(this.planState.bucketSize < 0) 
        {
            this.bucketSizeField.setText(PlanSettingsFragment.resources.getString(AppResources.StringIds.amount_hint));
            this.bucketUnitSwitcher.setPosition(SwitcherView.SwitchPosition.LEFT);
        } 
        else 
        {
            this.bucketSizeField.setText(DataFormatter.formatBytes(context, this.planState.bucketSize, false));
        	
        	if(this.planState.bucketSize < GIGABYTE_BYTES_RATIO) 
        	{
                this.bucketUnitSwitcher.setPosition(SwitcherView.SwitchPosition.LEFT);
            } 
        	else 
            {
                this.bucketUnitSwitcher.setPosition(SwitcherView.SwitchPosition.RIGHT);
            }
        }
        if(this.planState.dataUsed < 0) 
        {
            this.dataUsedField.setText(PlanSettingsFragment.resources.getString(AppResources.StringIds.amount_hint));
            this.usageUnitSwitcher.setPosition(SwitcherView.SwitchPosition.LEFT);
        }
        else  
        {
            this.dataUsedField.setText(DataFormatter.formatBytes(context, this.planState.dataUsed, false));
        	
        	if(this.planState.dataUsed < GIGABYTE_BYTES_RATIO) 
        	{
                this.usageUnitSwitcher.setPosition(SwitcherView.SwitchPosition.LEFT);
            } 
        	else 
            {
                this.usageUnitSwitcher.setPosition(SwitcherView.SwitchPosition.RIGHT);
            }
        }
        
    	this.updatingViews = false;
    }
    
    private void savePlanFromViews() 
    {
    	boolean completePlan = true;
    	boolean invalidField = false;
    	
    	// Also guards the setText and setSelection calls below from re-entering through the
    	// watcher.
    	this.updatingViews = true;

    	
    	// The plan starts as complete only if it has a start date; each invalid field below then
    	// clears completePlan.
    	completePlan = this.planState.startDate != null;
    	
    	if(this.planState.intervalType != -1) 
    	{
    		// In recurring mode, unlimited always follows the helper's switch. A stored type of 0
    		// means no recurring interval was chosen.
    		this.planState.unlimited = this.settingsHelper.isSwitchRight();
        	
	    	
	    	if(this.planState.intervalType == 0) 
	    	{
	    		completePlan = false;
	    	}
    	} 
    	else 
    	{
	        // One-time days become hours: "45" gives 1080. Empty, zero, negative or non-numeric
	        // text is invalid.
	        int selection = this.intervalField.getSelectionStart();
	        String intervalString = this.intervalField.getText().toString();
	        	if(!TextUtils.isEmpty(intervalString))
	        	{
	        		try 
	        		{
		        		int intervalInt = Integer.parseInt(intervalString);
		        		
		        		if(intervalInt <= 0) 
		        		{
			        		invalidField = true;
		            		completePlan = false;
		        		} 
		        		else
		        		{
		        			this.planState.intervalHours = intervalInt * 24;
		        		}
	        		} 
	        		catch(NumberFormatException e) 
	        		{
	            		invalidField = true;
	            		completePlan = false;
	        		}
	        	}
	        	else 
	        	{
	        		invalidField = true;
	        		completePlan = false;
	        	}
	        	
	        	// An invalid value in a field the user has left is reset to -1 and the field shows
	        	// the days hint. While the field still has focus the text is left alone and only
	        	// the caret read earlier is restored.
	        	if(invalidField && !this.intervalField.hasFocus()) 
	        	{
	        		this.planState.intervalHours = -1;
	        		this.intervalField.setText(PlanSettingsFragment.resources.getString(AppResources.StringIds.days));
	        	}
				else 
	       		{
		        	if(invalidField) 
		        		this.planState.intervalHours = -1;
		        	
		            intervalField.setSelection(selection, selection);
	       		}
    	}
    	

    	// The bucket size is parsed unless a recurring plan is unlimited. invalidField is cleared
    	// first so an interval error does not carry over.
    	if(!(this.planState.unlimited) || this.planState.intervalType == -1) 
    	{
            invalidField = false;

            final int selection = this.bucketSizeField.getSelectionStart();
            String cBucketSize = this.bucketSizeField.getText().toString();
            // Commas become dots, so "1,5" reads as 1.5: that is 1,572,864 bytes on MB and
            // 1,610,612,736 on GB. The (long) cast drops any fraction of a byte.
            cBucketSize = cBucketSize.replaceAll(",", ".");
            if(!TextUtils.isEmpty(cBucketSize)) 
            {
	            try 
	            {
	            	double updatedSize = Double.parseDouble(cBucketSize);
	        		if(updatedSize < 0) 
	        		{
	            		invalidField = true;
	            		completePlan = false;
	        		} 
	        		else 
	        		{
	        			if(this.bucketUnitSwitcher.getPosition() == SwitcherView.SwitchPosition.LEFT) 
		        			this.planState.bucketSize = (long)(MEGABYTE_BYTES_RATIO * updatedSize);
		        		else 
		        			this.planState.bucketSize = (long)(GIGABYTE_BYTES_RATIO * updatedSize);		        			
	        		}
	            } 
	            catch(NumberFormatException e) 
	            {
	        		invalidField = true;
	            	completePlan = false;
	            }
            } 
            else
            {
        		invalidField = true;
        		completePlan = false;
        	}
        	
            if(invalidField && !this.bucketSizeField.hasFocus()) 
            {
        		this.planState.bucketSize = -1;
        		this.bucketSizeField.setText(PlanSettingsFragment.resources.getString(AppResources.StringIds.amount_hint));
        	}
    		else 
    		{
	        	if(invalidField) 
	        		this.planState.bucketSize = -1;
	        	
	        	this.bucketSizeField.setSelection(selection, selection);
    		}
    	}
		
        // The data used field never blocks saving; an invalid value is only reset
        invalidField = true;

        // Starts from invalid and becomes valid only after a successful non-negative parse; for
        // example, "750" on MB gives 786,432,000 bytes. completePlan is never changed here.
        final int selection = this.dataUsedField.getSelectionStart();
        String cDataUsed = this.dataUsedField.getText().toString();
        cDataUsed = cDataUsed.replaceAll(",", ".");
        if(!TextUtils.isEmpty(cDataUsed)) 
        {
        	try 
        	{
        		double usedAmt = Double.parseDouble(cDataUsed);
        		if(!(usedAmt < 0) || cDataUsed.equals("0")) 
        		{
        			if(this.usageUnitSwitcher.getPosition() == SwitcherView.SwitchPosition.LEFT) 
	        			this.planState.dataUsed = (long)(MEGABYTE_BYTES_RATIO * usedAmt);
	        		else 
	        			this.planState.dataUsed = (long)(GIGABYTE_BYTES_RATIO * usedAmt);
        			
        			invalidField = false;
        		}
        	} 
        	catch(final NumberFormatException e) 
        	{
        		// the field stays marked invalid
        	}
        } 
        
    	// Same reset rule as the other fields: -1 plus the hint once the field has lost focus, or
    	// just -1 and the caret restored while it is still being edited.
    	if(invalidField && !this.dataUsedField.hasFocus()) 
    	{
    		this.planState.dataUsed = -1;
    		this.dataUsedField.setText(PlanSettingsFragment.resources.getString(AppResources.StringIds.amount_hint));
    	}
		else 
		{
        	if(invalidField) 
        		this.planState.dataUsed = -1;
        	
            this.dataUsedField.setSelection(selection, selection);
		}
    	

    	// A complete plan gets the pressed style and a fresh click listener. An incomplete one
    	// gets the selected style and no listener, so taps on save do nothing.
    	if(completePlan) 
        {
    		this.saveButton.setBackgroundResource(MenuButtonManager.pressedBackground);
    		this.saveButton.setTextColor(MenuButtonManager.pressedTextColor);
    		this.saveButton.setOnClickListener(new SavePlanClickListener());
        } 
    	else 
    	{
    		this.saveButton.setBackgroundResource(MenuButtonManager.selectedBackground);
    		this.saveButton.setTextColor(MenuButtonManager.selectedTextColor);
    		this.saveButton.setOnClickListener(null);
    	}
    	
    	this.updatingViews = false;
    }
    
    /**
     * Always fills a limited-or-unlimited monthly plan. The start comes from op_bill_end_date; if
     * that is missing or fails to parse (the failure is logged), it comes from setDefaultStart.
     */
    private void applyFetchResult(final Intent fetchResult)
    {
    	final String planStartTimeStr = fetchResult.getStringExtra("op_bill_end_date");
    	if (planStartTimeStr == null) 
        {
            this.planState.startDate = new BillingPeriod(false, true, false);
            
            this.planState.startDate.setDefaultStart();
            
            this.planState.startDate.clearMinutes();
        }
        else
        {
            try 
            {
                this.planState.startDate = new BillingPeriod(planStartTimeStr);
       
                this.planState.startDate.clearMinutes();
            } 
            catch (final ParseException e) 
            {
                Log.e(LOG_TAG, "The Date Exception in planStartTimeStr is: " + e.getMessage());
                this.planState.startDate = new BillingPeriod(false, true, false);
                
                this.planState.startDate.setDefaultStart();
                
                this.planState.startDate.clearMinutes();
            }
        }
        
        this.planState.intervalType = MONTHLY;
        this.planState.intervalHours = -1;
        this.recurringIntervalHours = -1;
        this.planState.unlimited = false;
        
        // A missing extra gives 5 × 1,073,741,824 = 5,368,709,120 bytes. A value of -1 marks the
        // plan unlimited and keeps the bucket size unset.
        final long bucketSize = fetchResult.getLongExtra("op_bucket_size", (5 * GIGABYTE_BYTES_RATIO));
        
        if (-1 == bucketSize) 
        {
        	this.planState.unlimited = true;
        	this.planState.bucketSize = -1;
        }
        else
        {
            this.planState.bucketSize = bucketSize;
        }
        
        // Fetched usage is taken only on success (defaulting to 0); a failed fetch leaves usage
        // unset at -1.
        if (this.fetchSucceeded) 
        {
        	this.planState.dataUsed = fetchResult.getLongExtra("op_total_usage", 0);
        }
        else
        {
        	this.planState.dataUsed = -1;
        }
    }
    
    //--------------------------------------------------------------------------
    // Inner Classes
    //--------------------------------------------------------------------------
    protected final class IntervalButtonListener implements View.OnClickListener {
    	/**
    	 * The type this button selects. 0 means "recurring" and restores the cached recurring
    	 * type, hours and usage; any other value, such as -1, is stored as the type itself.
    	 */
    	final int interval;
    	   	
        IntervalButtonListener(final int interval) 
        {
            this.interval = interval;
        }
        
        @Override
        public final void onClick(final View view) 
        {
        	 final long clickDuration = System.currentTimeMillis() - PlanSettingsFragment.this.lastStartTime;
        	
            if (clickDuration > 0 && clickDuration < 200) return;
            
            hideKeyboard();
            
            PlanSettingsFragment.this.planState.intervalType = this.interval;
            
            // nowEnabled is true by default here; only the recurring branch turns it off.
            PlanSettingsFragment.this.nowEnabled = true;
            
            if(PlanSettingsFragment.this.planState.intervalType == 0) 
            {
                PlanSettingsFragment.this.planState.dataUsed = PlanSettingsFragment.this.recurringDataUsed;
                PlanSettingsFragment.this.planState.intervalType = PlanSettingsFragment.this.recurringIntervalType;
                PlanSettingsFragment.this.planState.intervalHours = PlanSettingsFragment.this.recurringIntervalHours;
                PlanSettingsFragment.this.nowEnabled = false;
            } 
            else if(PlanSettingsFragment.this.onetimeIntervalHours > 0) 
            {
                PlanSettingsFragment.this.planState.dataUsed = PlanSettingsFragment.this.onetimeDataUsed;
                PlanSettingsFragment.this.planState.intervalHours = PlanSettingsFragment.this.onetimeIntervalHours;
            }
            PlanSettingsFragment.this.refreshViews();
            PlanSettingsFragment.this.savePlanFromViews();
        }
    }
    
    private final class SwitcherChangeListener implements SwitcherView.PositionListener {
        @Override
        public final void onPositionChanged(final SwitcherView.SwitchPosition newPosition) {
            // The same text gives a new byte value under the other unit, so the plan is parsed
            // again.
            PlanSettingsFragment.this.savePlanFromViews();
        }
    }
    
    private final class FocusHintListener implements View.OnFocusChangeListener {
		@Override
		public final void onFocusChange(View view, boolean hasFocus) 
		{
			// Each field has its own placeholder string; a view without one returns before
			// anything changes.
			final EditText focusedText = (EditText) view;
	       	final int viewId = focusedText.getId();
	       	   int hintStringId = -1;
	       	   

	       	if(viewId == AppResources.ViewIds.bucket_size_field) 
	       	{
	       		hintStringId = AppResources.StringIds.amount_hint;
	       	} 
	       	else if(viewId == AppResources.ViewIds.interval_field) 
	       	{
	       		hintStringId = AppResources.StringIds.days;
	       	} 
	       	else if(viewId == AppResources.ViewIds.data_used_field) 
	       	{
	       		hintStringId = AppResources.StringIds.amount_hint;
	       	} 	       	
	       	else 
	       	{
	       		return;
	       	}
			
	       	
	    	if(hasFocus) 
	        {
	            PlanSettingsFragment.this.focusedView = view;
	       		PlanSettingsFragment.this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	           	// On gaining focus, placeholder text is cleared so typing starts empty; real text
	           	// keeps its value and the caret moves to the end. Clearing the text runs the
	           	// watcher, which sets that value to -1 while the field has focus.
	           	if(focusedText.getText().toString().equals(PlanSettingsFragment.resources.getString(hintStringId))) 
        		{
	           		focusedText.setText(null);
	           	}
	           	else 
	           	{
	           		final int numChars = focusedText.getText().toString().length();
	           		
	           		focusedText.setSelection(numChars, numChars);
	           	}
	        } 
	    	else 
	    	{
	        	// An empty field gets its placeholder back on losing focus. The keyboard is forced
	        	// hidden only when none of the four fields holds focus.
	        	if (TextUtils.isEmpty(focusedText.getText()))
	        	{
	        		focusedText.setText(PlanSettingsFragment.resources.getString(hintStringId));
	        	}
	            
	            savePlanFromViews();
	            
	            if( !PlanSettingsFragment.this.planSummaryField.hasFocus() &&
	            	!PlanSettingsFragment.this.intervalField.hasFocus() &&
	            	!PlanSettingsFragment.this.bucketSizeField.hasFocus() && 
	            	!PlanSettingsFragment.this.dataUsedField.hasFocus() 	) 
	            {
	            	PlanSettingsFragment.this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	            }
	        }
		} 
    }
    
    private final class EditKeyListener implements View.OnKeyListener {
        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) 
        {
        	// By Java precedence this reads as (any field focused && ENTER) || BACK, so BACK is
        	// handled whatever holds focus. onKey also runs for both key-down and key-up, so a
        	// single press saves twice.
        	if(((PlanSettingsFragment.this.planSummaryField.hasFocus()) ||
        		(PlanSettingsFragment.this.intervalField.hasFocus()) ||
        		(PlanSettingsFragment.this.bucketSizeField.hasFocus()) ||
        		(PlanSettingsFragment.this.dataUsedField.hasFocus())) 
        		&& KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_BACK == keyCode) 
        	{
            	PlanSettingsFragment.this.savePlanFromViews();
            	
            	// BACK, or ENTER in the data-used field, hides the keyboard and consumes the key.
            	// ENTER in any other field returns false so its default handling still runs.
            	if (KeyEvent.KEYCODE_BACK == keyCode || PlanSettingsFragment.this.dataUsedField.hasFocus())
            	{
            		PlanSettingsFragment.this.hideKeyboard();
                	return true;
            	}
            }
        	return false;
        }
    }
    
    private final class SavePlanClickListener implements View.OnClickListener {
    	@Override
    	public final void onClick(final View view) 
    	{
            final long clickDuration = System.currentTimeMillis() - PlanSettingsFragment.this.lastStartTime;

            if (clickDuration > 0 && clickDuration < 200) return;
            
            // When the interval type and the data-used text and unit match the loadPlan snapshot,
            // and no fetch succeeded, usage is passed on as -2 rather than as the parsed value.
            if((PlanSettingsFragment.this.originalIntervalType == PlanSettingsFragment.this.planState.intervalType) && (PlanSettingsFragment.this.originalUsageText != null) && (PlanSettingsFragment.this.originalUsageUnit != null) && PlanSettingsFragment.this.originalUsageText.equals(PlanSettingsFragment.this.dataUsedField.getText().toString()) && (PlanSettingsFragment.this.originalUsageUnit == PlanSettingsFragment.this.usageUnitSwitcher.getPosition())) 
            {
            	if(!PlanSettingsFragment.this.fetchSucceeded) 
            	{
            		PlanSettingsFragment.this.planState.dataUsed = -2;
            	}
            }
    		// The snapshot unit is updated from the usage about to be saved; a -2 marker or any
    		// amount under 1 GB gives LEFT.
    		if(PlanSettingsFragment.this.planState.dataUsed < GIGABYTE_BYTES_RATIO) 
    		{
    			PlanSettingsFragment.this.originalUsageUnit = SwitcherView.SwitchPosition.LEFT;
    		} 
    		else 
    		{
    			PlanSettingsFragment.this.originalUsageUnit = SwitcherView.SwitchPosition.RIGHT;
    		}
    		
    		// Save is enabled only when startDate is non-null, so it can be dereferenced here.
    		// Minutes are cleared before storing.
    		PlanSettingsFragment.this.planState.startDate.clearMinutes();
    		
            long actualBucketSize = PlanSettingsFragment.this.planState.bucketSize;
            // Unlimited matters only for recurring plans: they store -1 as the bucket, while
            // one-time plans always keep their typed size.
            if(PlanSettingsFragment.this.planState.unlimited && PlanSettingsFragment.this.planState.intervalType != -1) 
            {
                actualBucketSize = -1L;
            }
            final Plan plan = new Plan(actualBucketSize, 
            							PlanSettingsFragment.this.planState.startDate, 
            							PlanSettingsFragment.this.planState.intervalType, 
            							PlanSettingsFragment.this.planState.intervalHours, 
            							0, 
            							PlanSettingsFragment.this.planState.dataUsed);
            // On failure the activity stays open and neither the caches nor the events table are
            // touched.
            if(!PlanController.setRecurringMainPlan(PlanSettingsFragment.this.contentResolver, PlanSettingsFragment.this.planType, plan)) 
            {
            	Log.e(LOG_TAG, "Controller.setRecurringMainPlan returned false, plan is " + plan.toString());
            	return;
            }
            else if (PlanSettingsFragment.this.fetchIntent != null && !PlanSettingsFragment.this.planStatusFetch && plan.isRecurring() && plan.hasBucketLimit())
            {
                final int tetherType = PlanSettingsFragment.this.fetchIntent.getIntExtra("op_tether_feature", -1);
                
                if (tetherType >= 0) 
                {
                	if (!PlanController.setTetheringValueForPlan(PlanSettingsFragment.this.contentResolver, NetworkType.HOME, tetherType)) 
                	{
                		Log.e(LOG_TAG, "setTetheringValueForPlan returned false, plan is " + plan.toString());
                	}
                }
            }
            
            // The caches are reset and planChanged is set once setRecurringMainPlan succeeded.
            AppDataManager.resetPlanCache(PlanSettingsFragment.this.planType);
	        AppDataManager.resetUsageCache(PlanSettingsFragment.this.planType);
	        
	        AppDataManager.planChanged = true;
	        
	        // The event row is written only on the fetch path. An insert failure is logged and
	        // does not stop the save from finishing.
	        if (PlanSettingsFragment.this.fetchEvent != null)
	        {
	        	final EventInfo event = PlanSettingsFragment.this.fetchEvent;
	        	
	        	final Uri eventsUri = Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/events");
	        	ContentValues values = new ContentValues();
	        	values.put("category_id", event.categoryId);
	        	values.put("owner_id", 2);
	        	values.put("tag_id", event.tagId);
	        	values.put("interface_id", 1);
	        	values.put("value_1", event.value);
	        	values.put("value_2", "");
	        	
	            try
	            {
	                context.getContentResolver().insert(eventsUri, values);
	            } 
	            catch (Exception e)
	            {                	
	            	Log.e(LOG_TAG, "updateOperatorNotificationEventInfo, insert failed: " + e.toString());
	            }        	
	        }
            
            // Hiding the keyboard before finish keeps it from staying on screen after the activity
            // closes.
            PlanSettingsFragment.this.hideKeyboard();
            Analytics.planUpdated.post();
            
            PlanSettingsFragment.this.activity.finish();
    	}
    }

    /**
     * Plain holder for the plan being edited. intervalType is -1 for one-time plans; -1 in
     * intervalHours, bucketSize or dataUsed means unset, and dataUsed can also hold -2 when a save
     * runs.
     */
    private static final class PlanState {
        boolean unlimited;
        long bucketSize;
        BillingPeriod startDate;
        long dataUsed;
        int intervalType;
        int intervalHours;
    }

    private final class NowTouchListener implements View.OnTouchListener {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Clearing focus first makes the edited field save through FocusHintListener before
            // the dialog opens. Returning true consumes the touch, so the row never sees it.
            if(PlanSettingsFragment.this.focusedView != null) 
            	PlanSettingsFragment.this.focusedView.clearFocus();
            	
            final Bundle bundle = new Bundle();
            
            // A null start time is passed through when no date is set.
            bundle.putString("plan_start_time", PlanSettingsFragment.this.planState.startDate != null ? PlanSettingsFragment.this.planState.startDate.toTimeString() : null);
            bundle.putBoolean("now_enabled", PlanSettingsFragment.this.nowEnabled);
            Analytics.showDialogWithArgs.post(70, bundle);
            
            return true;
        }
    }
    private final class IntervalTouchListener implements View.OnTouchListener {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
        	// Attached only in recurring mode. It sends the current type and hours so the dialog
        	// can preselect them, and its result comes back through the two interval observers.
        	if(PlanSettingsFragment.this.focusedView != null) 
            	PlanSettingsFragment.this.focusedView.clearFocus();
        	
            final Bundle bundle = new Bundle();
            
            bundle.putInt("interval_type", PlanSettingsFragment.this.planState.intervalType);
            bundle.putInt("interval_hours", PlanSettingsFragment.this.planState.intervalHours);
            Analytics.showDialogWithArgs.post(71, bundle);
            
            return true;
        }
    }

	/**
	 * Called once at the top of onCreateView; the result decides the stored plan, the header, and
	 * whether fetch extras are honoured (HOME only).
	 */
	protected abstract NetworkType getPlanType();

    private final class RecalculateWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            // This space intentionally left blank
        }
        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            // This space intentionally left blank
        }
        @Override
        public void afterTextChanged(Editable editable) {
            // Only finished edits matter. Changes made while updatingViews is true come from
            // refreshViews or savePlanFromViews and are skipped.
            if(!updatingViews) {
                savePlanFromViews();
            }
        }
    }

    /**
     * Default values for the single events row. onCreateView overrides tagId and categoryId for a
     * fetch, while value always stays "1".
     */
    private final class EventInfo 
    {
    	int tagId = 102;
    	int categoryId = 0;
    	String value = "1";
    }
}
