package com.velnovel.android.mdm.client.common.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.billing.PurchaseState;
import com.velnovel.android.mdm.client.common.billing.PurchaseStore;
import com.velnovel.android.mdm.client.common.data.UsageSource;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.mdm.service.entities.ImportExportResponse;
import com.velnovel.android.mdm.service.entities.ImportExportResponseTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;

/**
 * Base of the older screens: a titled screen with one content layout, whose content is set up in
 * onScreenReady once the app's engine answers.
 */
public abstract class DrawerActivity extends UsageViewBaseActivity
{
   private final int titleRes;
   private final int iconRes;
   private final boolean showIndicator;
   private final boolean enableDrawer;
   private final int layoutRes;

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

   public DrawerActivity(int titleRes, int iconRes, boolean showIndicator, boolean enableDrawer, int layoutRes, boolean scrollable)
   {
      this.titleRes = titleRes;
      this.iconRes = iconRes;
      this.showIndicator = showIndicator;
      this.enableDrawer = enableDrawer;
      this.layoutRes = layoutRes;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      if (layoutRes != 0)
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
      onScreenReady();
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
            return true;
         }
         finally
         {
            db.endTransaction();
         }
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
