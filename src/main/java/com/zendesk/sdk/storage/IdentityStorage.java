package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.a.f;
import com.zendesk.a.a_2;
import com.zendesk.c.d;
import com.zendesk.sdk.model.AuthenticationType;
import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.AnonymousIdentity;
import com.zendesk.sdk.model.network.Identity;
import com.zendesk.sdk.model.network.JwtIdentity;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;

import java.util.Locale;
import java.util.UUID;

/**
 * <p>This class provides an abstraction to store both identities and access tokens.
 * </p>
 */
public class IdentityStorage {

    private static final String LOG_TAG = IdentityStorage.class.getSimpleName();

    private static final String PREFS_NAME = "zendesk-token";
    private static final String TOKEN_KEY = "stored_token";
    private static final String UUID_KEY = "uuid";
    private static final String IDENTITY_TYPE_KEY = "zendesk-identity-type";
    private static final String IDENTITY_KEY = "zendesk-identity";

    /**
     * Example: token "abc" becomes "Bearer abc".
     */
    private final String BEARER_FORMAT = "Bearer %s";

    private final f mGson;
    private final SharedPreferences mStorage;

    /**
     * Creates preference storage for the SDK using the passed application context.
     *
     * @param pApplicationContext The application context which will have a reference to shared preferences.
     */
    IdentityStorage(final Context pApplicationContext) {
        // A null context leaves mStorage null. Reads then return null, writes are skipped, and
        // getUUID returns a new random UUID on every call.
        mStorage = (pApplicationContext == null) ? null : pApplicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (mStorage == null) {
            a_2.a(LOG_TAG, "Storage was not initialised, user token will not be stored.");
        }
        mGson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
    }

    /**
     * Anonymise the identity stored in SharedPreferences.
     *
     * @return The identity that was stored before anonymisation, or null if there was none
     */
    public Identity anonymiseIdentity() {
        // Returns the identity read before any change, even when an anonymised one has replaced
        // it. Returns null when there is no storage or nothing is stored.
        Identity originalIdentity = null;

        if (mStorage == null) {
            a_2.b(LOG_TAG, "Cannot anonymise identity as the storage is null");

        } else {

            originalIdentity = getIdentity();

            if (originalIdentity == null){
                a_2.a(LOG_TAG, "Cannot anonymise a null identity.");

            } else if (originalIdentity instanceof AnonymousIdentity) {

                final AnonymousIdentity anonymousIdentity = (AnonymousIdentity) originalIdentity;

                boolean performAnonymise = (d.a(anonymousIdentity.getEmail())
                        || d.a(anonymousIdentity.getName()));

                if (performAnonymise) {

                    // The replacement is built with only the external identifier from the stored
                    // identity.
                    final Identity anonymisedIdentity = new AnonymousIdentity.Builder()
                            .withExternalIdentifier(anonymousIdentity.getExternalId())
                            .build();

                    // Overwrites the stored identity and its type.
                    storeIdentity(anonymisedIdentity);
                }

            } else {
                // JWT identities are returned unchanged and nothing is written.
                a_2.d(LOG_TAG, "Identity is not anonymous, no anonymisation is required");
            }
        }

        return originalIdentity;
    }

    /**
     * Clear the user data stored locally for this session
     */
    public void deleteUserData() {
        if (mStorage != null) {
            // Clears the whole preference file: token, identity, type and UUID. The next getUUID
            // therefore generates and stores a new one.
            mStorage.edit().clear().apply();
        }
    }

    /**
     * <p>Get the stored identity.
     * </p>
     *
     * @return The identity that has been stored, or null if there is none or its type is unknown
     */
    public Identity getIdentity() {

        Identity identity = null;

        if (mStorage != null) {
            final String identityString = mStorage.getString(IDENTITY_KEY, null);
            final String identityType = mStorage.getString(IDENTITY_TYPE_KEY, null);

            // Both strings must pass d.a. The stored type alone chooses the class used to read
            // identityString.
            if (d.a(identityString) && d.a(identityType)) {

                final AuthenticationType authenticationType = AuthenticationType.getAuthType(identityType);

                if (AuthenticationType.JWT == authenticationType) {
                    a_2.d(LOG_TAG, "Loading Jwt identity");

                    identity = mGson.a(identityString, JwtIdentity.class);

                } else if (AuthenticationType.ANONYMOUS == authenticationType) {
                    a_2.d(LOG_TAG, "Loading Anonymous identity");

                    identity = mGson.a(identityString, AnonymousIdentity.class);

                } else {
                    // An unrecognised type returns null and leaves the stored values in place.
                    a_2.b(LOG_TAG, "Unknown identity type, identity will be null");
                }
            }
        }

        return identity;
    }

    /**
     * <p>Get the stored access token if it has been stored.
     * </p>
     *
     * @return The stored the access token.
     */
    public AccessToken getStoredAccessToken() {

        AccessToken response = null;

        if (mStorage != null) {
            String tokenRaw = mStorage.getString(TOKEN_KEY, null);

            if (d.a(tokenRaw)) {

                response = mGson.a(tokenRaw, AccessToken.class);
            }
        }

        return response;
    }

    /**
     * <p>Convenience method to return the access token in the format:
     * <pre>
     * [Bearer ACCESS_TOKEN]
     * </pre>
     * </p>
     *
     * @return The access token formatted as a bearer token, or null if none has been set.
     */
    public String getStoredAccessTokenAsBearerToken() {

        final AccessToken response = getStoredAccessToken();

        if (response == null) {

            a_2.a(LOG_TAG, "There is no stored access token, have you initialised an identity and requested an access token?");
        }


        // Locale.US keeps the formatting independent of the device locale.
        return (response == null)
                ? null
                : String.format(Locale.US, BEARER_FORMAT, response.getAccessToken());
    }

    /**
     * <p>The UUID is used as a way of identifying the unique device ID.
     * It is generated once and then kept in the preference store, when storage is available.
     * </p>
     *
     * @return A UUID which will be representative of this user.
     */
    public String getUUID() {

        String uuid;
        if (mStorage != null && mStorage.contains(UUID_KEY)) {
            a_2.d(LOG_TAG, "Fetching UUID from preferences store");

            uuid = mStorage.getString(UUID_KEY, "");

        } else {
            a_2.d(LOG_TAG, "Generating new UUID");

            // Without storage, nothing is kept, so each call gives a different UUID.
            uuid = UUID.randomUUID().toString();

            if (mStorage != null) {
                a_2.d(LOG_TAG, "Storing new UUID in preference store");

                mStorage.edit()
                        .putString(UUID_KEY, uuid)
                        .apply();
            }
        }

        return uuid;
    }

    /**
     * <p>Stores the access token in shared preferences, if it is not null.
     * </p>
     *
     * @param pToken The token to store
     */
    public void storeAccessToken(final AccessToken pToken) {

        // A null token is ignored and does not clear a token already stored.
        if (mStorage != null && pToken != null) {

            String tokenRaw = mGson.a(pToken);

            mStorage.edit()
                    .putString(TOKEN_KEY, tokenRaw)
                    .apply();
        }
    }

    /**
     * <p>Stores the identity, and if it's an anonymous identity then the identities
     * SDK GUID will be stored.
     * </p>
     *
     * @param pIdentity The identity to store
     */
    public void storeIdentity(final Identity pIdentity) {

        if (mStorage == null) {
            a_2.b(LOG_TAG, "Storage is not initialised, will not store the identity");

        } else if (pIdentity == null) {
            // A null identity does not clear the stored one. Use deleteUserData for that.
            a_2.b(LOG_TAG, "identity is null, will not store the identity");

        } else {

            String identityRaw = null;
            String identityType = null;
            String guid = null;

            if (pIdentity instanceof AnonymousIdentity) {
                a_2.d(LOG_TAG, "Storing anonymous identity");

                identityType = AuthenticationType.ANONYMOUS.getAuthenticationType();
                identityRaw = mGson.a(pIdentity, AnonymousIdentity.class);

                AnonymousIdentity anonymousIdentity = (AnonymousIdentity) pIdentity;
                guid = anonymousIdentity.getSdkGuid();


            } else if (pIdentity instanceof JwtIdentity) {
                a_2.d(LOG_TAG, "Storing jwt identity");

                identityType = AuthenticationType.JWT.getAuthenticationType();
                identityRaw = mGson.a(pIdentity, JwtIdentity.class);

            } else {
                a_2.b(LOG_TAG, "Unknown authentication type, identity will not be stored");
            }

            // Only anonymous and JWT identities set a type. Anything else leaves the previously
            // stored identity untouched.
            if (d.a(identityRaw) && identityType != null) {

                SharedPreferences.Editor editor = mStorage.edit();

                editor.putString(IDENTITY_KEY, identityRaw)
                        .putString(IDENTITY_TYPE_KEY, identityType);

                // An anonymous identity's SDK GUID overwrites UUID_KEY, so later getUUID calls
                // return it instead of the generated value.
                if (d.a(guid)) {
                    editor.putString(UUID_KEY, guid);
                }

                // Identity, type and GUID are committed together in one editor. apply() updates
                // memory at once and writes to disk asynchronously.
                editor.apply();
            }
        }
    }
}
