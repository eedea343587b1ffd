package com.velnovel.android.mdm.gui.tablet.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.data.AppDataManager;
import com.velnovel.android.mdm.config.AskLimits;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.common.Startup;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.gui.Config;
import com.velnovel.android.mdm.gui.activity.ActivityAbstractDialogs;
import com.velnovel.android.mdm.gui.chart.DataModel;
import com.velnovel.android.mdm.gui.dialog.DataDialog;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.gui.general.CustomFonts;
import com.velnovel.android.mdm.gui.general.ResourceHelper;
import com.velnovel.android.mdm.gui.tablet.fragment.AbstractMdmFragment;
import com.velnovel.android.mdm.gui.tablet.fragment.AppListFragment;
import com.velnovel.android.mdm.gui.tablet.fragment.BarChartFragment;
import com.velnovel.android.mdm.gui.tablet.fragment.DataSummaryFragment;
import com.velnovel.android.mdm.gui.tablet.fragment.PieChartFragment;
import com.velnovel.android.mdm.gui.tablet.fragment.ToolbarFragment;
import com.velnovel.android.mdm.gui.view.MenuButtonManager;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkUtils;

import java.text.ParseException;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Semaphore;

/**
 * The main Tablet activity.
 */
public class AbstractMainActivity extends ActivityAbstractDialogs {

  /**
   * Toolbar fragment.
   */
  private static ToolbarFragment toolbarFragment = null;

  /**
   * Data summary fragment.
   */
  private static DataSummaryFragment dataSummaryFragment = null;

  /**
   * Bar chart fragment.
   */
  private static BarChartFragment barChartFragment = null;

  /**
   * App list fragment.
   */
  private static AppListFragment appListFragment = null;

  /**
   * Pie chart fragment.
   */
  private static PieChartFragment pieChartFragment = null;

  /**
   * Summary fragment data model.
   */
  private static DataModel summaryData = null;

  /**
   * Bar chart fragment data model.
   */
  private static DataModel barChartData = null;

  /**
   * App list fragment data model.
   */
  private static DataModel appData = null;

  /**
   * Pie chart fragment data model.
   */
  private static DataModel pieData = null;

  /**
   * True if the Activity has been initialized.
   */
  private static boolean initialized = false;

  /**
   * True if a data reload is needed.
   */
  private static boolean needsReload = false;

  /**
   * The orientation of the Display.
   */
  private static int orientation = 0;

  /**
   * Observer of finish events.
   */
  private final FinishObserver finishObserver = new FinishObserver();

  /**
   * Observer of data events.
   */
  private final DataObserver dataObserver = new DataObserver();

  /**
   * Observer of reload events.
   */
  private final ReloadObserver reloadObserver = new ReloadObserver();

  /**
   * Observer of apps events.
   */
  private final AppsObserver appsObserver = new AppsObserver();

  /**
   * Thread that is running the data refresh.
   */
  private RefreshThread refreshThread = null;

  /**
   * True if a refresh is waiting.
   */
  private boolean refreshPending = false;

  /**
   * Sync on.
   */
  private Object lock = new Object();

  /**
   * Allows only one refresh at a time.
   */
  private Semaphore refreshPermit = new Semaphore(1);

  /**
   * True if the activity was started with FLAG_ACTIVITY_CLEAR_TOP.
   */
  private boolean clearTop = false;

  /**
   * True if a dialog is shown.
   */
  private boolean dialogShown;

  /**
   * General dialog.
   */
  private DataDialog dialog = null;

  /**
   * Retained state.
   */
  private ResourceHelper retainedState = null;

  /**
   * True if retaining configuration instance.
   */
  private boolean retaining = false;

  /**
   * Support library fragment manager.
   */
  private FragmentManager fragmentManager;

  /**
   * Shared preferences.
   */
  SharedPreferences prefs;

  /**
   * Shared preferences editor.
   */
  SharedPreferences.Editor prefsEditor;

  /**
   * Initializes the Activity.
   *
   * @param savedInstanceState If the activity is being re-initialized
   *                           after previously being shut down, this
   *                           bundle will contain the most recently
   *                           supplied data.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Let the super create the view first
    super.onCreate(savedInstanceState);

    // Initialize global resources
    CustomFonts.init();
    Config.load();
    MenuButtonManager.initialize(getResources());

    // Save the screen orientation
    orientation = getOrientation();
    
    // If we have not yet performed startup, do so now.
    if (!Startup.started && !(Startup.started = DataFormatter.hasSetup(this))) {
      // Startup.started is assigned from hasSetup only while it is still false, so once setup is
      // found the check is not repeated in this process. Without setup, this launches the phone
      // LAUNCH action and closes, as it has none of the fragment and preference setup below.
      startActivity(new Intent("com.velnovel.android.mdm.phone.LAUNCH"));
      finish();
    } else {

      // If rotation isn't allowed, force portrait orientation.
      if (!getResources().getBoolean(AppResources.BoolValues.allowRotation))
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

      // Set the content view
      setContentView(AppResources.LayoutIds.tabletMain);

      // The fragment lookups below depend on setContentView having inflated the layout first. The
      // fragment fields are static, so each new instance repoints them at its own fragments.
      fragmentManager = getSupportFragmentManager();

      // Grab a handle to the fragments
      toolbarFragment =
        (ToolbarFragment) fragmentManager.findFragmentById(AppResources.ViewIds.toolbarFragment);
      dataSummaryFragment =
        (DataSummaryFragment) fragmentManager.findFragmentById(AppResources.ViewIds.dataSummaryFragment);
      barChartFragment =
        (BarChartFragment) fragmentManager.findFragmentById(AppResources.ViewIds.barChartFragment);
      appListFragment =
        (AppListFragment) fragmentManager.findFragmentById(AppResources.ViewIds.appListFragment);
      pieChartFragment =
        (PieChartFragment) fragmentManager.findFragmentById(AppResources.ViewIds.pieChartFragment);

      // Allow the fragments to retain their state when the screen rotates.
      dataSummaryFragment.setRetainInstance(true);
      // Retained fragments survive rotation together with the static data models, which onResume
      // can then reuse instead of fetching again.
      barChartFragment.setRetainInstance(true);
      appListFragment.setRetainInstance(true);
      pieChartFragment.setRetainInstance(true);

      // Initialize configuration of this Activity's fragments based on Display dimensions
      AbstractMdmFragment.initializeConfiguration();

      // The application preferences file.
      prefs =
    		  getSharedPreferences(NotificationAlerts.PREFS_NAME, Context.MODE_PRIVATE);
      prefsEditor = prefs.edit();

      // This is the state handed over by the previous instance's
      // onRetainCustomNonConfigurationInstance. It is attached here, before onCreateDialog(75)
      // runs, so the recreated DataDialog can be built from it.
      retainedState = 
    		  (ResourceHelper) getLastCustomNonConfigurationInstance();

      if (retainedState != null) {
        retainedState.attach(this);
      }

      // If this is our first time being launched...
      if (!initialized) {

        // Extract the intent extras
        Intent launchIntent = getIntent();

        // initialized is static and onPause clears it only when the activity is left (not on
        // rotation), so these extras are handled on the first create after leaving. onNewIntent
        // handles the same extras for a running instance.
        if (launchIntent.getBooleanExtra("clear_thresh", false)) {
          // Clear threshold notifications/events
          Intent intent = new Intent();
          intent.setAction("com.velnovel.android.mdm.THRESHOLD_CLEAR");
          this.sendBroadcast(intent);
        }

        // Handle clicks on in-app notifications
        if (launchIntent.hasExtra("com.velnovel.android.mdm.notif_id")) {
          showDialog(79, launchIntent.getExtras());
          // While dialogShown is set, onResume shows no connectivity warning and refreshAll sends
          // no CHECK_ALARMS broadcast. onPause resets it.
          dialogShown = true;
        } else if (launchIntent.hasExtra("com.velnovel.android.mdm.UsageAlarm")) {
          // Handle usage alarm notification
          showDialog(78, launchIntent.getExtras());
          dialogShown = true;
        }
      }
    }
  }

  /**
   * Called when the Activity has resumed.
   * Registers the observers and updates the
   * fragment models whenever the Activity resumes
   * or the screen is rotated.
   */
  @Override
  public void onResume() {
    super.onResume();

    // Register all observers
    Analytics.finishEvents.addObserver(finishObserver);
    // Observers are removed again in onPause, so events reach only a resumed activity.
    Analytics.dataEvents.addObserver(dataObserver);
    Analytics.reloadEvents.addObserver(reloadObserver);
    Analytics.appsEvents.addObserver(appsObserver);

    retaining = false;

    // clearTop is set by onNewIntent and consumed here once. The else branch also clears it when a
    // dialog was shown.
    if (!dialogShown && !clearTop) {
      if (!toolbarFragment.getCovered()) {
        // With data disabled, alert 63 is shown only if warnings are on (the default is true) and
        // WiFi is not connected.
        if (!NetworkUtils.isDataEnabled(this)) {
          // Data is disabled and WiFi is disconnected
          if (prefs.getBoolean(NotificationAlerts.KEY_SHOW_WARNINGS, true) &&
              !NetworkUtils.isWifiConnected(this)) {
            Analytics.showDialog.post(63);
          }
        } else {
          // Data is enabled
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // With data enabled, the alert is checked only below Gingerbread: not roaming,
            // warnings on, on a mobile network, and no WiFi.
            if (!NetworkUtils.isRoaming(this) &&
                prefs.getBoolean(NotificationAlerts.KEY_SHOW_WARNINGS, true) &&
                NetworkUtils.isMobileNetwork(this) &&
                !NetworkUtils.isWifiConnected(this)) {
              Analytics.showDialog.post(63);
            }
          }
        }
        
        
       
      }
    } else {
      clearTop = false;
    }

    // Uncover
    toolbarFragment.setCovered(false);

    // Because initialized is static it survives recreation. onPause clears it when leaving, but
    // keeps it on rotation and while the toolbar reports covered.
    if (initialized) {

      if (!needsReload) {

        refreshAll(true, true, true, true);

      } else {
        
        // needsReload is set by onPause on rotation and consumed once here.
        needsReload = false;

        AbstractMdmFragment.updateConfiguration();
        
        toolbarFragment.initialize();

        // A missing model forces a full refresh rather than passing null to updateData.
        if (summaryData == null || barChartData == null || appData == null || pieData == null) {
          refreshAll(true, true, true, true);
        } else {
	      dataSummaryFragment.updateData(summaryData);
	      barChartFragment.updateData(barChartData);
	      appListFragment.updateData(appData);
	      pieChartFragment.updateData(pieData);
        }

      }
    } else {

      // Register the service
      Intent intent = new Intent();
      // This branch runs on the first resume after initialized was cleared. refreshAll is what
      // sets initialized again.
      intent.setAction("com.velnovel.android.mdm.REGISTER_SERVICE");
      // A service is started by an explicit intent: this app's engine service
      intent.setPackage(getPackageName());
      startService(intent);

      //Notify everyone that the GUI is open
      Intent guiIntent = new Intent("com.velnovel.android.mdm.GUI_OPEN");
      sendBroadcast(guiIntent);
    }
  }

  /**
   * Called before the Activity is about to be destroyed.
   */
  @Override
  protected void onDestroy() {

    // While retaining, the dialog's state belongs to the next instance, so it is not released
    // here.
    if (dialog != null && !retaining) {
      dialog.release();
      retainedState = null;
    }
    super.onDestroy();
  }

  /**
   * Returns the dialog state to retain across
   * configuration changes.
   *
   * @return Application-specific data that should
   * be retained across configuration changes
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {

    if (dialog != null) {
      // Returns null when there is no dialog or it has no state, and then the next instance builds
      // a fresh dialog.
      retainedState = dialog.getRetainedState();

      if (retainedState != null) {
        retaining = true;
        // Detached so the retained state does not keep this destroyed activity. retaining stops
        // onDestroy from releasing the dialog.
        retainedState.detach();
        return retainedState;
      }
    }

    return null;
  }

  /**
   * Called when the Activity addresses a new Intent.
   *
   * @param intent The new intent that was started for the
   *               activity.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    toolbarFragment.setCovered(false);
    int flags = intent.getFlags();
    // Only flags exactly equal to FLAG_ACTIVITY_CLEAR_TOP set clearTop. Any additional flag leaves
    // it false.
    if (flags != 0 && flags == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
      clearTop = true;
    }

    // Unlike onCreate, these extras are handled whatever the value of initialized.
    if (intent.getBooleanExtra("clear_thresh", false)) {
      // Clear threshold notifications/events
      Intent clearIntent = new Intent();
      clearIntent.setAction("com.velnovel.android.mdm.THRESHOLD_CLEAR");
      sendBroadcast(clearIntent);
    }

    if (intent.hasExtra("com.velnovel.android.mdm.notif_id")) {
      showDialog(79, intent.getExtras());
      dialogShown = true;
    } else if (intent.hasExtra("com.velnovel.android.mdm.UsageAlarm")) {
      // Handle usage alarm notification
      showDialog(78, intent.getExtras());
      dialogShown = true;
    }

    // Update our MDM Event Info...
    ContentResolver ctRes = getContentResolver();
    Uri insertUri = Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/events");
    ContentValues values = new ContentValues();

    values.put("category_id", Integer.valueOf(0));

    values.put("owner_id", Integer.valueOf(1));

    values.put("tag_id", Integer.valueOf(103));

    values.put("interface_id", Integer.valueOf(0));

    values.put("value_1", "");
    values.put("value_2", "");

    try {
      // Every new intent inserts one fixed event row. A failed insert is logged and ignored, so
      // intent handling still completes.
      ctRes.insert(insertUri, values);
    } catch (Exception e) {
      Log.e("AbstractMainActivity", "updateMdmEventInfo, insert failed: " + e.toString());
    }
  }

  /**
   * Called when the Activity is about to be paused.
   */
  @Override
  public void onPause() {
    super.onPause();

    // Unregister Data Events
    Analytics.finishEvents.deleteObserver(finishObserver);
    Analytics.dataEvents.deleteObserver(dataObserver);
    Analytics.reloadEvents.deleteObserver(reloadObserver);
    Analytics.appsEvents.deleteObserver(appsObserver);

    // Cleared so the next resume can show warnings again unless a new dialog is opened.
    dialogShown = false;

    // Did the orientation change?
    if (getOrientation() == orientation) {
    	
      // Activity was just minimized
      if (!toolbarFragment.getCovered()) {

        // Request that the Widget update
        Intent intent = new Intent();
        // Same orientation and not covered means the activity was left. Clearing initialized makes
        // the next resume restart the service and rerun the period check.
        intent.setAction("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE");
        sendBroadcast(intent);

        initialized = false;
      }
    } else {

      // Screen rotation, refresh all on resume
      needsReload = true;
      // On rotation, initialized is kept and needsReload lets a later resume reuse the static models.
    }
  }

  /**
   * Creates dialogs with the associated id.
   *
   * @param id The identifier of the Dialog.
   * @return A dialog with the given identifier
   */
  @Override
  protected Dialog onCreateDialog(int id) {

    Dialog dialog;
    switch (id) {
      case 75 :
        {
          if (retainedState == null) {
            // The dialog is kept in a field so onDestroy, onUserLeaveHint and
            // onRetainCustomNonConfigurationInstance can release or save it.
            this.dialog =
              new DataDialog(this, this);
          } else {
            this.dialog =
              new DataDialog(this, this, retainedState);
          }

          dialog = this.dialog;
          break;
      }

      default :
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  /**
   * Called when the user is about to leave the Activity.
   */
  @Override
  public void onUserLeaveHint() {
    // Leaving is not a configuration change, so the dialog is released even while retaining.
    if (dialog != null) {
      dialog.release();
      retainedState = null;
    }
    super.onUserLeaveHint();
  }

  /**
   * Gets the screen orientation.
   *
   * @return The value of Configuration.orientation
   */
  private int getOrientation() {
    return getResources().getConfiguration().orientation;
  }

  /**
   * Checks the stored period and license status, resetting
   * them to defaults or marking them invalid as needed.
   */
  @Override
  protected final void onDialogHidden() {

    String periodStart = SettingsStore.getPeriodStart(getContentResolver());
    String status = SettingsStore.getStatus(getContentResolver());

    // An empty or missing period start resets to a default period of AskLimits.DEFAULT_DAYS with
    // status "1". A status of "0" only shows alert 22. Otherwise the stored period is validated.
    if (periodStart == null || periodStart.equals("")) {

      //No data in the database; reset plan data to defaults
      BillingPeriod newPeriod = new BillingPeriod();

      newPeriod.reset();
      newPeriod.setDuration(AskLimits.DEFAULT_DAYS);

      try {
        // Write failures are ignored, and sendLicensingChange and the alert still run.
        SettingsStore.setPeriodStart(getContentResolver(), newPeriod.serialize());
        SettingsStore.setStatus(getContentResolver(), "1");
      } catch (Exception e) {}
      sendLicensingChange();
      Analytics.showDialog.post(20);

    } else if (status.equals("0")) {

      Analytics.showDialog.post(22);

    } else {

      BillingPeriod stored = null;

      try {
        stored = new BillingPeriod(true, periodStart, false);
      } catch (ParseException e) {
        Log.e("AbstractMainActivity", "Formatter error: " + e.getMessage());
        // An unparsable stored period is treated as invalid and sets status "0".
        try {
          SettingsStore
          .setStatus(getContentResolver(), "0");

        } catch (Exception ex) {}
        sendLicensingChange();
        Analytics.showDialog.post(22);
        return;
      }

      BillingPeriod compare = new BillingPeriod(System.currentTimeMillis());

      // The stored period is marked invalid when the current-time period compares at or after it,
      // or when more than DEFAULT_DAYS separate them.
      if (compare.compareTo(stored) >= 0 || stored.daysBetween(compare) > AskLimits.DEFAULT_DAYS) {

        try {
          SettingsStore
          .setStatus(getContentResolver(), "0");
        } catch (Exception e) {}
        sendLicensingChange();
        Analytics.showDialog.post(22);
      }
    }
  }

  /**
   * Refreshes all or some of the fragments.
   * @param updateSummary If Summary should be updated, else
   *        the last known set of data will be used.
   * @param updateBarChart If Barchart should be updated, else
   *        the last known set of data will be used.
   * @param updateAppList If the app list should be updated.
   * @param updatePieChart If the pie chart should be updated.
   */
  private void refreshAll(boolean updateSummary,
                          boolean updateBarChart,
                          boolean updateAppList,
                          boolean updatePieChart) {

    // The CHECK_ALARMS broadcast is skipped while a notification dialog is up.
    if (!dialogShown) {
      //Setup plans
      Intent update =
        new Intent("com.velnovel.android.mdm.CHECK_ALARMS");
      sendBroadcast(update);
    }

    // The period check runs only on the first refresh after initialized was cleared, and only if
    // DataFormatter.needsCheck reports one. Setting initialized afterwards skips it on later
    // calls.
    if (!initialized && DataFormatter.needsCheck(getContentResolver())) {
      onDialogHidden();
    }

    initialized = true;

    // refreshAll can run off the UI thread, for example from dataEvents notified by RefreshThread,
    // so the toolbar work is posted to the UI thread.
    runOnUiThread(new Runnable() {

      @Override
      public final void run() {
        // Initialize the ToolbarFragment.
        toolbarFragment.initialize();
      }
    });

    // At most one RefreshThread runs at a time. A request that arrives meanwhile only sets
    // refreshPending. When the running thread ends it fires one dataEvents notification, so
    // several requests collapse into one full refresh. The check and the acquire share the lock
    // with the release, so a request cannot fall between the thread's release and its pending
    // check.
    synchronized (lock) {
      if (refreshPermit.availablePermits() == 0) {
        refreshPending = true;
        return;
      } else {
        try {
          refreshPermit.acquire();
        } catch (InterruptedException e) {}
      }
    }

    refreshThread =
      new RefreshThread(updateSummary, updateBarChart, updateAppList, updatePieChart);
    refreshThread.start();

  }

  /**
   * A thread to refresh all fragments in the Activity.
   */
  private final class RefreshThread extends Thread {

    /**
     * true if the summary should be updated.
     */
    boolean updateSummary;

    /**
     * true if the bar chart should be updated.
     */
    boolean updateBarChart;

    /**
     * true if the app list should be updated.
     */
    boolean updateAppList;

    /**
     * true if the pie chart should be updated.
     */
    boolean updatePieChart;

    /**
     * Master constructor.
     * @param updateSummary to update summary?
     * @param updateBarChart to update bar chart?
     * @param updateAppList to update app list?
     * @param updatePieChart to update pie chart?
     */
    RefreshThread(boolean updateSummary, boolean updateBarChart,
                  boolean updateAppList, boolean updatePieChart) {
      this.updateSummary = updateSummary;
      this.updateBarChart = updateBarChart;
      this.updateAppList = updateAppList;
      this.updatePieChart = updatePieChart;
    }

    /**
     * Refreshes all fragments.
     */
    @Override
    public final void run() {

      AbstractMdmFragment.updateConfiguration();
      
      // Any exception stops the remaining fragments but still reaches the release below, so later
      // refreshes are not blocked.
      try {
        // Refresh the summary fragment
        if (updateSummary) {
          // The models are stored in static fields for reuse by onResume after rotation.
          summaryData = dataSummaryFragment.getData();
          dataSummaryFragment.updateData(summaryData);
        }

        
        // Refresh the bar chart fragment
        if (updateBarChart) {
          barChartData = barChartFragment.getData();
          barChartFragment.updateData(barChartData);
        }

        // Refresh the combo app list/pie chart fragment
        if (updateAppList || updatePieChart) {
          // The app list and pie chart each fetch their own model, in their own data type.
          appData = appListFragment.getData();
          appListFragment.updateData(appData);
          pieData = pieChartFragment.getData();
          pieChartFragment.updateData(pieData);

        }
      } catch (Exception e) {
        Log.e("AbstractMainActivity", "RefreshThread, refresh failed: " + e.toString());
      }

      // Done. Release the semaphore
      synchronized (lock) {
        refreshPermit.release();
        if (refreshPending) {
          refreshPending = false;
          Analytics.dataEvents.post(null);
        }
      }
    }
  }

  // ================================================================
  // Observers
  // ================================================================

  /**
   * The AppsObserver notifies the app list,
   * and pie chart to display the
   * loading progress indicator and then refresh
   * with the new data type.
   */
  private final class AppsObserver implements Observer {

    /**
     * Performs the action taken when the observable
     * is notified of a runtime event.
     *
     * @param observable The observable object.
     * @param data       The data parameter is the data object
     */
    @Override
    public final void update(Observable observable, Object data) {

      // Events arriving while the toolbar is covered are dropped, not queued.
      if (!toolbarFragment.getCovered()) {

        appListFragment.showLoadingProgress();
        pieChartFragment.showLoadingProgress();

        // The data type is switched before refreshAll so that the refresh fetches data of the new
        // type.
        appListFragment.updateDataType();
        pieChartFragment.updateDataType();

        refreshAll(false, false, true, true);

      }
    }
  }

  /**
   * The ReloadObserver shows the loading progress on the
   * summary, bar chart, app list, and pie chart fragments
   * and then refreshes them.
   */
  private final class ReloadObserver implements Observer {

    /**
     * Performs the action taken when the observable
     * is notified of a runtime event.
     *
     * @param observable The observable object.
     * @param data       The data parameter is the data object
     */
    @Override
    public final void update(Observable observable, Object data) {

      if (!toolbarFragment.getCovered()) {
        // These AppDataManager calls run before refreshAll, so they precede the background getData
        // calls.
        AppDataManager.refreshSummary();
        AppDataManager.refreshBarChart();
        AppDataManager.refreshAppList();

        dataSummaryFragment.showLoadingProgress();
        barChartFragment.showLoadingProgress();
        appListFragment.showLoadingProgress();
        pieChartFragment.showLoadingProgress();

        refreshAll(true, true, true, true);
      }
    }
  }

  /**
   * The DataObserver refreshes the summary, bar chart,
   * app list, and pie chart fragments when notified.
   */
  private final class DataObserver implements Observer {

    /**
     * Performs the action taken when the observable
     * is notified of a runtime event.
     *
     * @param observable The observable object.
     * @param data       The data parameter is the data object
     */
    @Override
    public final void update(Observable observable, Object data) {

      if (!toolbarFragment.getCovered()) {
        AppDataManager.refreshSummary();
        AppDataManager.refreshBarChart();
        AppDataManager.refreshAppList();
        refreshAll(true, true, true, true);
      }
    }
  }

  /**
   * Closes the current activity when notified.
   */
  protected final class FinishObserver implements Observer {

    /**
     * Finishes the activity on the UI thread.
     *
     * @param observable The observable object.
     * @param data Extra data sent with the notification
     */
    @Override
    public final void update(Observable observable, Object data) {
      // The notifying thread may be any thread, so finish is posted to the UI thread.
      runOnUiThread(new Runnable() {

        @Override
        public final void run() {
          finish();
        }

      });
    }
  }

}
