package com.lorsatia.tbird.core.components.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import app.data.ApiVersion;
import app.data.AppDataStore;
import app.data.DatabaseHelper;
import app.provider.ProviderHelper;

import com.sdk.engine.core.config.xml.Config;
import com.velnovel.android.mdm.service.utils.FileUtils;

import reporting.db.PersistentContext;

import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * Base implementation of a Tb data ContentProvider.
 *
 * The authority is the app's package name followed by ".tb.provider".
 */

public abstract class BaseTbContentProvider extends ContentProvider {

    /**
     * Uri matcher value for no match found
     */
    private static final int PATH_NO_MATCH = -1;

    /**
     * Uri matcher value for an initialised request (notification mechanism)
     */
    private static final int PATH_INITIALISED = 0;

    /**
     * Uri matcher value for a data consent request
     */
    private static final int PATH_DATA_CONSENT = 1;

    /**
     * Uri matcher value for any persistent keys requests
     */
    private static final int PATH_PERSISTENT_KEYS = 2;

    /**
     * Uri matcher value for database dump to sdcard (DEV)
     */
    private static final int PATH_DUMP_DATABASE = 400;

    /**
     * Uri matcher value for database import from sdcard (DEV)
     */
    private static final int PATH_IMPORT_DATABASE = 500;

    /**
     * Path of the sqlite database to import (DEV)
     */
    public static final String massiveDbPath;

    static {
        massiveDbPath = new File(
                Environment.getExternalStorageDirectory(),
                "mdm/backup/massive.db"
        ).getAbsolutePath();
    }

    /**
     * The authority for this ContentProvider
     */
    public static String authority;

    /**
     * Matcher used to determine what sort of request has been received by the ContentProvider
     */
    public static final UriMatcher uriMatcher = new UriMatcher(PATH_NO_MATCH);

    /**
     * The database used by Tb
     */
    public DatabaseHelper database;

    /**
     * Uri used to communicate the initialisation state
     */
    public static Uri initialisedUri;

    /**
     * Preference key holding the client version whose config was last loaded.
     */
    private final static String CONFIG_FROM_CLIENT_VERSION = "config_from_client_version";

    /**
     * Data consent settings
     */
    public final static String DATA_LOCAL_KEY = "data_consent_local";
    public final static String DATA_REMOTE_KEY = "data_consent_remote";

    /**
     * Setting for accepting and storing of T&Cs
     */
    public static final String TERMS_AND_CONDITIONS_KEY = "terms_of_use_accepted";

    /**
     * Setting for accepting and storing of astro T&Cs
     */
    public static final String ASTRO_TERMS_AND_CONDITIONS_KEY = "astro_tos_accepted";

    /**
     * Setting for enabling and disabling of crash reporting
     */
    public static final String REPORTER_ENABLED_KEY = "reporter_enabled";

    /**
     * The XML resource to use as config.
     */
    public static final String CONFIG_STRING_KEY = "engine_config";

    /**
     * The guid setting field.
     */
    public static final String GUID_KEY = "guid";

    /**
     * Flag to indicate whether or not the ContentProvider is ready
     * to handle insert/update requests
     */
    public static volatile boolean ready;

    public static void saveConfigVersionFor(BaseTbContentProvider provider, Context context, String clientVersion) {
        provider.saveConfigVersion(context, clientVersion);
    }

    /**
     * Gives the config load task the values captured when it was started.
     */
    public interface LoadCallback {
        Config getConfig();

        Context getAppContext();

        String getConfigVersion();

        String getClientVersionName();

        BaseTbContentProvider getProvider();
    }

    /**
     * This task is started during start up to load the config into the database.
     * When done it notifies that the provider is initialised.
     */
    public static final class ConfigLoadTask extends AsyncTask<DatabaseHelper, Void, Void> {

        /**
         * The callback holding the values to use.
         */
        public LoadCallback callback;

        /**
         * Main constructor
         *
         * @param callbackIn The callback holding the values to use
         */
        public ConfigLoadTask(LoadCallback callbackIn) {
            super();
            callback = callbackIn;
        }

        /**
         * The task to perform on a worker thread
         *
         * Loads config straight from the xml resource file into the database only if it is newer
         * than the one stored, makes sure a guid exists and notifies that the provider is ready.
         *
         * @param databases Pass the instance of database to use to load the config
         *
         * @return null
         */
        @Override
        public Void doInBackground(DatabaseHelper... databases) {

            databases[0].openWritableDatabase();

            String guid = null;

            // Is the config newer than the one stored
            Config config = callback.getConfig();
            int storedConfigVersion = AppDataStore.getInstance().getIntContext(-1, "engine_config_version");
            boolean shouldLoad = storedConfigVersion == -1 || config.version > storedConfigVersion;
            String.format("<-> configIsNewerThanStored() - shouldLoad: %s", shouldLoad ? "true" : "false");

            if (shouldLoad) {

                // Load it
                callback.getConfig().load();

                // Try to preserve a guid that may only be stored in the preferences
                guid = PreferenceManager.getDefaultSharedPreferences(callback.getAppContext()).getString(GUID_KEY, "");
            }

             // Update the preference version
            PreferenceManager.getDefaultSharedPreferences(callback.getAppContext()).edit().putString(
                    "last_db_and_config_version",
                    callback.getConfigVersion()
            ).apply();

            // Update the client version
            saveConfigVersionFor(callback.getProvider(), callback.getAppContext(), callback.getClientVersionName());

            PersistentContext guidObject = AppDataStore.getInstance().getPersistentContext(GUID_KEY);
            String guidSettings = guidObject == null ? "" : guidObject.getValue();

            if (guidSettings.isEmpty()) {
                // Does it now exist
                if (null == guid || guid.isEmpty()) {
                    final int guidLength = 16;
                    guid = UUID.randomUUID().toString().replaceAll("-", "").substring(0, guidLength);

                    // Format the current time as a number without separators
                    final NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
                    nf.setGroupingUsed(false); // Remove the default comma between the numbers
                    nf.setMinimumIntegerDigits(guidLength); // Pad to 16 digits

                    StringBuilder randomNumStringBuilder = new StringBuilder(nf.format(System.currentTimeMillis()));

                    while (randomNumStringBuilder.length() < guidLength) {
                        randomNumStringBuilder.insert(0, "0");
                    }

                    guid = String.format("%s%s", guid, randomNumStringBuilder);

                }

                // Fall back to U/A if there is still no guid
                if (null == guid || guid.isEmpty()) {
                    guid = "U/A";
                }

                callback.getProvider().storeGuidAndVersion(callback.getAppContext(), AppDataStore.getInstance(), guid);
            }

            callback.getProvider().notifyInitialised();

            return null;
        }
    }

    /**
     * Called when the ContentProvider is created so we can instantiate the other fields.
     *
     * Also starts loading the config into the database if it has changed.
     *
     * @return Indication that the ContentProvider was correctly set up
     */
    @Override public boolean onCreate() {

        ready = false;

        final Context context = getContext();

        if (context == null) {
            throw new IllegalStateException("Context is null, can't initialize ContentProvider");
        }

        authority = context.getPackageName() + ".tb.provider";

        if (ProviderHelper.initialisedUri == null) {
            ProviderHelper.initialisedUri = Uri.withAppendedPath(ProviderHelper.getBaseUri(context), "content_provider_initialised");
        }
        initialisedUri = ProviderHelper.initialisedUri;

        uriMatcher.addURI(authority, "persistent_context_path", PATH_PERSISTENT_KEYS);
        uriMatcher.addURI(authority, "data_consent_path", PATH_DATA_CONSENT);
        uriMatcher.addURI(authority, "content_provider_initialised", PATH_INITIALISED);
        uriMatcher.addURI(authority, "dump_database", PATH_DUMP_DATABASE);
        uriMatcher.addURI(authority, "import_database", PATH_IMPORT_DATABASE);

        // Migrate old db to new location if there is any.
        String oldDbName = "mdm.db";
        File file = DatabaseHelper.getDatabaseFile(context, oldDbName);
        File dbFile = DatabaseHelper.getDatabaseFile(context, "tb.db");
        File walFile = DatabaseHelper.getDatabaseFile(context, oldDbName + "-wal");
        File tbWalFile = DatabaseHelper.getDatabaseFile(context, "tb.db" + "-wal");

        if ((file != null && file.exists()) && (dbFile == null || !dbFile.exists())) {
            FileUtils.copyFile(file, dbFile);
            if (walFile.exists()) {
                FileUtils.copyFile(walFile, tbWalFile);
            }
        }

        // The store's database is created here, at the newest schema version.
        AppDataStore.getInstance().database = new DatabaseHelper(ApiVersion.V7022.code, getContext());
        database = AppDataStore.getInstance().database;

        // Will the config change
        final String clientVersion = getClientVersion(context);

        // The engine config now needs to know the client version
        String engineClientVersion = PreferenceManager.getDefaultSharedPreferences(context).getString(getConfigFromClientVersion(), "");

        if (!engineClientVersion.equals(clientVersion)) {

            // Setup the config
            Config config;

            // Get the id of the xml resource file
            int resourceId = context.getResources().getIdentifier(CONFIG_STRING_KEY, "xml", context.getPackageName());

            // Read the file if it exists
            try {
                XmlResourceParser parser = context.getResources().getXml(resourceId);
                config = new Config(parser);
            } catch (Resources.NotFoundException e) {
                // There is no xml config file, use an empty config
                config = new Config();
            }

            String lastDbAndConfigVersion = PreferenceManager.getDefaultSharedPreferences(context).getString("last_db_and_config_version", "");
            final String newConfigVersion = String.format("%s-%s", ApiVersion.V7022.code, config.version);

            if (!lastDbAndConfigVersion.equals(newConfigVersion)) {
                // If the config version has changed, trigger a config reload
                final Config loadedConfig = config;
                new ConfigLoadTask(new LoadCallback() {
                    @Override
                    public Config getConfig() {
                        return loadedConfig;
                    }

                    @Override
                    public Context getAppContext() {
                        return context;
                    }

                    @Override
                    public String getConfigVersion() {
                        return newConfigVersion;
                    }

                    @Override
                    public String getClientVersionName() {
                        return clientVersion;
                    }

                    @Override
                    public BaseTbContentProvider getProvider() {
                        return BaseTbContentProvider.this;
                    }
                }).execute(database);
            }else{
                // Otherwise store the new version
                if(null != clientVersion) {
                    saveConfigVersion(context, clientVersion);
                }
                // And notify we are ready
                notifyInitialised();
            }
        } else {
            // The version has not changed, notify we are ready
            notifyInitialised();
        }

        return true;
    }

    /**
     * Get the client version name from the package manager
     *
     * @param context The application context.
     *
     * @return The client version or null if unable to obtain.
     */
    private String getClientVersion(Context context) {

        // Get the package manager
        String clientVersion = null;
        String packageName = context.getPackageName();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (null != packageInfo) {
                clientVersion = packageInfo.versionName;
                return clientVersion;
            }
        } catch (PackageManager.NameNotFoundException nde) {
            nde.getMessage();
        }
        return null;
    }

    /**
     * Persist the version in the shared preferences.
     *
     * @param context             The application context
     * @param clientVersion The client version
     */
    public final void saveConfigVersion(Context context, String clientVersion) {

        if(null != clientVersion) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                    getConfigFromClientVersion(),
                    clientVersion
            ).apply();
        }
    }

    /**
     * Method to notify the caller that the ContentProvider is finished initialising
     */
    public final void notifyInitialised() {
        ready = true;
        ensureInitialised();
        insert(initialisedUri, null);
    }

    /**
     * Runs once the provider is ready, before observers are told: brings up the engine.
     */
    public void ensureInitialised() {
        initialiseEngine();
    }

    /**
     * Sets up the engine from the stored values; subclasses do the work.
     */
    public void initialiseEngine() {
    }

    /**
     * Stores a new guid, with the client version it was made for.
     */
    public void storeGuidAndVersion(Context context, AppDataStore persistentData, String guid) {
        persistentData.saveContext(GUID_KEY, guid);
        saveConfigVersion(context, getClientVersion(context));
    }

    /**
     * Query the ContentProvider for information...
     *
     * Valid Uri formats are:
     *  PATH_PERSISTENT_KEYS - to fetch a key from the persistent context table
     *  PATH_DUMP_DATABASE   - to dump the database to the path given in selection (DEV)
     *  PATH_IMPORT_DATABASE - to replace the database with the one at massiveDbPath (DEV)
     *
     * @param  uri           The Uri requested
     * @param  projection    The Uri projection
     * @param  selection     The Uri selection
     * @param  selectionArgs The Uri selection arguments
     * @param  sortOrder     The Uri sort order
     *
     * @return cursor        The cursor to data
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {

        String selectionArgsString = (selectionArgs == null) ? "null" : Arrays.toString(selectionArgs);

        // Create a null cursor
        Cursor cursor = null;

        // What type of URI was received
        switch (uriMatcher.match(uri)) {

            case PATH_DUMP_DATABASE:
                if (selection == null) {
                    break;
                }
                // Dump the current database to the path given in selection
                FileUtils.copyFile(DatabaseHelper.getDatabaseFile(getContext(), "tb.db"), new File(selection));
                break;


            case PATH_IMPORT_DATABASE:
                // Import the massive.db
                final File massiveDbFile = new File(massiveDbPath);

                // Get access to the real database file
                final File databaseFile = DatabaseHelper.getDatabaseFile(getContext(), "tb.db");

                // Close the open database, then delete the database file and associated files (or it will not work)
                database.close();
                final File dbShmFile = new File(databaseFile.getAbsolutePath() + "-shm");
                final File dbWalFile = new File(databaseFile.getAbsolutePath() + "-wal");
                databaseFile.delete();
                dbShmFile.delete();
                dbWalFile.delete();

                // Copy the massive db over
                FileUtils.copyFile(massiveDbFile, databaseFile);
                break;


            case PATH_PERSISTENT_KEYS:
                // Construct the cursor (1: keys that may be read)
                if (null != selectionArgs
                    && selectionArgs.length == 1 && isKeyAllowed(1, selectionArgs[0])) {

                    // Execute the query
                    cursor = database.getReadableDatabase()
                        .query("persistent_context", null, "key = ?",
                            selectionArgs, null, null, null);
                } else {
                    String selectionArgString = (selectionArgs != null) ? Arrays.toString(selectionArgs) : "null";
                }
                break;


            default:
        }

        int itemCount  = (null != cursor) ? cursor.getCount() : 0;

        // Return the result (or null if the query was not recognized)
        return cursor;
    }

    /**
     * Update information based on the Uri that was sent...
     *
     * Note: the values to update will come in as a key-value pair
     *
     * @param  uri           Uri to update the info against
     * @param  cv            Content values of the info to update
     * @param  selection     The selection of values
     * @param  selectionArgs The selection arguments
     *
     * @return numberUpdated The number of values that have been updated
     */
    @Override public int update(Uri uri, ContentValues cv, String selection, String[] selectionArgs) {

        String selectionArgsString = (null == selectionArgs) ? "null" : Arrays.toString(selectionArgs);
        String cvString = (null == cv) ? "null" : cv.toString();


        // Null counter for the update error case
        int numberUpdated = 0;

        // Sanity check!
        if (!ready) {
            return numberUpdated;
        }

        // What type of URI was received
        switch (uriMatcher.match(uri)) {

            case PATH_PERSISTENT_KEYS:

                // Be sure that all inputs and values are valid (2: keys that may be written)
                if (null != selectionArgs
                    && (selectionArgs.length == 1)
                    && isKeyAllowed(2, selectionArgs[0])
                    && (null != cv)
                    && (cv.size() == 1)
                    && cv.containsKey(selectionArgs[0])) {

                    // Update the key
                    numberUpdated = AppDataStore.getInstance().saveContext(selectionArgs[0], cv.getAsString(selectionArgs[0])) ? 1 : 0;

                    if (numberUpdated > 0) {

                        // If this was a data consent update then a special notification needs
                        // to be sent that all other ContentProviders can observe.
                        if(selectionArgs[0].equals(DATA_LOCAL_KEY)) {
                            // Notify observers that consent has changed
                            getContext().getContentResolver().notifyChange(
                                Uri.withAppendedPath(
                                    ProviderHelper.getBaseUri(getContext()),
                                    "data_consent_path"),
                                null);
                        }

                        // Notify observers that the entry has updated
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                } else {
                    String sai = (null == selectionArgs) ? "null" : Arrays.toString(selectionArgs);
                    String cvc = (null == cv) ? "null" : cv.toString();
                }
                break;


            default:
        }

        // Return the number updated
        return numberUpdated;
    }


    /**
     * Notifies observers of the initialised Uri; nothing is stored.
     *
     * @param  uri    Uri to notify
     * @param  values values of the info to insert
     *
     * @return Always null
     */
    @Override public Uri insert(Uri uri, ContentValues values) {

        String valuesString = (null == values) ? "null" : values.toString();

        // Sanity check!
        if (!ready) {
            return null;
        }

        // What type of URI was received
        switch (uriMatcher.match(uri)) {

            case PATH_INITIALISED:
                // Notify observers that the provider is initialised
                getContext().getContentResolver().notifyChange(uri, null);
                break;


            default:
        }

        String returnString = "null";

        return null;
    }

    /**
     * Deleting is not supported.
     *
     * @param uri            The Uri to delete
     * @param selection      The selection of Uri's to use in the delete
     * @param selectionArgs  The selection of Uri's arguments
     *
     * @return itemsDeleted  Always 0
     */
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        int itemsDeleted = 0;
        return itemsDeleted;
    }


    /**
     * Types are not supported.
     *
     * @param uri The Uri to query the type
     *
     * @return Always null
     */
    @Override public String getType(Uri uri) {
        String uriType = null;
        return uriType;
    }

    /**
     * Checks whether a key may be accessed.
     *
     * @param key        The key
     * @param accessType 1 for reading, 2 for writing
     *
     * @return Whether the key may be accessed
     */
    public boolean isKeyAllowed(int accessType, String key) {

        switch(accessType) {
            case 1:

                // Keys that may be read
                switch (key) {
                    case GUID_KEY:
                    case DATA_LOCAL_KEY:
                    case DATA_REMOTE_KEY:
                    case CONFIG_STRING_KEY:
                    case TERMS_AND_CONDITIONS_KEY:
                    case ASTRO_TERMS_AND_CONDITIONS_KEY:
                    case REPORTER_ENABLED_KEY:
                        return true;

                    default:
                        return false;
                }

            case 2:
                // Keys that may be written
                switch (key) {
                    case DATA_LOCAL_KEY:
                    case DATA_REMOTE_KEY:
                    case CONFIG_STRING_KEY:
                        return true;
                    default:
                        return false;
                }

            default:
                break;
        }
        return false;
    }

    /**
     * Get the key for the config version.
     *
     * @return The preference key for the config version.
     */
    private String getConfigFromClientVersion() {
        return CONFIG_FROM_CLIENT_VERSION;
    }
}
