/*
 * Runs a four-page swipeable phone screen of usage fragments, with a flyout menu, a welcome
 * overlay, a download progress bar and a share-screenshot action. onCreate builds the views,
 * restores the last page and version state, and wires the pager, while onResume and onPause add
 * and remove the observers on the Analytics event channels. Page changes, those observers and the
 * lifecycle methods call refreshData or queue a fragment directly. A single RefreshThread drains
 * that one-slot queue in the background and waits while the pager is moving. fragmentLock and
 * startLock guard the state shared with that worker, and the inherited rated flag, set by menu and
 * help actions, makes most observers skip their work.
 */
package com.velnovel.android.mdm.gui.phone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.AppResources.LayoutIds;
import com.velnovel.android.mdm.AppResources.StringIds;
import com.velnovel.android.mdm.AppResources.ViewIds;
import com.velnovel.android.mdm.data.AppDataManager;
import com.velnovel.android.mdm.config.AskLimits;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.gui.Config;
import com.velnovel.android.mdm.gui.activity.ActivityAbstractDialogs;
import com.velnovel.android.mdm.client.common.activity.AboutActivity;
import com.velnovel.android.mdm.gui.adapter.CarouselAdapter;
import com.velnovel.android.mdm.gui.adapter.CarouselPager;
import com.velnovel.android.mdm.gui.dialog.DataDialog;
import com.velnovel.android.mdm.gui.general.AlarmHandler;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.general.CustomFonts;
import com.velnovel.android.mdm.gui.general.NotificationHandler;
import com.velnovel.android.mdm.gui.phone.fragment.BatteryFragment;
import com.velnovel.android.mdm.gui.phone.fragment.DataFragment;
import com.velnovel.android.mdm.gui.phone.fragment.OverviewFragment;
import com.velnovel.android.mdm.gui.phone.fragment.PlanFragment;
import com.velnovel.android.mdm.gui.phone.fragment.UsageState;
import com.velnovel.android.mdm.gui.phone.helper.StartupHelper;
import com.velnovel.android.mdm.gui.view.AutoResizeTextView;
import com.velnovel.android.mdm.gui.view.MenuButtonManager;
import com.velnovel.android.mdm.gui.view.MenuView;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.DeviceCapabilities;
import com.velnovel.android.mdm.util.NetworkTypes;
import com.velnovel.android.mdm.util.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Holds the shared setup; subclasses can override the lifecycle callbacks but not the methods
 * marked final, such as refreshData, toggleMenu and onPageChanged.
 */
public abstract class AbstractMainActivity extends ActivityAbstractDialogs {
   
   protected static final String TAG = "AbstractMainActivity";

   /* Dialogs */
   protected DataDialog dialog = null;
   
   /**
    * Index of the page now shown, always reduced into 0..pageCount-1 by onPageChanged and clamped
    * in onCreate.
    */
   protected int currentPage    = 0;
   /**
    * Page whose indicator is highlighted, so onPageChanged can reset that indicator before
    * highlighting the new one.
    */
   protected int lastPageIndex;

   /**
    * Static, so it is shared by every instance; initFragments sets it to 4 and onPageChanged uses
    * it as the modulus.
    */
   protected static int            pageCount;
   
   protected DisplayMetrics displayMetrics;

   /**
    * Preferences file named by NotificationAlerts.PREFS_NAME; every write through the editor below
    * is followed by commit.
    */
   SharedPreferences prefs;
   SharedPreferences.Editor prefsEditor;

    /**
     * When true, the next refreshData call queues a refresh even if the pager moved within the
     * last second; refreshData then clears it.
     */
    private boolean skipRefresh = false;

   /**
    * Static lists shared across instances and rebuilt in each onCreate; index i in both lists
    * refers to page i.
    */
   protected static List<Fragment> fragments = null;
   /**
    * Time each page was last refreshed by the worker; 0 makes the 15-second checks in the
    * observers pass at once.
    */
   protected static List<Long> fragmentTimestamps = null;
   /**
    * Refresh queue read by RefreshThread; each producer trims it to the newest entry, so it holds
    * at most one fragment.
    */
   protected Vector<Fragment> pendingFragments;

   protected CarouselAdapter pagerAdapter = null;
   protected CarouselPager carouselPager = null;
   // 0 means the pager is idle
   private int pagerScrollState = 0;

   protected Resources resources;
   
   /**
    * Guards pendingFragments, forceRefresh, refreshingFragment and the null check that decides
    * whether a new RefreshThread is started.
    */
   private Object fragmentLock = new Object();
   /**
    * Copied by the worker under fragmentLock together with the fragment it takes, and passed on as
    * the refresh force flag.
    */
   private boolean forceRefresh;
   private Fragment refreshingFragment = null;
   
   /**
    * Each observer is created once, so the same instance added in onResume is the one
    * deleteObserver removes in onPause.
    */
   protected final FinishObserver finishObserver = new FinishObserver();
   protected final ProgressObserver progressObserver = new ProgressObserver();
   protected final ResumeObserver resumeObserver = new ResumeObserver();
   protected final ModeChangeObserver modeChangeObserver = new ModeChangeObserver();
   protected final FragmentTimedObserver fragmentTimedObserver = new FragmentTimedObserver();
   protected final FragmentRefreshObserver fragmentRefreshObserver = new FragmentRefreshObserver();
   protected final MemoryLowObserver memoryObserver = new MemoryLowObserver();

   protected ImageView[] pageIndicators;

   /**
    * Null when no worker is running; a producer that sees null under fragmentLock starts a new
    * one.
    */
   protected Thread refreshThread = null;
   /**
    * True after refreshData has done its first-load work; onPause clears it unless rated is set,
    * so the next load repeats that work.
    */
   protected boolean dataLoaded = false;
   /**
    * Set true on leaving through back or the home hint, except while rated is set.
    */
   public boolean leftApp = true;

   /**
    * Time of the last onPause, in milliseconds since the epoch.
    */
   public long pauseTime = 0;

   /**
    * Network mode passed to each fragment refresh; restored from preferences on first load and
    * replaced by mode-change or resume events that carry a mode.
    */
   protected NetworkTypes.NetworkType currentMode = NetworkTypes.NetworkType.HOME;

   /**
    * Time of the last pager scroll-state change, or 0 after onResume; refreshData and
    * RefreshThread wait until a second has passed since it.
    */
   private long lastSwipeTime;
   protected boolean menuOpen = false;
   // navigation menu
   MenuView menuView = null;
   RelativeLayout menuContainer = null;

   // menu buttons
   protected RelativeLayout shareButton = null;
   protected RelativeLayout aboutButton = null;
   protected RelativeLayout limitationButton = null;
   protected RelativeLayout settingsButton = null;
   protected RelativeLayout batteryButton = null;
   protected RelativeLayout rateButton = null;
   protected View rateDivider = null;
   protected RelativeLayout optionsButton = null;

   // UI FIELDS ---------------------------

   // view elements

   protected AutoResizeTextView pageTitle;

   protected View bottomDivider;
   protected ImageView menuButton;
   protected ImageView helpButton;
   protected LinearLayout indicatorContainer;
   protected LinearLayout contentContainer;

   protected RelativeLayout rootLayout;
   
   protected ViewGroup welcomeOverlay;
   protected TextView welcomeTitleView;
   protected TextView welcomeBodyView;
   protected TextView welcomeActionView;

   protected ProgressBar loadingBar;

   protected LinearLayout downloadContainer;
   protected TextView downloadText;
   protected ProgressBar downloadProgressBar;
   protected boolean firstRun;
   protected boolean upgraded;
   
   protected boolean running;
   /**
    * Lock for running, so refreshData never starts work after onDestroy has cleared it.
    */
   protected Object startLock;
   
   protected AbstractMainActivity activityRef;
   /**
    * Set when the activity was started or re-delivered with a notification or alarm extra; it
    * suppresses the resume network check and the alarm-check broadcast.
    */
   protected boolean launchedFromIntent = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Make the UI faster
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

      super.onCreate(savedInstanceState);
      
      // Kept for later size calculations; resources below is the same object, stored for
      // refreshData.
      displayMetrics = getResources().getDisplayMetrics();
      
      CustomFonts.init();
      Config.load();
      MenuButtonManager.initialize(getResources());

      resources = getResources();
      
      // guards "running", which is cleared in onDestroy
      startLock = new Object();
      running = true;
      
      firstRun = false;
      upgraded = false;
      // Mode 0 opens the preferences privately to this application.
      prefs = getSharedPreferences(NotificationAlerts.PREFS_NAME, 0);
      prefsEditor = prefs.edit();

      // Set main view
      this.setContentView(LayoutIds.main_activity);
      activityRef = this;
      rootLayout = (RelativeLayout)this.findViewById(ViewIds.root_layout);
      
      loadingBar = (ProgressBar)this.findViewById(ViewIds.loading_bar);
      welcomeOverlay = (ViewGroup)this.findViewById(ViewIds.welcome_overlay);
      welcomeTitleView = (TextView)this.findViewById(ViewIds.welcome_title);
      welcomeBodyView = (TextView)this.findViewById(ViewIds.welcome_body);
      welcomeActionView = (TextView)this.findViewById(ViewIds.welcome_action);
      
      contentContainer = (LinearLayout)this.findViewById(ViewIds.content_container);
      
      pageTitle = (AutoResizeTextView)this.findViewById(ViewIds.page_title);
      CustomFonts.applyFont(pageTitle);
      
      // make the menu button
      menuButton = (ImageView)this.findViewById(ViewIds.menu_button);
      menuButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // show/hide menu
            toggleMenu();
         }
      });

      helpButton = (ImageView)this.findViewById(ViewIds.help_button);
      bottomDivider = this.findViewById(ViewIds.bottom_divider);

      LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // get references to menu view elements
      menuContainer = (RelativeLayout)activityRef.findViewById(ViewIds.root_layout);
      menuView = (MenuView)inflater.inflate(LayoutIds.menu_view, menuContainer, false);

      // UNSPECIFIED specs let the button report its natural size before any layout pass, which the
      // margins below need.
      int menuWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int menuHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

      menuButton.measure(menuWidthSpec, menuHeightSpec);

      // set the parameters for the layout
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Places the menu just below the button and a sixth of its width from the right edge; a
      // button 60 px wide with 12 px right padding gives a margin of 72 / 6 = 12 px.
      params.topMargin = menuButton.getMeasuredHeight() + menuButton.getPaddingBottom();
      params.rightMargin = (menuButton.getMeasuredWidth() + menuButton.getPaddingRight()) / 6;
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

      // initialize all the buttons
      aboutButton = (RelativeLayout)menuView.findViewById(ViewIds.menu_about);
      limitationButton = (RelativeLayout)menuView.findViewById(ViewIds.menu_limitation);
      settingsButton = (RelativeLayout)menuView.findViewById(ViewIds.menu_settings);
      batteryButton = (RelativeLayout)menuView.findViewById(ViewIds.menu_battery);
      optionsButton = (RelativeLayout)menuView.findViewById(ViewIds.menu_options);

      // The battery entry is always hidden
      batteryButton.setVisibility(View.GONE);
      menuView.findViewById(ViewIds.battery_divider).setVisibility(View.GONE);
      
      // Devices without limit support lose both the limitation entry and its divider, so no
      // listener is attached to a hidden button.
      if(!DeviceCapabilities.supportsLimits())
      {
         limitationButton.setVisibility(View.GONE);
         menuView.findViewById(ViewIds.limitation_divider).setVisibility(View.GONE);
      }
      else
      {
         limitationButton.setOnClickListener(new MenuClickListener());
      }

      // wire up button listeners
      aboutButton.setOnClickListener(new MenuClickListener());
      settingsButton.setOnClickListener(new MenuClickListener());
      batteryButton.setOnClickListener(new MenuClickListener());
      optionsButton.setOnClickListener(new MenuClickListener());

      shareButton = (RelativeLayout)menuView.findViewById(ViewIds.menu_share);
      shareButton.setOnClickListener(new MenuClickListener());

      rateButton = (RelativeLayout)menuView.findViewById(ViewIds.menu_rate);
      rateButton.setOnClickListener(new MenuClickListener());

      rateDivider = menuView.findViewById(ViewIds.rate_divider);

      // route clicks on the root layout through the menu listener
      activityRef.findViewById(ViewIds.root_layout).setOnClickListener(new MenuClickListener());

      // add the menu to the container and bring the content
      // container to the front
      menuContainer.addView(menuView, params);
      contentContainer.bringToFront();
      menuView.bringToFront();

      // download bar setup
      downloadContainer = (LinearLayout)this.findViewById(ViewIds.download_container);
      downloadText = (TextView)this.findViewById(ViewIds.download_text);
      downloadProgressBar = (ProgressBar)this.findViewById(ViewIds.download_progress);

      // An absent stored version is treated as a first run below.
      String lastVersion = prefs.getString(NotificationAlerts.KEY_VERSION, "");

      String version = "";
      try
      {
         PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
         version = String.valueOf(pInfo.versionName);
      }
      catch (PackageManager.NameNotFoundException e)
      {
         Log.e(TAG, "Package not found. could not get version code.");
      }

      // Three cases: no stored version is a first run, the same version blocks dialogs only until
      // the welcome was dismissed, and any other version is an upgrade.
      if(TextUtils.isEmpty(lastVersion))
      {
         // First run for sure, show welcome screen
         dialogsBlocked = true;
         firstRun = true;
      }
      else if(lastVersion.equals(version))
      {
         dialogsBlocked = !prefs.getBoolean(NotificationAlerts.KEY_WELCOME_DISMISSED, false);
      }
      else
      {
         upgraded = true;
         
         // Check if we're upgrading from a version before 2.1.0
         String[] oldParts = lastVersion.split("\\.");
         String[] split2_1 = "2.1.0".split("\\.");
         
         if(oldParts != null && oldParts.length >= 3 && split2_1 != null && split2_1.length >= 3)
         {
            int old0 = Integer.parseInt(oldParts[0]);
            int old1 = Integer.parseInt(oldParts[1]);
            int old2 = Integer.parseInt(oldParts[2]);
            int v2_1_0 = Integer.parseInt(split2_1[0]);
            int v2_1_1 = Integer.parseInt(split2_1[1]);
            int v2_1_2 = Integer.parseInt(split2_1[2]);
            
            if (old0 < v2_1_0 || (old0 == v2_1_0 && old1 < v2_1_1) || (old0 == v2_1_0 && old1 == v2_1_1 && old2 < v2_1_2)) {
               dialogsBlocked = true;
            }
         }
      }
      
      // Written after the comparison, so the next launch compares against the version running now.
      prefsEditor.putString(NotificationAlerts.KEY_VERSION, version);
      prefsEditor.commit();
      
      // Resetting the dismissed flag keeps the overlay coming back on later launches of the same
      // version until the user taps it in refreshData.
      if(dialogsBlocked)
      {
         prefsEditor.putBoolean(NotificationAlerts.KEY_WELCOME_DISMISSED, false);
         prefsEditor.commit();
         
         welcomeOverlay.setVisibility(View.VISIBLE);
         welcomeOverlay.bringToFront();
         
         loadingBar.setVisibility(View.VISIBLE);
         loadingBar.bringToFront();
      }
      
      if(firstRun || upgraded)
      {
         StartupHelper.showWelcome();
      }
      
      // Must run before the page restore and indicator setup, since both index into fragments.
      initFragments();

      // A stored page past the end of the list, such as 5 with four pages, falls back to the first
      // page.
      currentPage = prefs.getInt(NotificationAlerts.KEY_CURRENT_PAGE, 0);
      if(currentPage >= fragments.size()) {
          currentPage = 0;
      }
      
      lastPageIndex = currentPage;
      
      updatePageTitle(currentPage);
      
      // Pager indicator
      initPageIndicators(inflater);

      // Monitoring starts here and is stopped in onPause; onResume does not restart it.
      UsageState.startMonitoring();
      
      // The wrapped adapter serves the shared static list, so the pager shows the same fragment
      // instances initFragments found or created.
      pagerAdapter = new CarouselAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
         @Override
         public int getCount() {
            return fragments.size();
         }

         @Override
         public Fragment getItem(int position) {
            return fragments.get(position);
         }
      });

      carouselPager = (CarouselPager)findViewById(ViewIds.carousel_pager);
      UsageState.bindPager(carouselPager);
      
      carouselPager.setAdapterAtPosition(pagerAdapter, currentPage);
      carouselPager.setOnPageChangeListener(new PageChangeListener());

      // A true clear_thresh extra only triggers a broadcast; the notification extra is checked
      // before the alarm extra, so an intent with both goes to NotificationHandler alone.
      Intent startIntent = getIntent();
      if (startIntent.getBooleanExtra("clear_thresh", false)) {
          Intent newIntent = new Intent();
          newIntent.setAction("com.velnovel.android.mdm.THRESHOLD_CLEAR");
          this.sendBroadcast(newIntent);
      }
      
      if (startIntent.hasExtra("com.velnovel.android.mdm.notif_id")) {
          NotificationHandler handler = new NotificationHandler();
          handler.handle(startIntent, this);
          launchedFromIntent = true;
      } else if (startIntent.hasExtra("com.velnovel.android.mdm.UsageAlarm")) {
          AlarmHandler handler = new AlarmHandler();
          handler.handle(startIntent, this);
          launchedFromIntent = true;
      }
      
      StartupHelper.onActivityCreated(this);
   }

   /**
    * Feeds page selection to onPageChanged and records scroll state and time for the refresh
    * throttling; scroll offsets are ignored.
    */
   protected final class PageChangeListener implements ViewPager.OnPageChangeListener {
      @Override
      public final void onPageSelected(int index) {
         AbstractMainActivity.this.onPageChanged(index);
      }

      @Override
      public final void onPageScrollStateChanged(int state) {
         // Both values are read without a lock by RefreshThread to decide how long to sleep.
         AbstractMainActivity.this.pagerScrollState = state;
         AbstractMainActivity.this.lastSwipeTime = System.currentTimeMillis();
      }

      @Override
      public final void onPageScrolled(int index, float delta, int offset) {
      }
   }

   @Override
   public void onResume() {
      super.onResume();

      // Registered here and removed in onPause, so events only reach this activity while it is in
      // the foreground.
      Analytics.progressEvents.addObserver(progressObserver);
      Analytics.resumeEvents.addObserver(resumeObserver);
      Analytics.modeChangeEvents.addObserver(modeChangeObserver);
      Analytics.fragmentTimedEvents.addObserver(fragmentTimedObserver);
      Analytics.fragmentRefreshEvents.addObserver(fragmentRefreshObserver);
      Analytics.finishEvents.addObserver(finishObserver);
      Analytics.memoryEvents.addObserver(memoryObserver);
      
      // Set again on each resume because HelpClickListener removes itself when clicked.
      helpButton.setOnClickListener(new HelpClickListener());
      
      // The network check runs only for a normal open; with no network it also needs network
      // alerts on and no roaming, and on API levels below 9 it covers a mobile connection with
      // data disabled. Both cases post the same dialog id.
      if(!launchedFromIntent && !rated)
      {
         // Track in Analytics if they're not connected but have the setting for network alerts turned on
         if(!NetworkUtils.isNetworkAvailable(this))
         {
            // No Network Connection, no roaming, and the setting is on -- Track in Analytics
            if (prefs.getBoolean(NotificationAlerts.KEY_NETWORK_ALERTS, true) && !NetworkUtils.isRoaming(this))
            {
               Analytics.showDialog.post(63);
            }
         }
         else if (Build.VERSION.SDK_INT < 9 && !NetworkUtils.isDataEnabled(this) && prefs.getBoolean(NotificationAlerts.KEY_NETWORK_ALERTS, true) && NetworkUtils.isMobileNetwork(this) && !NetworkUtils.isRoaming(this))
         {
            // No Data Connection, mobile connected, no roaming, and setting is on => Track in Analytics
            Analytics.showDialog.post(63);
         }
      }
      
      // Cleared after the check above, so a return from a menu screen skips the check once and
      // later events are handled again.
      this.rated = false;
      
      // Detach the touch handlers and hide the menu
      contentContainer.setOnTouchListener(null);
      menuView.setOnTouchListener(null);
      menuView.setVisibility(View.GONE);
      menuOpen = false;

      lastSwipeTime = 0;
      // Zeroed stamps make the next resume or timed event on any page pass its 15-second check.
      for(int i = 0; i < fragmentTimestamps.size(); ++i)
      {
         fragmentTimestamps.set(i, 0L);
      }

      // Only refreshes when data survived the pause, which happens when rated was set at onPause.
      if(dataLoaded)
      {
         refreshData(true);
      }
   }

   @Override
   public void onPause() {
      // Recorded before the superclass call, so it marks when the pause began.
      pauseTime = System.currentTimeMillis();
      super.onPause();

      Analytics.progressEvents.deleteObserver(progressObserver);
      Analytics.resumeEvents.deleteObserver(resumeObserver);
      Analytics.modeChangeEvents.deleteObserver(modeChangeObserver);
      Analytics.fragmentTimedEvents.deleteObserver(fragmentTimedObserver);
      Analytics.fragmentRefreshEvents.deleteObserver(fragmentRefreshObserver);
      Analytics.finishEvents.deleteObserver(finishObserver);
      Analytics.memoryEvents.deleteObserver(memoryObserver);

      // Emptying the queue makes a running RefreshThread clear refreshThread and exit at its next
      // check.
      synchronized (fragmentLock)
      {
         pendingFragments.clear();
      }
      launchedFromIntent = false;
      
      // When rated is not set, widgets are asked to update and dataLoaded is cleared, so the next
      // refreshData redoes the first-load work.
      if (!rated)
      {
         Intent updateWidgets = new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE");
         sendBroadcast(updateWidgets);

         dataLoaded = false;
      }
      
      UsageState.stopMonitoring();
   }

   @Override
   protected void onDestroy()
   {
      // The dialog from onCreateDialog holds resources that are released before the activity is
      // torn down.
      if (dialog != null)
      {
         dialog.release();
      }
      
      super.onDestroy();
      
      // Clearing running under startLock stops refreshData from starting new work after this
      // point; refreshThread is also dropped here.
      synchronized (startLock) 
      {
         running = false;
         refreshThread = null;
      }
   }

   /**
    * Mirrors the intent handling in onCreate for an activity that is already running, and clears
    * rated so observers act again.
    */
   @Override
   public void onNewIntent(Intent intent)
   {
      super.onNewIntent(intent);

      rated = false;
      if (intent.getBooleanExtra("clear_thresh", false)) {
          Intent newIntent = new Intent();
          newIntent.setAction("com.velnovel.android.mdm.THRESHOLD_CLEAR");
          this.sendBroadcast(newIntent);
      }

      if (intent.hasExtra("com.velnovel.android.mdm.notif_id")) {
          NotificationHandler handler = new NotificationHandler();
          handler.handle(intent, this);
          launchedFromIntent = true;
      } else if (intent.hasExtra("com.velnovel.android.mdm.UsageAlarm")) {
          AlarmHandler handler = new AlarmHandler();
          handler.handle(intent, this);
          launchedFromIntent = true;
      }
   }

   /**
    * The hardware menu key toggles the flyout and is consumed; any other key goes to the
    * superclass.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;
      switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:
         toggleMenu();
        handled = true;
            break;
      }

      if (!handled) {
            return super.onKeyDown(keyCode, event);
        }

      return handled;
   }

   /**
    * Id 75 creates a DataDialog and keeps it in the field so onDestroy and onUserLeaveHint can
    * release it.
    */
   @Override
   protected Dialog onCreateDialog(int id) {

      switch (id) {
      case 75:
         dialog = new DataDialog(this, this);
         return dialog;
      default:
         return super.onCreateDialog(id);
      }
   }
   
   /**
    * Leaving through home releases the dialog, marks the app as left unless rated is set, and
    * flags UsageState as backgrounded.
    */
   @Override
   public void onUserLeaveHint()
   {
	 if(dialog != null)
	 {
		dialog.release();
	 }
	   
     if(!rated)
     {
         leftApp = true;
     }
      UsageState.backgrounded = true;
      super.onUserLeaveHint();
   }

   /**
    * Back closes an open menu first; only with the menu closed does it mark the app as left and
    * finish as usual.
    */
   @Override
   public void onBackPressed()
   {
      if(menuOpen)
      {
         toggleMenu();
      }
      else
      {
         if(!rated)
         {
             leftApp = true;
         }
         
         super.onBackPressed();
      }
   }

   /**
    * Writes the current screen to a png in external storage and opens a share chooser,
    * attaching the image when it was saved
    */
   protected final void saveScreenshot()
   {
       FileOutputStream fOut = null;
       File saveFile = null;
       boolean save = false;

       // Saving needs writable external storage; otherwise save stays false and only text is
       // shared.
       File externalStorage = Environment.getExternalStorageDirectory();
       if ( externalStorage.canWrite() )
       {
           File path = new File(externalStorage, "mdm/screenshot");
           if( !path.exists() )
           {
               path.mkdirs();
           }
           
           // Naming by the current time in milliseconds gives each screenshot its own file, for
           // example 1400000000000.png.
           saveFile = new File(path, System.currentTimeMillis() + ".png");

           try {
               fOut = new FileOutputStream(saveFile);
           } catch (FileNotFoundException e) {
               Log.e(TAG, "Could not open screenshot file for writing");
           }

           if (fOut != null)
           {
               // The bitmap is made from the drawing cache before the cache is destroyed and
               // disabled again, so the view does not keep caching afterwards.
               rootLayout.setDrawingCacheEnabled(true);
               rootLayout.buildDrawingCache();
               Bitmap bmp = Bitmap.createBitmap(rootLayout.getDrawingCache());
               rootLayout.destroyDrawingCache();
               rootLayout.setDrawingCacheEnabled(false);
               // PNG is lossless, so the quality argument of 100 has no effect; save records
               // whether compression succeeded.
               save = bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
               try {
                   fOut.close();
               } catch (IOException e) {
                   Log.e(TAG, "Could not close screenshot file");
               }
           }
       }
       else
       {
           Log.e(TAG, "Cannot write to SD card");
       }

       Resources res = getResources();
       
       Intent intent = new Intent(android.content.Intent.ACTION_SEND);
       // The image stream is attached only when compression succeeded; subject and text are always
       // added.
       if (!save) {
           // just send the text
           intent.setType("text/plain");
       } else {
           // include the screenshot
           intent.setType("image/png");
           intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ saveFile.toString()));
       }

       intent.putExtra(Intent.EXTRA_SUBJECT, res.getString(StringIds.share_subject));
       intent.putExtra(Intent.EXTRA_TEXT, res.getString(StringIds.share_text));
       startActivity(Intent.createChooser(intent, res.getString(StringIds.share_chooser_title)));
   }

   /**
    * Runs when a dialog is hidden and checks the stored plan: with a start and state "0" it only
    * posts dialog 22, a start that fails to parse or has expired resets the state to "0" and posts
    * 22, and a missing start creates one at the default length with state "1" and posts 20.
    */
   @Override
   protected final void onDialogHidden() {
       String planStart = SettingsStore.getPlanStart(getContentResolver());
       String planState = SettingsStore.getPlanState(getContentResolver());
       
       // A null or empty start value means no plan has been recorded yet and takes the last
       // branch.
       if( planStart != null && !planStart.equals(""))
       {
           if( planState.equals("0"))
           {
               Analytics.showDialog.post(22);
           }
           else
           {
               // Plan starting date is recorded, check to see if plan has expired
               BillingPeriod startDate = null;
               try
               {
                   // A start value that does not parse is handled like an expired plan, and the
                   // method returns early because there is no date to compare.
                   startDate = new BillingPeriod(true, planStart, false);
               }
               catch (ParseException e)
               {
                   // If this throws an exception, default to unrated plan
                   Log.e(TAG, "Formatter error: " + e.getMessage());
                   try
                   {
                       SettingsStore.setPlanState(getContentResolver(), "0");
                   }
                   catch(Exception ex)
                   {
                       // Don't crash
                   }
                   sendLicensingChange();
                   Analytics.showDialog.post(22);
                   return;
               }
               
               // Built from the current time, to be compared with the stored start.
               BillingPeriod today = new BillingPeriod(System.currentTimeMillis());
               
               // Already expired
               if( today.compareTo(startDate) >= 0)
               {
                   try
                   {
                       SettingsStore.setPlanState(getContentResolver(), "0");
                   }
                   catch(Exception e)
                   {
                       // Continue on
                   }
                   sendLicensingChange();
                   Analytics.showDialog.post(22);
               }
               else
               {
                   // Not yet expired, check if the plan is longer than the default length
                   if( startDate.daysUntil(today) > AskLimits.DEFAULT_DAYS )
                   {
                       try
                       {
                           SettingsStore.setPlanState(getContentResolver(), "0");
                       }
                       catch(Exception e)
                       {
                           // Continue on
                       }
                       sendLicensingChange();
                       Analytics.showDialog.post(22);
                   }
               }
           }
       }
       else
       {
           // The new period is reset and sized to the default length before it is stored in text
           // form as the plan start.
           BillingPeriod newPeriod = new BillingPeriod();
           newPeriod.reset();
           newPeriod.setDays(AskLimits.DEFAULT_DAYS);
           
           try
           {
               SettingsStore.setPlanStart(getContentResolver(), newPeriod.toStorageString());
               SettingsStore.setPlanState(getContentResolver(), "1");
           }
           catch(Exception e)
           {
               // Continue on
           }
           sendLicensingChange();
           Analytics.showDialog.post(20);
       }
   }

   /**
    * Builds one fragment per page, reusing any the fragment manager already holds from an earlier
    * instance.
    */
   private void initFragments()
   {
      pageCount = 4;

      fragments = new Vector<Fragment>();
      fragmentTimestamps = new Vector<Long>();

      FragmentManager fm = this.getSupportFragmentManager();
      Fragment fragment = null;
      for (int i = 0; i < pageCount; i++)
      {
         // This is the tag FragmentPagerAdapter gives its fragments, built from the pager view id
         // and the position, so fragments restored after recreation are found here.
         fragment = fm.findFragmentByTag("android:switcher:" + AppResources.ViewIds.carousel_pager + ":" + i);
         if(fragment != null)
         {
            fragments.add(fragment);
         }
         else
         {
            // Page order is fixed: overview, data, plan, battery, matching updatePageTitle.
            switch (i)
            {
            case 0:
               fragments.add(Fragment.instantiate(this, OverviewFragment.class.getName()));
               break;
            case 1:
               fragments.add(Fragment.instantiate(this, DataFragment.class.getName()));
               break;
            case 2:
               fragments.add(Fragment.instantiate(this, PlanFragment.class.getName()));
               break;
            case 3:
               fragments.add(Fragment.instantiate(this, BatteryFragment.class.getName()));
               break;
            }
         }

         // Every page starts with a zero stamp, and retained instances survive configuration
         // changes.
         fragmentTimestamps.add(0L);
         fragments.get(i).setRetainInstance(true);
      }

      // Created here because onPause and the observers assume the queue exists.
      pendingFragments = new Vector<Fragment>();
   }
   
   /**
    * Inflates one indicator per fragment; the current page gets the selected image at alpha 220
    * and the others keep the default look, which onPageChanged restores with alpha 255.
    */
   private void initPageIndicators(LayoutInflater inflater)
   {
      indicatorContainer = (LinearLayout)findViewById(ViewIds.page_indicator_container);
      pageIndicators = new ImageView[fragments.size()];

      for (int i = 0; i < fragments.size(); ++i)
      {
         LinearLayout pageIndicator = (LinearLayout)inflater.inflate(AppResources.LayoutIds.page_indicator, indicatorContainer, false);
         pageIndicators[i] = (ImageView)pageIndicator.findViewById(AppResources.ViewIds.page_indicator_image);
         indicatorContainer.addView(pageIndicator);
      }

      // highlight the current page
      pageIndicators[currentPage].setImageResource(AppResources.DrawableIds.page_indicator_selected);
      pageIndicators[currentPage].setAlpha(220);
   }

   /**
    * Opens or closes the flyout with a scale and fade anchored at the menu's top-right corner,
    * then flips menuOpen; callers include the menu button, the menu key, back and outside touches.
    */
   protected final void toggleMenu() {
      if (this.menuOpen) {
         // close the info flyout
         contentContainer.setOnTouchListener(null);
         this.menuView.setOnTouchListener(null);
         // The view hides itself when the closing animation ends, so it stays visible while
         // shrinking.
         this.menuView.setHideAfterAnimation(true);

         // shrink towards the top right corner while fading out
         ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
         AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
         scale.setDuration(250L);
         // The fade is 25 ms shorter than the 250 ms scale, so the menu is invisible before it
         // finishes shrinking.
         fade.setDuration(225L);
         AnimationSet set = new AnimationSet(true);
         set.setInterpolator(new LinearInterpolator());
         set.addAnimation(scale);
         set.addAnimation(fade);
         this.menuView.startAnimation(set);
      }
      else {
         // make visible
         this.menuView.setHideAfterAnimation(false);
         this.menuView.setVisibility(View.VISIBLE);

         this.menuView.invalidate();
         this.menuView.requestLayout();

         // grow from the top right corner while fading in
         ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
         AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
         scale.setDuration(250L);
         fade.setDuration(250L);
         // The 25 ms offset makes the fade in end 25 ms after the scale.
         fade.setStartOffset(25L);
         AnimationSet set = new AnimationSet(true);
         set.setInterpolator(new LinearInterpolator());
         set.addAnimation(scale);
         set.addAnimation(fade);
         this.menuView.startAnimation(set);

         // hook up the content click listener to hide the menu again
         contentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
               if (menuOpen && event.getAction() == MotionEvent.ACTION_DOWN) {
                  // Hide menu
                  menuButton.performClick();
               }
               return true;
            }
            
         });

         // Returning true consumes all touches on the menu itself, so none reach the content
         // beneath it.
         this.menuView.setOnTouchListener(new View.OnTouchListener()
         {
            @Override
            public final boolean onTouch(View view, MotionEvent event)
            {
               if(event.getAction() == MotionEvent.ACTION_DOWN)
               {
                  //Swallow it
               }
               
               return true;
            }
         });
      }

      // flip the flag
      this.menuOpen = !this.menuOpen;
   }

   /**
    * Handles the menu entries and root-layout clicks; each entry sets rated before starting its
    * screen, so observers skip their work until onResume clears it.
    */
   protected final class MenuClickListener implements View.OnClickListener {

      @Override
      public final void onClick(View v) {

         // Every click first refreshes all fragments when startup is ready, even a click on the
         // root layout.
         if (StartupHelper.isReady())
         {
            refreshAll();
         }
         
         int id = v.getId();
         if (id == ViewIds.menu_share) {
            rated = true;
            DataFormatter.shareApp(activityRef);
         } else if (id == ViewIds.menu_about) {
            rated = true;
            Intent intent = new Intent(AbstractMainActivity.this, AboutActivity.class);
            startActivity(intent);
            overridePendingTransition(AppResources.AnimationIds.activity_enter, AppResources.AnimationIds.activity_exit);
         } else if (id == ViewIds.menu_limitation) {
            rated = true;
            Intent intent = new Intent(AbstractMainActivity.this, LimitationActivity.class);
            startActivity(intent);
            overridePendingTransition(AppResources.AnimationIds.activity_enter, AppResources.AnimationIds.activity_exit);
         } else if (id == ViewIds.menu_settings) {
            rated = true;
            Intent intent = new Intent(AbstractMainActivity.this, PhoneSettingsActivity.class);
            startActivity(intent);
            overridePendingTransition(AppResources.AnimationIds.activity_enter, AppResources.AnimationIds.activity_exit);
         } else if (id == ViewIds.menu_battery) {
            rated = true;
            startActivity(new Intent(AbstractMainActivity.this, BatteryActivity.class));
            overridePendingTransition(AppResources.AnimationIds.activity_enter, AppResources.AnimationIds.activity_exit);
         } else if (id == ViewIds.menu_rate) {
            rated = true;
            // Take the user to market
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+AbstractMainActivity.this.getPackageName()));
            AbstractMainActivity.this.startActivity(marketIntent);
            overridePendingTransition(AppResources.AnimationIds.activity_enter, AppResources.AnimationIds.activity_exit);
         } else if (id == ViewIds.menu_options) {
            rated = true;
            startActivity(new Intent(AbstractMainActivity.this, OptionsActivity.class));
            overridePendingTransition(AppResources.AnimationIds.activity_enter, AppResources.AnimationIds.activity_exit);
         } else if (id == ViewIds.root_layout) {
            // clicks on the root layout do nothing
         }
      }
   }

   /**
    * Keeps currentPage in range, moves the indicator highlight, stores the page, updates the title
    * and, once data is loaded, asks for a refresh of the new page.
    */
   protected final void onPageChanged(int index) {
      // The modulus maps any index into the pages; with four pages, index 5 gives 1.
      currentPage = index % pageCount;
      int lastIndex = lastPageIndex;
      int newIndex = currentPage;

      // update the page indicator
      pageIndicators[lastIndex].setImageResource(AppResources.DrawableIds.page_indicator_normal);
      pageIndicators[lastIndex].setAlpha(255);
      pageIndicators[newIndex].setImageResource(AppResources.DrawableIds.page_indicator_selected);
      pageIndicators[newIndex].setAlpha(220);

      // Committed at each change so onCreate restores the same page next launch.
      prefsEditor.putInt(NotificationAlerts.KEY_CURRENT_PAGE, currentPage);
      prefsEditor.commit();

      updatePageTitle(currentPage);

      lastPageIndex = currentPage;

      if(dataLoaded)
      {
         Fragment fragment = fragments.get(currentPage);
         if(fragment != null)
         {
            // Zeroing the stamp makes the 15-second check in FragmentTimedObserver pass for this
            // page, unless the worker stamps it again first.
            fragmentTimestamps.set(currentPage, 0L);
            Analytics.fragmentTimedEvents.post(fragment);
         }
      }
   }

   /**
    * Titles follow the page order from initFragments; any other value leaves the text unchanged
    * but still refits it.
    */
   private void updatePageTitle(int page) {
      switch (page) {
      case 0:
         pageTitle.setText(getResources().getString(StringIds.title_overview));
         break;
      case 1:
         pageTitle.setText(getResources().getString(StringIds.title_data));
         break;
      case 2:
            pageTitle.setText(getResources().getString(StringIds.title_plan));
         break;
      case 3:
         pageTitle.setText(getResources().getString(StringIds.title_battery));
         break;
      }
      
      // Refitting is needed after each change because the title view sizes its text to fit.
      pageTitle.refitText();
   }

   /**
    * Main refresh entry: it shows the welcome overlay when dialogs are blocked, does first-load
    * work once per load cycle, and queues the current page for RefreshThread unless the pager
    * moved in the last second.
    */
   protected final void refreshData(boolean force)
   {
      // Only the flag is read under the lock; after onDestroy the method does nothing.
      synchronized (startLock) {
         if(!running)
         {
            return;
         }
      }
      
      if(dialogsBlocked)
      {
         welcomeTitleView.setTypeface(Typeface.SANS_SERIF);
         welcomeBodyView.setTypeface(Typeface.SANS_SERIF);
         welcomeActionView.setTypeface(Typeface.SANS_SERIF);
         
         // Four welcome items joined with line breaks and rendered with Html.fromHtml; a first run
         // adds a fifth item.
         final String baseHtml = "-" +resources.getString(StringIds.welcome_item_1)+"<br>-" +resources.getString(StringIds.welcome_item_2)+"<br>-" +resources.getString(StringIds.welcome_item_3)+"<br>-" +resources.getString(StringIds.welcome_item_4);
         
         String notificationHtml = baseHtml;
         if(firstRun)
         {
            notificationHtml += "<br>-" + resources.getString(StringIds.welcome_item_new_user);
            welcomeTitleView.setText(StringIds.welcome_title);
         }
         else
         {
            welcomeTitleView.setText(StringIds.welcome_title);
         }
         
         welcomeBodyView.setText(Html.fromHtml(notificationHtml));
         
         welcomeActionView.setText(StringIds.welcome_action);
         // Tapping the overlay stores the dismissal, hides it, unblocks dialogs and shows the next
         // queued dialog.
         welcomeOverlay.setOnClickListener(new View.OnClickListener() 
         {
            @Override
            public final void onClick(View v) 
            {
               prefsEditor.putBoolean(NotificationAlerts.KEY_WELCOME_DISMISSED, true);
               prefsEditor.commit();
               welcomeOverlay.setVisibility(View.GONE);
               dialogsBlocked = false;
               
               showNextDialog();
            }
         });
         
         // The loading bar shown with the overlay in onCreate is hidden once the overlay has
         // content.
         loadingBar.setVisibility(View.GONE);
      }
      
      // A full load happens when nothing is loaded or AppDataManager asks for a reload; both force
      // the fragment refresh below.
      if(!dataLoaded || AppDataManager.needsReload)
      {
          if(!dataLoaded)
          {
              if( DataFormatter.isRatePending(this.getContentResolver()) )
              {
                  rateButton.setVisibility(View.VISIBLE);
                  rateDivider.setVisibility(View.VISIBLE);
              }

              // The plan check in onDialogHidden runs here only when DataFormatter reports that a
              // check is needed.
              if(DataFormatter.needsCheck(this.getContentResolver()))
              {
                  onDialogHidden();
              }

              // The stored mode is an ordinal into NetworkType.values(), defaulting to the
              // settings default, and it is written back so the key always exists afterwards.
              NetworkTypes.NetworkType defMode = SettingsStore.getDefaultMode(getContentResolver());
              currentMode =
                  NetworkTypes.NetworkType.values()[prefs.getInt(NotificationAlerts.KEY_CURRENT_MODE, defMode.ordinal())];
              prefsEditor.putInt(NotificationAlerts.KEY_CURRENT_MODE, currentMode.ordinal());
              prefsEditor.commit();
          }
         AppDataManager.needsReload = false;
         dataLoaded = true;
         force = true;
      }
      
      // Alarm checks are broadcast on each refresh except for launches from a notification or
      // alarm.
      if(!launchedFromIntent)
      {
         Intent checkAlarms = new Intent("com.velnovel.android.mdm.CHECK_ALARMS");
         sendBroadcast(checkAlarms);
      }

      // Queues only when skipRefresh is set or the pager is idle and at least 1000 ms have passed
      // since the last scroll-state change; otherwise the call changes nothing beyond the work
      // above.
      if (skipRefresh || (pagerScrollState == 0 && System.currentTimeMillis() - lastSwipeTime >= 1000)) {
          skipRefresh = false;
          
          synchronized (fragmentLock) {
              // A later call overwrites forceRefresh, so the worker uses the force value of the
              // most recent request.
              forceRefresh = force;
              Fragment fragment = fragments.get(currentPage);
              pendingFragments.add(fragment);
              while (pendingFragments.size() > 1) {
                  // Keep only the latest pending update
                  pendingFragments.remove(0);
              }
              // Checked under the same lock the worker uses to clear the field, so a request is
              // never left queued without a worker.
              if (refreshThread == null) {
                  refreshThread = new RefreshThread();
                  refreshThread.start();
              }
          }
      }
   }

   /* Thread that handles updating fragments */
   protected final class RefreshThread extends Thread
   {
      /**
       * Drains pendingFragments one fragment at a time, refreshing each with the current mode, and
       * exits clearing refreshThread once the queue is empty.
       */
      RefreshThread() {}

      @Override
      public final void run()
      {
         // Run in the background at the lowest priority
         android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

         // Starts from the time since the last swipe; it is recomputed only after a sleep.
         long deltaMillis = System.currentTimeMillis() - lastSwipeTime;
         boolean refreshed = false;
         for (;;) {
             // Waits in steps: a full second while the pager moves, or the rest of the second
             // since the last swipe, for example 700 ms when 300 ms have passed.
             if (pagerScrollState != 0 || deltaMillis < 1000) {
                 // If the pager is moving or was moving within the last second, sleep until it settles down
                 long sleepTime = pagerScrollState != 0 ? 1000 : (1000 - deltaMillis);
                 try {
                     Thread.sleep(sleepTime);
                 } catch (InterruptedException e) {
                 }
                 deltaMillis = System.currentTimeMillis() - lastSwipeTime;
                 continue;
             }
             
             // The stamp goes to the page current now; the observers compare against it for their
             // 15-second checks.
             fragmentTimestamps.set(currentPage, System.currentTimeMillis());

             synchronized (fragmentLock) {                 
                 refreshingFragment = null;
                 // Exiting and clearing refreshThread happen under fragmentLock, so a producer
                 // either sees the empty queue here or starts a new worker.
                 if (pendingFragments.size() == 0) {
                     refreshThread = null;
                     return;
                 }
                 
                 // Fragment and force flag are taken together under the lock so they belong to the
                 // same request.
                 refreshingFragment = pendingFragments.remove(0);
                 refreshed = forceRefresh;
             }

             // Both branches cast to UsageState and log any exception, so one failing refresh does
             // not stop the thread.
             if (refreshed) {
                 try {
                     ((UsageState)refreshingFragment).refresh(currentMode, true);
                 } catch (Exception e) {
                     Log.e(TAG, "Refresh exception: " + e.getMessage());
                 }
             } else {
                 try {
                     ((UsageState)refreshingFragment).refresh(currentMode, false);
                 } catch (Exception e) {
                     Log.e(TAG, "Refresh exception: " + e.getMessage());
                 }
             }
         }
      }
   }

   /* Observers */
   protected final class ProgressObserver implements Observer
   {
      /**
       * Progress events may arrive on any thread, so all view work is posted to the UI thread.
       */
      @Override
      public final void update(Observable observable, Object data) {
         final Integer progress = (Integer)data;

         runOnUiThread(new Runnable()
         {
            @Override
            public final void run()
            {
               // A null value marks the end of the download: the bar is hidden, dialog 15 is
               // posted, the usage, summary, limit and alert data are refreshed and a forced
               // refresh follows.
               if (progress == null)
               {
                  downloadContainer.setVisibility(View.GONE);
                  Analytics.showDialog.post(15);
                  
                  AppDataManager.refreshUsage();
                  AppDataManager.refreshSummary();
                  AppDataManager.refreshLimits();
                  AppDataManager.refreshAlerts();
                  refreshData(true);
               }
               else
               {

                  downloadContainer.setVisibility(View.VISIBLE);
                  // A value of 42 shows 42% through the format string and sets the bar to 42.
                  downloadText.setText(String.format(AbstractMainActivity.this.getResources().getString(AppResources.StringIds.download_progress_format), Integer.toString(progress.intValue()) + "%"));
                  downloadProgressBar.setProgress(progress.intValue());
               }
            }
         });
      }
   }

   /**
    * Shares a screenshot showing the overview title, removing itself until onResume sets it again
    * so repeated taps do nothing.
    */
   protected final class HelpClickListener implements View.OnClickListener
   {
      @Override
      public final void onClick(View v)
      {
         // Setting rated here stops observer-driven refreshes while the share screen is in front.
         helpButton.setOnClickListener(null);
         AbstractMainActivity.this.rated = true;
         
         pageTitle.setVisibility(View.GONE);
         pageTitle.setText(AbstractMainActivity.this.getResources().getString(StringIds.title_overview));
         pageTitle.refitText();

         // The capture must wait for layout so the title is drawn with its new text and size.
         final ViewTreeObserver observer = pageTitle.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
               @Override
               public final void onGlobalLayout()
               {
                  // Layout passes while the title is hidden are ignored; the first pass with it
                  // visible removes the listener and captures once.
                  if(pageTitle.getVisibility() == View.VISIBLE)
                  {
                     observer.removeGlobalOnLayoutListener(this);
                     saveScreenshot();
                  }
               }
            });

            // Making the title visible triggers the layout pass the listener waits for.
            pageTitle.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Finishes the activity on the UI thread whenever a finish event is posted.
    */
   protected final class FinishObserver implements Observer
   {
      @Override
      public final void update(Observable arg0, Object arg1) {
         runOnUiThread(new Runnable()
         {
            @Override
            public final void run()
            {
               finish();
            }
         });
      }
   }

   /**
    * On a mode change, unless rated is set, usage, limits and alerts are refreshed and a forced
    * refresh runs on the UI thread.
    */
   protected final class ModeChangeObserver implements Observer
   {
      @Override
      public final void update(Observable observable, Object data)
      {
         if(!AbstractMainActivity.this.rated)
         {
            // Lets the following refreshData skip the one-second swipe wait, so the mode change
            // shows at once.
            skipRefresh = true;
            AppDataManager.refreshUsage();
            AppDataManager.refreshLimits();
            AppDataManager.refreshAlerts();

            NetworkTypes.NetworkType newMode = (NetworkTypes.NetworkType)data;
            // A null mode keeps the current one.
            if (newMode != null) {
                currentMode = newMode;
            }

            runOnUiThread(new Runnable() {
               @Override
               public final void run() {
                  refreshData(true);
               }
            });
         }
      }
   }

   /**
    * On a resume event, unless rated is set, data is refreshed and the page is refreshed again
    * only when it is stale.
    */
   protected final class ResumeObserver implements Observer
   {
      @Override
      public final void update(Observable observable, Object data)
      {
         if(!AbstractMainActivity.this.rated)
         {
            AppDataManager.refreshUsage();
            AppDataManager.refreshLimits();
            AppDataManager.refreshAlerts();

            long delta = System.currentTimeMillis() - fragmentTimestamps.get(currentPage);
            // 60000 / 4 is 15000 ms; a page stamped 10 s ago is skipped, while a zeroed stamp
            // always passes.
            if(delta >= (60000 / 4))
            {
               NetworkTypes.NetworkType newMode = (NetworkTypes.NetworkType)data;
               if (newMode != null) {
                 currentMode = newMode;
               }

               runOnUiThread(new Runnable() {
                  @Override
                  public final void run() {
                     refreshData(false);
                  }
               });
            }
         }
      }
   }

   /**
    * Queues a forced refresh of the posted fragment when the current page's stamp is at least 15 s
    * old, starting a worker if none runs.
    */
   protected final class FragmentTimedObserver implements Observer {
      @Override
      public final void update(Observable o, Object fragment) {
         if(!AbstractMainActivity.this.rated)
         {
            // The age is taken from the current page, not from the fragment that was posted.
            long delta = System.currentTimeMillis() - fragmentTimestamps.get(currentPage);
            if (delta >= (60000 / 4)) // Force update after 15 seconds
            {
                synchronized (fragmentLock) {
                    forceRefresh = true;
                    pendingFragments.add((Fragment)fragment);
                    while (pendingFragments.size() > 1) {
                        // Keep only the latest pending update
                        pendingFragments.remove(0);
                    }
                    if (refreshThread == null) {
                        refreshThread = new AbstractMainActivity.RefreshThread();
                        refreshThread.start();
                    }
                }
            }
         }
      }
   }

   /**
    * Queues a forced refresh of the posted fragment with no age check, unless rated is set.
    */
   protected final class FragmentRefreshObserver implements Observer {
      @Override
      public final void update(Observable o, Object fragment) {
         if(!AbstractMainActivity.this.rated)
         {
            synchronized (fragmentLock) {
                forceRefresh = true;
                pendingFragments.add((Fragment)fragment);
                while (pendingFragments.size() > 1) {
                    // Keep only the latest pending update
                    pendingFragments.remove(0);
                }
                if (refreshThread == null) {
                    refreshThread = new AbstractMainActivity.RefreshThread();
                    refreshThread.start();
                }
            }
         }
      }
   }

   /**
    * On low memory each fragment runs its refreshAll.
    */
   protected final class MemoryLowObserver implements Observer {
      @Override
      public final void update(Observable arg0, Object arg1)
      {
         Log.e(TAG, "MemoryLowObserver");
         refreshAll();

         // The explicit collection is requested only on API levels before Honeycomb.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
             System.gc();
         }
      }
   }
   
   /**
    * Casts each shared fragment to UsageState and calls refreshAll on it, in page order.
    */
   private static void refreshAll()
   {
      for(int i = 0; i < fragments.size(); ++i) {
         ((UsageState)fragments.get(i)).refreshAll();
      }
   }
}
