package com.velnovel.android.mdm.client.common.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.billing.PurchaseState;
import com.velnovel.android.mdm.client.common.billing.PurchaseStore;
import com.velnovel.android.mdm.client.common.data.UsageSource;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.dialog.PlanExitDialog;
import com.velnovel.android.mdm.common.sdk.entities.AvailablePlan;
import com.velnovel.android.mdm.common.sdk.entities.AvailableRegion;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.mdm.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.mdm.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.mdm.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.mdm.service.entities.ImportExportResponse;
import com.velnovel.android.mdm.service.entities.ImportExportResponseTypeEnum;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.RemainingUsageCalculator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;
import app.injection.ActivityType;
import app.plan.PlanRecommender;
import plans.Plan;

/**
 * Base of the older screens: a titled screen with one content layout, whose content is set up in
 * onScreenReady once the app's engine answers.
 */
public abstract class DrawerActivity extends UsageViewBaseActivity implements PlanRecommender.Listener
{
   /** The plan matcher needs this many days of stored usage before it recommends. */
   private static final int DAYS_OF_USAGE_NEEDED = 7;

   private final int titleRes;
   private final int iconRes;
   private final boolean showIndicator;
   private final boolean enableDrawer;
   private final int layoutRes;
   private final int drawerLayoutRes;

   protected boolean hasRightDrawer;
   protected boolean drawerToggleEnabled = true;
   protected boolean menuItemsVisible = true;
   /** A screen that sets this goes back instead of showing the loading overlay. */
   protected boolean backOnLoadingOverlay;
   protected int pendingUiUpdate = -1;
   protected int pendingTutorialUpdate = -1;
   /** Set to read the plan configs afresh on the next getPlanConfigs. */
   protected boolean refreshPlanConfigs;
   protected SharedPreferences preferences;
   protected SharedPreferences.Editor preferencesEditor;
   protected final ScreenTracker screenTracker = new ScreenTracker();
   private View loadingView;

   /** A child screen goes back to its parent from the home button. */
   protected boolean isChildScreen;

   /** The user's purchase, read from the store each time the screen comes back. */
   protected PurchaseState mPurchaseState;

   private AlertDialog paywallDialog;

   /** A screen that sets its own content in setUpContent. */
   public DrawerActivity()
   {
      this(0, 0, false, false, 0, false);
   }

   public DrawerActivity(int titleRes, boolean showIndicator, boolean enableDrawer, int layoutRes, boolean scrollable)
   {
      this(titleRes, 0, showIndicator, enableDrawer, layoutRes, scrollable);
   }

   public DrawerActivity(int titleRes, boolean showIndicator, boolean enableDrawer, int layoutRes, boolean scrollable, int drawerLayoutRes)
   {
      this(titleRes, 0, showIndicator, enableDrawer, layoutRes, scrollable, drawerLayoutRes);
   }

   public DrawerActivity(int titleRes, int iconRes, boolean showIndicator, boolean enableDrawer, int layoutRes, boolean scrollable)
   {
      this(titleRes, iconRes, showIndicator, enableDrawer, layoutRes, scrollable, 0);
   }

   /** With a drawer layout, the content layout goes into its drawer_content frame. */
   public DrawerActivity(int titleRes, int iconRes, boolean showIndicator, boolean enableDrawer, int layoutRes, boolean scrollable, int drawerLayoutRes)
   {
      this.drawerLayoutRes = drawerLayoutRes;
      this.titleRes = titleRes;
      this.iconRes = iconRes;
      this.showIndicator = showIndicator;
      this.enableDrawer = enableDrawer;
      this.layoutRes = layoutRes;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // These screens title themselves and put their menus in the window's action bar.
      setTheme(R.style.Theme_Mdm_ActionBar);
      super.onCreate(savedInstanceState);
      preferences = getPrefs();
      preferencesEditor = getPrefsEditor();
      if (drawerLayoutRes != 0)
      {
         setContentView(drawerLayoutRes);
         getLayoutInflater().inflate(layoutRes, (ViewGroup) findViewById(R.id.drawer_content), true);
      }
      else if (layoutRes != 0)
      {
         setContentView(layoutRes);
      }
      if (titleRes != 0)
      {
         setTitle(titleRes);
      }
      if (getSupportActionBar() != null)
      {
         if (iconRes != 0)
         {
            getSupportActionBar().setIcon(iconRes);
         }
         getSupportActionBar().setDisplayHomeAsUpEnabled(isChildScreen || showIndicator);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      if (item.getItemId() == android.R.id.home)
      {
         onBackPressed();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onResume()
   {
      mPurchaseState = PurchaseStore.getPurchaseState(this);
      super.onResume();
   }

   /**
    * The engine answered (BaseActivity's resume asks it): the screen's content is set up now.
    */
   @Override
   public void onComplete()
   {
      super.onComplete();
      setUpContent();
      loadPreferences();
      if (isServiceConnected())
      {
         getPlanConfigs();
         onConnectToEngineComplete();
         onInitialDataLoaded();
      }
      else
      {
         onNotReady();
      }
      onScreenReady();
   }

   /** Reads the screen's preferences once the engine answers. */
   protected void loadPreferences()
   {
   }

   protected void onConnectToEngineComplete()
   {
   }

   protected void onInitialDataLoaded()
   {
   }

   /** The engine can't be reached. */
   protected void onNotReady()
   {
   }

   /** The data the screen shows changed. */
   protected void onDataInvalidated()
   {
   }

   /** The plans the screen shows usage for. */
   protected List<Plan> getPlanConfigs()
   {
      return new ArrayList<Plan>();
   }

   protected final boolean isEngineConnected()
   {
      return isServiceConnected();
   }

   /** Builds the screen's content once the engine answers. */
   protected void setUpContent()
   {
   }

   /** Records when the app last checked in for the given reason, in the engine's preferences. */
   protected final void checkIn(CheckInReasonEnum reason)
   {
      syncUpdatePreference("check_in_" + reason.name(), String.valueOf(System.currentTimeMillis()));
   }

   protected final void syncSendCheckInWithReason(CheckInReasonEnum reason)
   {
      checkIn(reason);
   }

   protected final void sendLeanplumEvent(LeanplumEventsEnum event)
   {
      Logger.info("DrawerActivity", "Event " + event.name());
   }

   protected final boolean getBooleanPreference(String name, boolean defaultValue)
   {
      return preferences.getBoolean(name, defaultValue);
   }

   protected final void putBooleanPreference(String name, Boolean value)
   {
      preferencesEditor.putBoolean(name, value).apply();
   }

   protected final void setToolbarTitle(String title)
   {
      setTitle(title);
   }

   protected final void setActionBarTitle(String title)
   {
      setToolbarTitle(title);
   }

   protected final void setUpNavigationEnabled(boolean enabled)
   {
      if (getSupportActionBar() != null)
      {
         getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
      }
   }

   protected final void setUpNavigation(boolean enabled)
   {
      setUpNavigationEnabled(enabled);
   }

   /** Shows the loading layout over the screen, which takes no input while it shows. */
   protected final void setLoadingView(int loadingLayoutRes, boolean show)
   {
      ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
      if (loadingView != null)
      {
         root.removeView(loadingView);
         loadingView = null;
      }
      if (show)
      {
         FrameLayout overlay = new FrameLayout(this);
         overlay.setClickable(true);
         getLayoutInflater().inflate(loadingLayoutRes, overlay, true);
         root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         loadingView = overlay;
      }
   }

   protected void setLoadingOverlay(boolean isLoading)
   {
      setLoadingView(R.layout.loading_spinner, isLoading);
   }

   protected final boolean isUiLocked()
   {
      return loadingView != null;
   }

   /** Shows or hides the plan matcher's content frame. */
   protected final void showPlanMatcherContent(boolean show)
   {
      View content = findViewById(R.id.content_frame);
      if (content != null)
      {
         content.setVisibility(show ? View.VISIBLE : View.GONE);
      }
   }

   /** The app posts no plan matcher notification of its own, so there is none to cancel. */
   protected final void syncCancelPlanMatcherNotifications()
   {
   }

   /** The app is registered once its subscriber is stored. */
   protected final boolean isRegistered()
   {
      return syncFetchActiveSubscriber() != null;
   }

   protected final MobileSubscriber syncFetchActiveSubscriber()
   {
      return PersistentStoreManager.getInstance().fetchMobileSubscriber(ServiceLocator.getInstance().getSubscriberId());
   }

   protected final List<VelraNexDevice> syncFetchAllVelraNexDevices()
   {
      return getController().syncFetchAllVelraNexDevices();
   }

   protected final boolean syncUpdateVelraNexConfig(VelraNexPlanConfig config)
   {
      return getController().syncUpdateVelraNexConfig(config);
   }

   protected final boolean planRecommendationIsAvailable()
   {
      return PlanRecommender.getInstance().isAvailable(this);
   }

   /** Days until a week of usage is stored on the mobile plan; a week with no usage yet. */
   protected final int getDaysUntilReady()
   {
      Date earliest = PersistentStoreManager.getInstance().fetchEarliestUsageDate(syncFetchPlanByType(PlanModeTypeEnum.Mobile), com.velnovel.android.mdm.service.entities.UsageCategoryEnum.Data);
      if (earliest.getTime() == 0)
      {
         return DAYS_OF_USAGE_NEEDED;
      }
      long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - earliest.getTime());
      return (int) Math.max(0, DAYS_OF_USAGE_NEEDED - days);
   }

   private String countryIso()
   {
      return syncFetchPreference("last_known_network_country_iso", "US");
   }

   protected final List<AvailableRegion> syncFetchAvailableRegions()
   {
      return PlanRecommender.getInstance().fetchAvailableRegions(this, countryIso());
   }

   protected final AvailableRegion syncFetchDefaultRegion()
   {
      return PlanRecommender.getInstance().getDefaultRegion();
   }

   /** Fetches the plans of the chosen region; the answer comes to onPlanMatcherResponse. */
   protected final void asyncSendPlansFetchRequest()
   {
      PlanRecommender.getInstance().asyncFetchPlans(this, countryIso(), syncFetchPreference("region_request_default_region", null), this);
   }

   protected final void asyncStartUpdatePlanOrder()
   {
      PlanRecommender.getInstance().asyncUpdatePlanOrder(this);
   }

   protected final boolean syncIsPriceUpdateReady()
   {
      return PlanRecommender.getInstance().isPriceUpdateReady();
   }

   protected final boolean syncIsPlanOrderingReady()
   {
      return PlanRecommender.getInstance().isPlanOrderingReady();
   }

   /** Prices and ordering being ready is told to onPlanMatcherResponse. */
   protected final void syncRegisterPlanMatcherListener()
   {
      PlanRecommender.getInstance().registerReadyListener(this);
   }

   protected final List<String> syncFetchAllDistinctCarrierNames()
   {
      return PlanRecommender.getInstance().getDistinctCarrierNames();
   }

   protected final List<AvailablePlan> syncAllRecommendedPlansWithoutDetails(boolean validOnly, RecommendedPlanFilter filter)
   {
      return PlanRecommender.getInstance().getRecommendedPlans(validOnly, filter);
   }

   protected final int syncFetchAvailablePlanCount()
   {
      return PlanRecommender.getInstance().getAvailablePlanCount();
   }

   protected final void syncUpdateLastSeenAvailablePlanOrder()
   {
      PlanRecommender.getInstance().updateLastSeenOrder();
   }

   /** The plans come to onFetchedRecommendedPlansInRange. */
   protected final void asyncFetchRecommendedPlansInRange(int fromOrder, int toOrder, boolean withoutDetails, boolean validOnly, RecommendedPlanFilter filter)
   {
      PlanRecommender.getInstance().asyncFetchRecommendedPlansInRange(fromOrder, toOrder, withoutDetails, validOnly, filter, this);
   }

   @Override
   public void onPlanMatcherResponse(PlanMatcherResponse response)
   {
   }

   @Override
   public void onFetchedRecommendedPlansInRange(List<AvailablePlan> plans)
   {
   }

   /** Reports the screen the user is on to the app's analytics. */
   protected final class ScreenTracker
   {
      private String screen;
      public final Reporter reporter = new Reporter();

      public void setScreen(String screen)
      {
         this.screen = screen;
      }

      public final class Reporter
      {
         public void report()
         {
            analyticsTracker.setUserAttribute(screen, "screen");
         }
      }
   }

   protected final void savePreference(String name, String value)
   {
      syncUpdatePreference(name, value);
   }

   protected void onScreenReady()
   {
      finishIfImportDone();
      showProgress(false);
   }

   /** A screen that imports data closes here once its import is over. */
   protected void finishIfImportDone()
   {
   }

   protected final void showImportProgress(boolean show)
   {
      View spinner = findViewById(R.id.loading_spinner);
      if (spinner != null)
      {
         spinner.setVisibility(show ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * Restores the backup into the app's database on a background thread: every table the backup
    * shares with the database gets the backup's rows, all or none. The result comes to
    * onImportResult on the main thread.
    */
   protected final void asyncImportBackup(final File backup)
   {
      final Handler mainHandler = new Handler(Looper.getMainLooper());
      new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            final ImportExportResponse response = new ImportExportResponse();
            response.setType(ImportExportResponseTypeEnum.Import);
            response.setPath(backup.getPath());
            response.setResult(importBackup(backup));
            mainHandler.post(new Runnable()
            {
               @Override
               public void run()
               {
                  onImportResult(response);
               }
            });
         }
      }).start();
   }

   private static boolean importBackup(File backup)
   {
      // A file that is no sound database must not reach the app's own connection: there SQLite
      // reports it as corruption, and Android then deletes the app's database.
      if (!isSoundDatabase(backup))
      {
         return false;
      }
      SQLiteDatabase db = PersistentStoreManager.getInstance().helper.getWritableDatabase();
      try
      {
         db.execSQL("ATTACH DATABASE ? AS backup", new Object[] { backup.getPath() });
      }
      catch (SQLException e)
      {
         Logger.warn("DrawerActivity", "Backup not readable: " + e.getMessage());
         return false;
      }
      try
      {
         List<String> tables = new ArrayList<String>();
         Cursor cursor = db.rawQuery("SELECT name FROM backup.sqlite_master WHERE type = ? AND name IN (SELECT name FROM main.sqlite_master WHERE type = ?) AND name NOT LIKE ? AND name <> ?",
               new String[] { "table", "table", "sqlite_%", "android_metadata" });
         try
         {
            while (cursor.moveToNext())
            {
               tables.add(cursor.getString(0));
            }
         }
         finally
         {
            cursor.close();
         }
         if (tables.isEmpty())
         {
            return false;
         }
         db.beginTransaction();
         try
         {
            for (String table : tables)
            {
               db.execSQL("DELETE FROM main.\"" + table + "\"");
               db.execSQL("INSERT INTO main.\"" + table + "\" SELECT * FROM backup.\"" + table + "\"");
            }
            db.setTransactionSuccessful();
         }
         finally
         {
            db.endTransaction();
         }
         // Totals worked out from the replaced usage are dropped, as after a plan change.
         RemainingUsageCalculator.cache.clear();
         PersistentStoreManager.getInstance().helper.clearCaches();
         return true;
      }
      catch (SQLException e)
      {
         Logger.warn("DrawerActivity", "Backup not restored: " + e.getMessage());
         return false;
      }
      finally
      {
         db.execSQL("DETACH DATABASE backup");
      }
   }

   private static boolean isSoundDatabase(File file)
   {
      SQLiteDatabase backupDb = null;
      try
      {
         backupDb = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY, new DatabaseErrorHandler()
         {
            @Override
            public void onCorruption(SQLiteDatabase dbObj)
            {
               // The backup stays as it is: it is only read.
            }
         });
         Cursor cursor = backupDb.rawQuery("PRAGMA quick_check", null);
         try
         {
            return cursor.moveToFirst() && "ok".equals(cursor.getString(0));
         }
         finally
         {
            cursor.close();
         }
      }
      catch (SQLException e)
      {
         Logger.warn("DrawerActivity", "Backup not readable: " + e.getMessage());
         return false;
      }
      finally
      {
         if (backupDb != null)
         {
            backupDb.close();
         }
      }
   }

   public void onImportResult(ImportExportResponse response)
   {
      Logger.info("DrawerActivity", "Import of " + response.getPath() + (response.getResult() ? " done" : " failed"));
   }

   /** The screen's usage source; screens without usage have none. */
   protected UsageSource createUsageSource()
   {
      return null;
   }

   protected boolean isDrawerAllowed()
   {
      return enableDrawer;
   }

   /** Opens the given screen, as the newer screens' drawer does. */
   public void navigateTo(ActivityType screen)
   {
      closeDrawer();
      startActivity(new Intent(this, screen.getMdMClass()));
   }

   /** The older screens show no drawer, so there is none open to close. */
   protected final void closeDrawer()
   {
   }

   /** A confirmed exit dialog leaves the screen, for the screen the user picked if any. */
   @Override
   public void onDialogNegative(AppDialog dialog)
   {
      if (dialog.getDialogType() == DialogType.PlanExitDialog)
      {
         ActivityType screen = (ActivityType) dialog.getArgs().getSerializable(PlanExitDialog.ARG_SCREEN);
         if (screen != null)
         {
            startActivity(new Intent(this, screen.getMdMClass()));
         }
         finish();
         return;
      }
      super.onDialogNegative(dialog);
   }

   /**
    * Marks the plan configured (or not, once cleared) in the engine's store and brings the widgets
    * up to date with it.
    */
   protected final void updateApplicationConfigs(PlanConfig config, boolean configured)
   {
      config.setIsConfigured(configured);
      PersistentStoreManager.getInstance().updatePlanConfig(config);
      getController().syncForceUpdateWidgets();
   }

   /**
    * The end of a usage window from start: the candidate end, or the end of the plan period that
    * holds start for the plans of that category, whichever is later.
    */
   protected final long resolveEndTime(long start, long end, List<PlanConfig> configs, UsageCategoryEnum category)
   {
      long resolved = end;
      for (PlanConfig config : configs)
      {
         if (config.getUsageCategory() == category)
         {
            resolved = Math.max(resolved, config.clampToPeriodBoundary(new Date(start), PeriodBoundary.EndBoundary).getTime());
         }
      }
      return resolved;
   }

   protected final boolean isServiceConnected()
   {
      return getController() != null && getController().connected;
   }

   protected void showProgress(boolean show)
   {
      View progress = findViewById(R.id.progress_bar);
      if (progress != null)
      {
         progress.setVisibility(show ? View.VISIBLE : View.GONE);
      }
   }

   protected final void setContentFragment(Fragment fragment)
   {
      getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
   }

   /**
    * Tells the user that the option needs the paid version; with finishOnCancel the screen closes
    * when the user turns it down.
    */
   protected final void showPaywall(final boolean finishOnCancel)
   {
      if (paywallDialog != null && paywallDialog.isShowing())
      {
         return;
      }
      paywallDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.Paywall_Title)
            .setMessage(R.string.Paywall_Message)
            .setPositiveButton(R.string.OK, null)
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
               @Override
               public void onCancel(DialogInterface dialog)
               {
                  if (finishOnCancel)
                  {
                     finish();
                  }
               }
            })
            .show();
   }

   protected final boolean syncGetIsVelraNexActive()
   {
      return getController().syncGetIsVelraNexActive();
   }

   protected final VelraNexPlanConfig syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum type)
   {
      return getController().syncFetchVelraNexConfigForPlanModeType(type);
   }

   protected final List<PlanConfig> syncFetchPlanByType(PlanModeTypeEnum type)
   {
      return getController().syncFetchPlanByType(type);
   }

   protected final VelraNexDevice syncFetchVelraNexDevice()
   {
      return getController().syncFetchVelraNexDevice();
   }

   protected final String syncFetchPreference(String name, String defaultValue)
   {
      return getController().syncFetchPreference(name, defaultValue);
   }

   protected final boolean syncUpdatePreference(String name, String value)
   {
      return getController().syncUpdatePreference(name, value);
   }
}
