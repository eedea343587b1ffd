package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.velnovel.android.mdm.R;

import f.l.a.g_2;

import com.app.android.mdm.client.common.callback.TermsAcceptedListener;
import com.app.android.mdm.client.common.fragment.TermsTouchListener;
import com.app.android.mdm.client.common.fragment.UpdateTermsFragment;

/**
 * Shows the updated terms. Acceptance is recorded once the service manager is ready, then the user
 * moves on to Summary.
 */
public class UpdateTermsActivity extends SetupActivity implements TermsAcceptedListener {

    public UpdateTermsFragment termsFragment;
    /**
     * Set when the terms are accepted before the service manager is ready. onServiceManagerReady
     * then finishes the acceptance.
     */
    public boolean pendingAccept = false;
    @Override
    public void onServiceManagerReady() {
        if (pendingAccept) {
            getServiceManager().setTermsAccepted(true);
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
        if (getServiceManager().isReady()) {
            getServiceManager().setTermsAccepted(true);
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
        g_2 fragmentTransaction = getSupportFragmentManager().a();
        fragmentTransaction.b(R.id.content_frame, termsFragment);
        fragmentTransaction.a();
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
