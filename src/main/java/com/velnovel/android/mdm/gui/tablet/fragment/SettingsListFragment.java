package com.velnovel.android.mdm.gui.tablet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.gui.fragment.AbstractAboutFragment;
import com.velnovel.android.mdm.gui.fragment.BackupFragment;
import com.velnovel.android.mdm.gui.fragment.OptionsFragment;
import com.velnovel.android.mdm.gui.fragment.PlanOverviewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A Fragment that represents a list of sub-fragments (divided into Options, Plan Overview, Backup, and About tabs).  This
 * fragment listens for selections from the set of tabs and instantiates and displays the corresponding sub-fragment inside
 * the details panel of the Settings tab (if the layout is a two-pane layout), or inside the list panel (if the layout
 * is compact).
 * <p>
 * For horizontally-compact layouts, this fragment replaces itself inside its container with the sub-fragment when the
 * list item is selected.  For horizontally-expanded layouts, it sets the sub-fragment as a child of the details panel of
 * the two-pane layout.
 */
public class SettingsListFragment extends AbstractMdmFragment {
    private static final String TAG = "SettingsListFragment";

    /**
     * Key used both for the Intent extra and the saved state. Its value is an index into the tab
     * list: 0 Options, 1 Plan Overview, 2 Backup, 3 About.
     */
    private static final String SETTINGS_CHOICE_KEY = "_key_settings_choice";

    ListView listView;
    boolean dualPane;

    /**
     * Static, so it survives the fragment being recreated. The new instance created after a
     * rotation sees the flag that the old instance set in onPause.
     */
    private static boolean mOrientationChanging = false;       // flag that gets set when an orientation change occurs
    private static int mOrientation;
    private Activity mActivity;

    private int currentItem;

    private FragmentProvider provider;

    /**
     * The order of fragmentClasses must match the order of the adapter entries added in
     * onViewCreated, because a list position is used directly as an index here.
     */
    private static final class FragmentProvider {
        List<Class<? extends Fragment>> fragmentClasses = new ArrayList<Class<? extends Fragment>>();

        Context context;

        @SuppressWarnings("unchecked")
        public FragmentProvider(Context context) {
            this.context = context;
            fragmentClasses.add(OptionsFragment.class);
            fragmentClasses.add(PlanOverviewFragment.class);
            fragmentClasses.add(BackupFragment.class);
            try {
                // Looks up a class named AboutFragment in the package of AbstractAboutFragment by
                // name. If no such class exists, AbstractAboutFragment itself is used.
                fragmentClasses.add((Class<? extends Fragment>) Class.forName(
                        AbstractAboutFragment.class.getPackage().getName() + ".AboutFragment"));
            } catch (ClassNotFoundException e) {
                fragmentClasses.add(AbstractAboutFragment.class);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrientation = getOrientation();
        mActivity = getActivity();
        provider = new FragmentProvider(mActivity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) v.findViewById(AppResources.ViewIds.settingsList);

        dualPane = mResources.getBoolean(AppResources.BoolIds.dualPane);

        return v;
    }

    @Override
    protected int getRootContextView() {
        return AppResources.LayoutIds.settingsListFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DataFormatter.format(parentView);

        Resources r = getResources();
        // Set up our list of Settings tabs
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(),
                        AppResources.LayoutIds.settingsListItem,
                        android.R.id.text1);
        adapter.add(r.getString(AppResources.StringIds.options));
        adapter.add(r.getString(AppResources.StringIds.planOverview));
        adapter.add(r.getString(AppResources.StringIds.backup));
        adapter.add(r.getString(AppResources.StringIds.about));
        listView.setAdapter(adapter);

        // If this is a 2-pane layout, bring up the first Settings tab in the
        // details panel by default
        if (dualPane || getActivity().getIntent().hasExtra(SETTINGS_CHOICE_KEY)) {
            // The Intent extra picks the first tab shown and defaults to 0. Saved state overrides
            // it, so the tab shown before recreation is shown again.
            int pick = getActivity().getIntent().getIntExtra(SETTINGS_CHOICE_KEY, 0);
            if (savedInstanceState != null) {
                pick = savedInstanceState.getInt(SETTINGS_CHOICE_KEY, pick);
            }

            showDetails(pick);
        }
        mOrientationChanging = false;

        // Initialize tab selection OnItemClickListener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View v, final int position,
                    final long id) {
                showDetails(position);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Compares with the orientation recorded in onCreate. A change marks the next showDetails
        // call to skip its transaction.
        int newOrientation = getOrientation();
        if (mOrientation != newOrientation) {
            mOrientation = newOrientation;
            mOrientationChanging = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tab last shown so onViewCreated can reselect it.
        outState.putInt(SETTINGS_CHOICE_KEY, currentItem);
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Displays a tab selection in the details panel or replaces this fragment with the details panel inside its container
     * if the layout is not two-pane.
     */
    private void showDetails(int pick) {
        if (dualPane) {
            // The checked row is only highlighted in the two-pane layout; the compact list is
            // replaced instead.
            listView.setItemChecked(pick, true);
        }

        // After an orientation change the fragment manager restores the previously shown detail
        // fragment itself. This call therefore only records the pick and clears the flag, and adds
        // no second transaction.
        if (mOrientationChanging) {
            mOrientationChanging = false;
            currentItem = pick;
        } else {
            Fragment settingsTabFragment =
                    getFragmentManager().findFragmentById(AppResources.ViewIds.settingsDetails);
            // Replaces only when no detail fragment is present or the pick differs. Reselecting
            // the current tab does nothing.
            if (settingsTabFragment == null || currentItem != pick) {
                Fragment f = null;
                // An out-of-range pick, for example from the Intent extra, creates no fragment.
                // The method then returns without changing currentItem.
                if (pick >= 0 && provider.fragmentClasses.size() > pick) {
                    f = Fragment.instantiate(provider.context,
                            provider.fragmentClasses.get(pick).getName());
                }

                if (f == null) {
                    return;
                }

                FragmentTransaction ft = getFragmentManager().beginTransaction();


                if (dualPane) {
                    // Replace the settings tab fragment, which represents the current
                    // tab.
                    ft.replace(AppResources.ViewIds.settingsDetails, f);
                } else {
                    // Construct a new settings tab fragment set and associate it with
                    // the item selected.
                    ft.setCustomAnimations(AppResources.AnimIds.enter,
                            AppResources.AnimIds.exit,
                            AppResources.AnimIds.popEnter,
                            AppResources.AnimIds.popExit);
                    ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // Compact layout: this list fragment is replaced inside its own container. The
                    // back stack entry lets Back return to the list.
                    ft.replace(getId(), f);
                    ft.addToBackStack(SettingsListFragment.class.getName());
                }

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
            currentItem = pick;
        }
    }
}
