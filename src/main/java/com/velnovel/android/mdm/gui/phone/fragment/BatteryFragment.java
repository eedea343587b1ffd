package com.velnovel.android.mdm.gui.phone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

/**
 * Carousel page 3: the battery page (the battery layout of gui.fragment.BatteryFragment); it shows
 * no usage, so refreshing leaves it as it is.
 */
public class BatteryFragment extends UsageState
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(AppResources.LayoutIds.fragmentBattery, container, false);
        DataFormatter.format(view);
        return view;
    }

    @Override
    public void refresh(NetworkType mode, boolean force)
    {
    }

    @Override
    public void refreshAll()
    {
    }
}
