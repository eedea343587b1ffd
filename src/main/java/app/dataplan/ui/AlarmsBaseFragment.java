/*
 * Base for alarm pages. It captures the host as a PlanController on attach, then builds a hidden
 * vertical layout whose contents subclasses supply through initViews.
 */
package app.dataplan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;

import app.hibernation.Logger;
import app.plan.view.PlanController;

public abstract class AlarmsBaseFragment extends BaseFragment
{

    public FragmentActivity activity;
    public View rootView;
    public LayoutInflater inflater;
    public PlanController listener;

    public AlarmsBaseFragment()
    {
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // If the host is not a PlanController, the cast failure is only logged, and listener
            // stays null for subclasses that use it.
            listener = (PlanController) context;
        }
        catch (ClassCastException cce)
        {
            Logger.error("AlarmsBaseFragment", "Activity must implement IAlarmsConfigureDelegate");
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState)
    {
        activity = getActivity();
        resources = getResources();
        this.inflater = inflater;

        // initViews runs before rootView is inflated, so implementations can use activity,
        // resources and inflater but not rootView.
        initViews();

        this.rootView = inflater.inflate(R.layout.linear_layout_vertical, container, false);

        // Inflated as GONE; subclasses make it visible once their rows are in place, as
        // AlarmsSimpleFragment does in onViewCreated.
        rootView.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Called once per onCreateView, before the root view is inflated.
     */
    public abstract void initViews();
}
