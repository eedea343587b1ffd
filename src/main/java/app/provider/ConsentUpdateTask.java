/*
 * Writes consent values through a ContentResolver update on a background thread, then finishes or
 * aborts the consent screen on the main thread. The screen is reached by casting the callback to
 * ConsentListenerAdapter and its listener to ConsentPresenter, so any other callback type fails
 * with a ClassCastException.
 */
package app.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import app.config.ConsentCallback;
import app.consent4.ConsentListenerAdapter;
import app.hibernation.Logger;

import com.velnovel.android.mdm.client.common.activity.ConsentActivity;

import listeners.ConsentPresenter;

public final class ConsentUpdateTask extends AsyncTask<Void, Void,
        Integer> {
    public final ContentValues values;
    public final String key;
    public final ConsentCallback callback;
    public final Uri uri;
    public final ContentResolver resolver;

    @Override
    // android.os.AsyncTask
    public final Integer doInBackground(Void... voids) {
        return Integer.valueOf(this.resolver.update(this.uri, this.values, null,
                new String[]{this.key}));
    }

    @Override
    // android.os.AsyncTask
    public final void onPostExecute(Integer result) {
        // Success means the updated row count equals the number of values; with the single value
        // ProviderHelper.putValue sends, exactly one updated row counts. Either way the progress
        // indicator is hidden, but only success records consent and finishes.
        if (result.intValue() == this.values.size()) {
            ConsentPresenter presenter = (ConsentPresenter) ((ConsentListenerAdapter) this.callback).listener;
            ConsentActivity activity = presenter.activity;
            activity.setProgressVisible(false);
            activity.recordConsent();
            activity.onDone();
        } else {
            ConsentPresenter presenter = (ConsentPresenter) ((ConsentListenerAdapter) this.callback).listener;
            presenter.activity.setProgressVisible(false);
            Logger.log("ConsentActivity", "TB intelligence update failed");
        }
    }

    public ConsentUpdateTask(ContentResolver contentResolver, Uri uri, ContentValues contentValues, String key, ConsentListenerAdapter listener) {
        this.resolver = contentResolver;
        this.uri = uri;
        this.values = contentValues;
        this.key = key;
        this.callback = listener;
    }
}
