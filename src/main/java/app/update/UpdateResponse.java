/*
 * Server reply to a latest-version check: Gson fills the display string and install URI from the
 * keys in their @SerializedName, leaving either null when the JSON lacks it, and the class exposes
 * them only through getters.
 */
package app.update;

import com.google.gson.annotations.SerializedName;

public final class UpdateResponse {

    @SerializedName("latest_version_display_string")
    private String latestVersionDisplayString;

    @SerializedName("install_uri")
    private String installUri;

    @Override
    public final String toString() {
        return  "UpdateResponse{"
                + "mLatestVersionDisplayString='"
                + latestVersionDisplayString
                + '\''
                + ", mInstallUri='"
                + installUri
                + '\''
                + '}';
    }

    public final String getInstallUri() {
        return installUri;
    }

    public final String getLatestVersionDisplayString() {
        return latestVersionDisplayString;
    }
}
