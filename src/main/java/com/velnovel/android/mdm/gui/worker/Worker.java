package com.velnovel.android.mdm.gui.worker;

import com.velnovel.android.mdm.gui.chart.DataModel;

/**
 * A page controller that shows queried usage data, or its empty state when there is none.
 */
public interface Worker
{
    void update(DataModel data);

    void showEmpty();
}
