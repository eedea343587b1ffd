/*
 * Shows the battery screen by inflating its layout and passing the view tree to
 * DataFormatter.format; the other lifecycle methods only delegate to the superclass.
 */
package com.velnovel.android.mdm.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.util.DataFormatter;

public class BatteryFragment extends SherlockFragment
{
    private LinearLayout layout;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container because the returned view is attached by the
        // framework, and the layout root must be a LinearLayout for this cast.
        layout = (LinearLayout) inflater.inflate(AppResources.LayoutIds.fragmentBattery, container, false);
        DataFormatter.format(layout);
        return layout;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * The layout field used here is set in onCreateView, which the fragment lifecycle runs before
     * onResume.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        getActivity();
        layout.findViewById(AppResources.ViewIds.dischargeVolume);
        layout.findViewById(AppResources.ViewIds.gainedVolume);
        layout.findViewById(AppResources.ViewIds.performancePercentage);
        layout.findViewById(AppResources.ViewIds.batterySaved);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
