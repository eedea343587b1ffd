/*
 * Receives the change reported by ProviderHelper's ChangeObserver, at most once per registration.
 */
package app.provider;

import android.net.Uri;

public interface UriCallback {
    void onUriChanged(Uri uri);
}
