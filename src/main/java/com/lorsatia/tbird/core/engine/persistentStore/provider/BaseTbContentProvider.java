/*
 * Content provider that owns the persistent store and answers requests by URI code. onCreate
 * registers the URIs, migrates and opens the store, and either marks the provider ready at once
 * or, when the saved version key differs, opens the database on a background task, reloads
 * configuration and resets data first. Readiness lives in the static initialised flag: insert and
 * update refuse work until it is set, while query does not check it. markInitialised sets the flag
 * and then calls insert with the notify URI, so observers of that URI learn when the provider is
 * ready.
 */
package com.lorsatia.tbird.core.engine.persistentStore.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.lorsatia.tbird.core.common.entities.ConfigLoader;
import com.lorsatia.tbird.core.common.entities.DataConsentState;
import com.lorsatia.tbird.core.common.reset.DataReset;
import com.lorsatia.tbird.core.engine.common.config.AppConfig;
import com.lorsatia.tbird.core.engine.common.util.FileUtils;
import com.lorsatia.tbird.core.engine.common.util.Logger;
import com.lorsatia.tbird.core.engine.persistentStore.GuidStore;
import com.lorsatia.tbird.core.engine.persistentStore.StoreDatabase;
import com.lorsatia.tbird.core.engine.persistentStore.StoreManager;

import java.io.File;
import java.util.Locale;

/**
 * Base content provider for the persistent store.
 *
 */

public abstract class BaseTbContentProvider extends ContentProvider
{
  private interface LoadCallback
  {
    void onComplete();
  }
  
  /**
   * Opens the store off the calling thread; the callback runs on that same background thread, so
   * the work in onComplete, including markInitialised and its notification, happens off the main
   * thread.
   */
  private static final class InitTask extends AsyncTask<StoreDatabase, Void, Void>
  {
    private LoadCallback callback;
    
    InitTask(LoadCallback callback)
    {
      this.callback = callback;
    }
    
    @Override
    protected Void doInBackground(StoreDatabase... params)
    {
      StoreDatabase database = params[0];
      database.open();  //Force open the database
      callback.onComplete();
      return null;
    }
  }
  
  /**
   * Static, so the URI table is shared by every instance of the provider; codes 0, 1, 2, 4, 5, 400
   * and 500 are the only ones handled by the methods below.
   */
  protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  
  private static final String backupDbPath = new File(Environment.getExternalStorageDirectory(), "mdm/backup/massive.db").getAbsolutePath();
  
  protected String authority;
  
  private static Uri notifyUri;

  protected StoreDatabase database;
  
  /**
   * Shared by all instances and reset to false at the start of each onCreate, so requests arriving
   * before initialisation finishes are turned away by insert and update.
   */
  protected static boolean initialised = false;

  @Override
  public boolean onCreate() 
  {
    Logger.trace("TBContentProvider", "--> onCreate()");
    // Cleared first so that nothing is served while the migration and the optional background load
    // are still running.
    initialised = false; //consider this plugin closed until pronounced alive!
      
    Context context = getContext();
    if (context != null)
    {
      //get the authority string and the uri announcing initialisation
      authority = ProviderUtils.getAuthority(context);
      notifyUri = ProviderUtils.getInitialisedUri(context);
      
      uriMatcher.addURI(authority, "data_consent_local", 1);
      uriMatcher.addURI(authority, "guid", 2);
      uriMatcher.addURI(authority, "content_provider_initialised", 0);
      uriMatcher.addURI(authority, "engine_config", 4);
      uriMatcher.addURI(authority, "dump_database", 400);
      uriMatcher.addURI(authority, "import_database", 500);
      uriMatcher.addURI(authority, "data_consent_remote", 5);
      
      // move the legacy database over and configure the store
      StoreDatabase.migrateDatabase(context, "mdm.db", "tb.db");
      // Runs after the migration so that the store is set up on the database file under its new
      // name.
      StoreManager.getInstance().initialise(getContext(), "tb.db", AppConfig.DATABASE_VERSION);
      // then access the newly configured database
      database = StoreManager.getInstance().getDatabase();
      
      final String lastVersion = PreferenceManager.getDefaultSharedPreferences(context).getString("last_db_and_config_version", "");
      // The key joins the database version and a fixed second part, so with a database version of
      // 3 it reads "3-10000"; a change in either part differs from the saved string and triggers
      // the reload path.
      final String configVersion = String.format("%s-%s", 
                                                 AppConfig.DATABASE_VERSION, 
                                                 10000);
      //Reload when the database or config version has changed
      if (!lastVersion.equals(configVersion))
      {
        //Open the database in the background, then finish the initialisation
        new InitTask(new LoadCallback()
        {
          @Override
          public void onComplete()
          {
            // Stays null unless a new configuration is loaded, in which case it takes the guid
            // saved in default preferences, or "" when none is saved; either value is then passed
            // to GuidStore.setGuid.
            String oldGuidValue = null;
            
            if (ConfigLoader.hasNewConfiguration())
            {
              Logger.trace("TBContentProvider", "--- onCreate(Loading new configuration)");
              ConfigLoader.loadConfiguration(context);
              oldGuidValue = PreferenceManager.getDefaultSharedPreferences(context).getString("guid", "");
            }
            
            //Set the last database and config version that we are working with
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("last_db_and_config_version", configVersion).apply();
            
            GuidStore.setGuid(oldGuidValue);
            DataReset.reset(getContext());
            // Called only after the configuration, guid and data reset steps, so observers are
            // notified of a ready state.
            markInitialised();
          }
        }).execute(database);
      }
      else
      {
        // Versions match, so the provider is marked ready at once without opening the database in
        // the background.
        markInitialised();  
      }
    }
    else
    {
      throw new IllegalStateException("Context is null, can't initialize ContentProvider");
    }
    Logger.trace("TBContentProvider", "<-- onCreate()");
    return true;
  }

  @Override
  public int delete(Uri uri, String s, String[] as)
  {
    int i = 0;
    return i;
  }

  @Override
  public String getType(Uri uri) 
  {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues contentValues)
  {
    Logger.trace("TBContentProvider", String.format("--> insert(Uri: %s)", uri.toString()));
    
    int uriCode = uriMatcher.match(uri);
 
    if (!initialised)
    {
      // Before initialisation, only code 0 returns quietly; any other URI is logged as an error.
      // Either way nothing is inserted.
      if (uriCode != 0)
      {
        Logger.error("TBContentProvider", "--- insert(ContentProvider is not initialised: Did you call TweetyBird.init()?)");
      }
      return null;
    }
    else
    {
      switch (uriCode)
      {
        // Only the readiness URI does anything here; notifying its observers is how clients learn
        // the provider can be used.
        case 0: // content_provider_initialised
          Logger.info("TBContentProvider", "--- insert(ContentProvider is initialised: notifying observers!)");
          //Notify observers that the provider is ready
          getContext().getContentResolver().notifyChange(uri, null);
          break;
        default:
          Logger.error("TBContentProvider", String.format("--- insert(Unknown Uri: %s)", uri.toString()));
          break;
      }
    }

    Logger.trace("TBContentProvider", String.format("<-- insert(Result: %s)", "null"));
    return null;
  }
  
  private void markInitialised()
  {
    // The flag must be set before the insert call, otherwise insert would take its not-initialised
    // branch and return without notifying anyone.
    initialised = true;
    Logger.trace("TBContentProvider", "--- onCreate(Initialized)");
    insert(notifyUri, null);
  }

  @Override
  public Cursor query(Uri uri, String[] projectionParam, String selection, String[] selectionArgs, String sortOrder)
  {
    int uriCode = uriMatcher.match(uri);
    
    Cursor cursor = null;
    // Codes 1, 5, 2 and 4 read the persistent_context rows whose key matches the URI name. Codes
    // 400 and 500 act on the database file and leave the cursor null, as do unknown URIs.
    switch (uriCode)
    {
      case 1: // data_consent_local
        cursor = database.open().query("persistent_context", null, "key = ?", new String[] { "data_consent_local" }, null);
        break;
      case 5: // data_consent_remote
        cursor = database.open().query("persistent_context", null, "key = ?", new String[] { "data_consent_remote" }, null);
        break;
      case 2: // guid
        cursor = database.open().query("persistent_context", null, "key = ?", new String[] { "guid" }, null);
        break;
      case 4: // engine_config
        cursor = database.open().query("persistent_context", null, "key = ?", new String[] { "engine_config" }, null);
        break;
      case 400: // dump_database
        // The selection argument is passed straight to the dump call rather than used as a query
        // filter.
        database.dumpDatabase(getContext(), selection);
        break;
      case 500: // import_database
        // Replaces the live database with the backup: the database is closed first, then the main
        // file and its "-shm" and "-wal" companions are deleted so the copied file is not combined
        // with stale journal data.
        File backupFile = new File(backupDbPath);
        File databaseFile = database.getDatabaseFile(getContext());
        File shmLock = new File(databaseFile.getAbsolutePath() + "-shm");
        File walLock = new File(databaseFile.getAbsolutePath() + "-wal");
        database.close();
        databaseFile.delete();
        shmLock.delete();
        walLock.delete();
        FileUtils.copy(backupFile, databaseFile);
        break;
      default:
        Logger.error("TBContentProvider", String.format(Locale.CANADA, "--- query(Unknown URI: %s)", uri.toString()));
        break;
    }

    Logger.trace("TBContentProvider",
             String.format(Locale.CANADA, "<-- query(Results: %d)", cursor == null ? 0 : cursor.getCount()));
    
    return cursor;

  }

  @Override
  public int update(Uri uri, ContentValues contentValues, String s, String[] as)
  {
    Logger.trace("TBContentProvider", String.format("--> update(Uri: %s)", uri.toString()));
    
    if (!initialised)
    {
      Logger.error("TBContentProvider", "BaseTbContentProvider is not initialised. Did you call TweetyBird.init()?");
      return 0;
    }
    
    int rowsAffected = 0;
    int uriCode = uriMatcher.match(uri);
    DataConsentState state;
    switch (uriCode)
    {
      case 1: // data_consent_local
        // The constructor falls back to defaults (enabled, levels 0, version 0) when the value is
        // null, has a part count other than 3 or 4, or holds a non-number; "1:2:0:3" gives
        // enabled, local 2, remote 0, version 3.
        state = new DataConsentState(contentValues.getAsString("data_consent_local"));
        boolean success = StoreManager.getInstance().updateDataConsent(state);
        rowsAffected = success ? 1 : 0;
        if (success)
        {
          // Observers of the local consent URI are notified only after a successful store update.
          getContext().getContentResolver().notifyChange(uri, null);
        }
        break;
      case 5: // data_consent_remote
        state = new DataConsentState(contentValues.getAsString("data_consent_remote"));
        // Stored in normalised form via toString, so an input of "1:2:3" is saved as "1:2:3:0".
        // Unlike the local case, no change notification is sent.
        success = StoreManager.getInstance().setPersistentContextValue("data_consent_remote", state.toString());
        rowsAffected = success ? 1 : 0;
        break;
      default:
        Logger.error("TBContentProvider", String.format("--- update(Unknown Uri: %s)", uri.toString()));
        break;
    }

    Logger.trace("TBContentProvider", String.format(Locale.CANADA, "<-- update(Rows updated: %d)", rowsAffected));
    
    return rowsAffected;
  }
}
