package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.velnovel.android.mdm.R;

import androidx.fragment.app.FragmentTransaction;

import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.client.common.callback.TermsAcceptedListener;
import com.velnovel.android.mdm.client.common.fragment.TermsTouchListener;
import com.velnovel.android.mdm.client.common.fragment.UpdateTermsFragment;
import com.velnovel.android.mdm.service.utils.AppVersionUtils;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;

/**
 * Shows the updated terms. Acceptance is recorded once the engine is connected, then the user
 * moves on to Summary.
 */
public class UpdateTermsActivity extends SetupActivity implements TermsAcceptedListener {

    public UpdateTermsFragment termsFragment;
    /**
     * Set when the terms are accepted before the engine is connected. onComplete then finishes the
     * acceptance.
     */
    public boolean pendingAccept = false;
    @Override
    public void onComplete() {
        super.onComplete();
        if (pendingAccept) {
            setTermsAccepted();
            navigateToSummary();
        }
    }

    /**
     * Clearing the click and check listeners stops a second tap from accepting again.
     */
    @Override
    public void onTermsAccepted() {
        UpdateTermsFragment fragment = termsFragment;
        // Remove the listeners from the views
        fragment.acceptView.setOnClickListener(null);
        fragment.termsCheckBox.setOnCheckedChangeListener(null);
        // Register for touch events instead
        fragment.termsCheckBox.setOnTouchListener(new TermsTouchListener(fragment));

        // Record the acceptance now, or defer it until onServiceManagerReady.
        if (isServiceConnected()) {
            setTermsAccepted();
            navigateToSummary();
        } else {
            pendingAccept = true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keep the options menu from being shown
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because onTermsAccepted reaches into this fragment's views.
        termsFragment = new UpdateTermsFragment();

        // Instantiate and replace the fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, termsFragment);
        fragmentTransaction.commit();
    }

    /**
     * Records the acceptance as the consent screen does: the accepted app version is stored and
     * the engine is told.
     */
    public void setTermsAccepted() {
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        store.updatePersistentContext("terms_of_use_accepted", AppVersionUtils.getAppVersionName(this));
        ServiceLocator.getInstance().dispatcher.dispatch(5, null);
        // A cached "not accepted" answer in the store is replaced, since the terms are now accepted.
        if (!store.hasAcceptedTerms(null)) {
            store.termsAccepted = true;
        }
    }

    /**
     * Transition to the Summary Activity
     */
    public void navigateToSummary() {
        // Launch Summary Activity
        startActivity(new Intent(this, SummaryActivity.class));

        // Finish this Activity (the user should no longer be able to navigate
        // to it using the back button)
        finish();
    }

}
