package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velnovel.android.mdm.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import com.consent.sdk.core.ConsentHelper;
import com.app.android.mdm.client.common.manager.AnalyticsTracker;
import com.app.android.mdm.client.common.manager.StartupNotifier;

/**
 * An abstract class that primarily handles showing and hiding of a loading view
 * that is used to indicate to the user that some action is in progress.
 */
public abstract class SetupActivity extends BaseActivity implements StartupNotifier.Listener {

    /**
     * The pending survey count is requested only when the onboarding survey has not yet been
     * presented and surveys are not suppressed.
     */
    @Override
    public void onStartupComplete() {
        // If we're currently loading, we're done, so let's hide the progress
        // bar
        showLoading(false);

        // A missing setting reads as "false". Any value other than "true", ignoring case, also
        // counts as not presented.
        boolean onBoardingSurveyPresented = Boolean
          .valueOf(getServiceManager().settings.get("on_boarding_survey_presented", "false"));

        if (!onBoardingSurveyPresented && !isSurveySuppressed()) {
            AnalyticsTracker.getInstance().getPendingSurveyCount();
        }
    }

    /**
     * Progress bar added to show user that something is loading
     */
    public CircularProgressBar mLoading;

    /**
     * The spinner is inflated lazily on the first request to show it, and later calls only toggle
     * its visibility. Hiding before it was ever shown does nothing, and so does showing it when
     * big_container is absent.
     */
    public void showLoading(boolean isLoading) {
        // Find the big container view
        ViewGroup bigContainer = (ViewGroup) findViewById(R.id.big_container);

        // First check if we have an mLoading variable initialized. If we don't
        // and we want to show
        // the loading spinner we need to inflate the loading spinner, add it to
        // the big container
        // and set the mLoading variable
        if (mLoading == null && isLoading && bigContainer != null) {
            // Inflating against bigContainer without attaching it gives the view RelativeLayout
            // params. The cast below relies on that, so big_container must be a RelativeLayout.
            mLoading = (CircularProgressBar) getLayoutInflater().inflate(R.layout.loading_spinner, bigContainer, false);
            bigContainer.addView(mLoading);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLoading.getLayoutParams();
            // -1 is RelativeLayout.TRUE, which turns the rule on.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            mLoading.setLayoutParams(layoutParams);
        } else if (mLoading != null) {
            mLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call upon initialization of the activity for superclass Activity functionality
        super.onCreate(savedInstanceState);

        // Set the layout to this activity's layout, as defined in XML
        setContentView(R.layout.phone_layout_empty_no_scroll);
        setNavigationEnabled(false);
    }

    /**
     * Unregister while paused so no startup callback arrives for a paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        // We're no longer active, so unregister the listener
        StartupNotifier.unregister(this);
        showLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ConsentHelper.getDataConsentState(this);
    }

}
