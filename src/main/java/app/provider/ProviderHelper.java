/*
 * Talks to a content provider whose authority is derived from the app's package name. It starts
 * the provider and watches for its initialisation, and it writes and reads single key/value pairs
 * under a persistent path. The base and initialised Uris are cached in static fields on first use
 * and reused afterwards, whatever Context is passed later. ChangeObserver is one-shot and
 * unregisters itself on its first change.
 */
package app.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.os.Handler;

import app.consent4.ConsentListenerAdapter;

public final class ProviderHelper {
    public static Uri baseUri = null;
    public static Uri initialisedUri = null;

    /**
     * The observer, which also covers descendant Uris, is registered before the insert, so a
     * change caused by the insert cannot be missed. Returns false if the insert throws, and in
     * that case the observer stays registered.
     */
    public static boolean registerObserver(Context context, Handler handler, UriCallback callback) {
        if (initialisedUri == null) {
            initialisedUri = Uri.withAppendedPath(getBaseUri(context), "content_provider_initialised");
        }
        Uri uri = initialisedUri;
        ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(uri, true, new ChangeObserver(handler, resolver, callback));
        try {
            resolver.insert(uri, new ContentValues());
            return true;
        } catch (Exception e) {
            Log.w("ProviderHelper", new Exception("Caught exception while trying to start ContentProvider by Uri: " + uri, e));
            return false;
        }
    }

    /**
     * With a listener, the update runs in ConsentUpdateTask and its result reaches the consent
     * screen. Without one, it runs synchronously on the caller's thread and the row count is
     * discarded.
     */
    public static void putValue(Context context, String key, String newValue, ConsentListenerAdapter listener) {
        ContentValues values = new ContentValues();
        values.put(key, newValue);
        Uri uri = Uri.withAppendedPath(getBaseUri(context), "persistent_context_path");
        ContentResolver resolver = context.getContentResolver();
        if (listener == null) {
            resolver.update(uri, values, null, new String[]{key});
        } else {
            new ConsentUpdateTask(resolver, uri, values, key, listener).execute(new Void[0]);
        }
    }

    /**
     * Retries a null cursor up to 20 times, 50 ms apart, so it waits about one second at most.
     * Returns the value column of the first row, or null when no cursor or no row comes back.
     */
    public static String queryValue(Context context, String key) {
        Uri uri = Uri.withAppendedPath(getBaseUri(context), "persistent_context_path");
        Cursor cursor = null;
        int tries = 0;
        while (cursor == null && tries < 20) {
            try {
                cursor = context.getContentResolver().query(uri, null, null, new String[]{key}, null);
                if (cursor == null) {
                    tries++;
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
                e.getMessage();
            }
        }
        String value = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        return value;
    }

    public static Uri getBaseUri(Context context) {
        if (baseUri == null) {
            baseUri = Uri.parse("content://".concat(context.getPackageName().concat(".tb.provider")));
        }
        return baseUri;
    }

    public static final class ChangeObserver extends ContentObserver {
        public UriCallback callback;
        public final ContentResolver resolver;

        public ChangeObserver(Handler handler, ContentResolver contentResolver, UriCallback uriCallback) {
            super(handler);
            this.callback = uriCallback;
            this.resolver = contentResolver;
        }

        /**
         * The single-argument form forwards a null Uri, so the callback has to accept null.
         */
        @Override
        // android.database.ContentObserver
        public final void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        // android.database.ContentObserver
        public final void onChange(boolean selfChange, Uri uri) {
            // Unregistering first limits delivery to one change, and clearing the callback makes
            // any change already queued do nothing.
            this.resolver.unregisterContentObserver(this);
            UriCallback uriCallback = this.callback;
            if (uriCallback != null) {
                uriCallback.onUriChanged(uri);
            }
            this.callback = null;
        }
    }
}
