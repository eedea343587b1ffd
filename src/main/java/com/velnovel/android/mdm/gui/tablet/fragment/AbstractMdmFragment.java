package com.velnovel.android.mdm.gui.tablet.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.service.locator.ServiceProvider;
import com.actionbarsherlock.app.SherlockFragment;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.data.PlanController;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes.Granularity;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.gui.storage.DataStore;

/**
 * An abstract class that handles getting user preferences.
 *
 */
public abstract class AbstractMdmFragment extends SherlockFragment {

    private static final String TAG = "AbstractMdmFragment";

    // Global settings store to get any settings
    protected static DataStore settingsStore;

    // Global user preferences
    protected static NetworkType mArea;
    /**
     * These selections are static, like mArea above, so every fragment instance shares one
     * selection and a change applies to all of them.
     */
    protected static Granularity mGranularity;
    protected static BillingPeriod mSelectedTime;
    protected static Plan mMobilePlan;
    protected static Plan mRoamingPlan;

    /**
     * Convienience plan variable that holds they chosen plan from the granularity selected.
     */
    protected static Plan mCurrentPlan;

    // ContentResolver to be used globally
    protected static ContentResolver mResolver;

    // Resources from the Activity
    protected Resources mResources;

    // parent view
    protected View parentView;

    protected abstract int getRootContextView();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // init resources
        mResources = getResources();

        // The static resolver and settings store are overwritten by each fragment created. The
        // application must implement ServiceProvider or the cast fails.
        mResolver = getActivity().getContentResolver();
        settingsStore = (DataStore) ((ServiceProvider) getActivity().getApplication()).getComponent(DataStore.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        parentView = inflater.inflate(getRootContextView(), container, false);

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    protected DataStore.SettingsChangeListener createSettingsChangeListner() {
        return null;
    }

    /**
     * Convenience method to initialize the fragments.
     */
    public static void initializeConfiguration() {
        // Granularity
        // If no value is present set a default value
        if (!settingsStore.contains("_prefs_key_granularity")) {
            // This static method needs settingsStore, which is assigned in a fragment's onCreate.
            // Granularity is saved by enum ordinal, so reordering Granularity changes what stored
            // values mean.
            settingsStore.putInt("_prefs_key_granularity", Granularity.MONTH.ordinal());
            mGranularity = Granularity.MONTH;
        } else {
            try {
                // Any exception from the read or from an out-of-range ordinal leads to the reset
                // to MONTH below.
                mGranularity = Granularity.values()[settingsStore.getInt("_prefs_key_granularity", Granularity.MONTH.ordinal())];
            } catch (Exception e) {
                // Must have saved something to the preferences before. Remove it and replace it with a month
                // preference.
                settingsStore.remove("_prefs_key_granularity");
                settingsStore.putInt("_prefs_key_granularity", Granularity.MONTH.ordinal());
                mGranularity = Granularity.MONTH;
            }
        }

        // Area
        // If no value is present replace it with a default value
        if (!settingsStore.contains("_prefs_key_area")) {
            // -1 is the stored marker for "no area" and maps to a null mArea.
            settingsStore.putInt("_prefs_key_area", -1);
            mArea = null;
        } else {
            int networkTypeOrdinal = -1;
            try {
                networkTypeOrdinal = settingsStore.getInt("_prefs_key_area", -1);
            } catch (Exception e) {
                // Must have saved something to the preferences before. Remove it and replace it with an -1.
                settingsStore.remove("_prefs_key_area");
                settingsStore.putInt("_prefs_key_area", -1);
                networkTypeOrdinal = -1;
            }
            // -1 means no area is selected
            if (networkTypeOrdinal == -1) {
                mArea = null;
            } else {
                mArea = NetworkType.values()[networkTypeOrdinal];
            }
        }

        // reset time
        mSelectedTime = new BillingPeriod((byte) 0);

        // Set mobile and roaming plans to null
        mMobilePlan = mRoamingPlan = null;
    }

    /**
     * Convenience method to update the granularity, area and plan of all the fragments.
     */
    public static void updateConfiguration() {

        // Set the granularity
        mGranularity = Granularity.values()[settingsStore.getInt("_prefs_key_granularity", Granularity.MONTH.ordinal())];

        // Set the area
        int networkTypeOrdinal = settingsStore.getInt("_prefs_key_area", -1);
        // -1 means no area is selected
        if (networkTypeOrdinal == -1) {
            mArea = null;
        } else {
            mArea = NetworkType.values()[networkTypeOrdinal];
        }

        // Reset fragment plan.
        mCurrentPlan = null;
        if (mGranularity == Granularity.MOBILE) {
            // mCurrentPlan is set only for MOBILE and ROAMING granularity and stays null for any
            // other. The matching mobile or roaming plan is cached at the same time.
            mCurrentPlan = mMobilePlan = PlanController.getPlan(mResolver, NetworkType.HOME, false);
        } else if (mGranularity == Granularity.ROAMING) {
            mCurrentPlan = mRoamingPlan = PlanController.getPlan(mResolver, NetworkType.ROAMING, false);
        }
    }

}
