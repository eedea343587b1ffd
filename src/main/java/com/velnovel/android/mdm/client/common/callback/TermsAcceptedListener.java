package com.velnovel.android.mdm.client.common.callback;

/**
 * The host of UpdateTermsFragment: told when the user accepts the updated terms.
 */
public interface TermsAcceptedListener {

    void onTermsAccepted();
}
