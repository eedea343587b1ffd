/*
 * Shows the choice between creating and joining a shared plan and hands the user's pick to the
 * host. onAttach keeps the host as callback until onDetach. onCreateView logs the screen event and
 * inflates the layout into rootView, which onViewCreated then uses to attach the create and join
 * click listeners. Each listener logs its own event and calls the callback 300 ms later.
 */
package app.planconfig;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsTracker;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum;

/**
 * This screen offers a choice between creating and joining a shared plan. The host activity must
 * implement VelraNexCreateOrJoinCallback.
 */
public class VelraNexSetupFragment extends Hilt_VelraNexSetupFragment
{
    // --------------------------------------------------------------------------------------
    // MEMBERS
    // --------------------------------------------------------------------------------------

    public ViewGroup                                rootView;

    // --------------------------------------------------------------------------------------
    // INTERFACES
    // --------------------------------------------------------------------------------------

    // Callback for create/join selection
    public interface VelraNexCreateOrJoinCallback
    {
        /**
         * Called by CreateVelraNexClickListener 300 ms after a tap on the create button.
         */
        void onCreateVelraNex();
        /**
         * Called the same way by JoinVelraNexClickListener for the join button.
         */
        void onJoinVelraNex();
    }

    /**
     * Set in onAttach and cleared in onDetach, so it holds the host only while attached.
     */
    public VelraNexCreateOrJoinCallback           callback;

    /**
     * Read in onCreateView before inflation and by both click listeners, so it has to be assigned
     * before the view is created.
     */
    public AnalyticsTracker analytics;

    // --------------------------------------------------------------------------------------
    // LIFECYCLE
    // --------------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VelraNexCreateOrJoinCallback) {
            callback = (VelraNexCreateOrJoinCallback)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IVelraNexCreateOrJoin");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Detach the callback
        callback = null;
    }

    // --------------------------------------------------------------------------------------
    // APP LIFECYCLE
    // --------------------------------------------------------------------------------------

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // rootView is the view onCreateView inflated; both listeners hold this fragment to reach
        // its callback and analytics.
        View createPlanButton = rootView.findViewById(R.id.create_shared_plan_button);
        View joinPlanButton = rootView.findViewById(R.id.join_shared_plan_button);

        createPlanButton.setOnClickListener(new CreateVelraNexClickListener(this));
        joinPlanButton.setOnClickListener(new JoinVelraNexClickListener(this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The event is logged each time the view is created, so coming back to this screen logs it
        // again.
        analytics.logEvent(FirebaseEventsEnum.EVENT_SCREEN_SET_OR_JOIN_SHARED_PLAN);
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_plan_setup_shared, container, false);

        // Return the root view
        return rootView;
    }
}
