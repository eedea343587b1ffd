package com.velnovel.android.mdm.gui.phone.fragment;

import android.os.Handler;
import android.os.Looper;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.gui.adapter.CarouselPager;
import com.velnovel.android.mdm.gui.general.Analytics;
import com.velnovel.android.mdm.model.Plan;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A page of the phone home's carousel. refresh() runs on the home's refresh thread: a page queries
 * there and posts its view changes to the main thread. While monitoring, the page the user sees
 * is offered for a timed refresh every minute (Analytics.fragmentTimedEvents), unless the app went
 * to the background; a page that resumes asks the home for a refresh (Analytics.resumeEvents). Also holds the plans and periods the phone's time bar last used.
 */
public abstract class UsageState extends SherlockFragment
{
    /** Set when the user leaves the home screen; monitoring skips its refreshes meanwhile. */
    public static volatile boolean backgrounded;
    public static Plan mobilePlan;
    public static Plan roamingPlan;
    public static BillingPeriod lastMobilePeriod;
    public static BillingPeriod lastRoamingPeriod;

    static final long MONITOR_INTERVAL = 60000L;
    private static final CopyOnWriteArrayList<UsageState> pages = new CopyOnWriteArrayList<UsageState>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static CarouselPager pager;
    private static final Runnable tick = new Runnable() {
        @Override
        public void run()
        {
            if (!backgrounded && pager != null)
            {
                for (UsageState page : pages)
                {
                    if (page.getUserVisibleHint())
                    {
                        Analytics.fragmentTimedEvents.post(page);
                    }
                }
            }
            handler.postDelayed(this, MONITOR_INTERVAL);
        }
    };

    /** Queries the page's data for the network type (again when force) and shows it. */
    public abstract void refresh(NetworkType mode, boolean force);

    /** Drops what the page holds and shows it anew. */
    public abstract void refreshAll();

    public static void startMonitoring()
    {
        backgrounded = false;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, MONITOR_INTERVAL);
    }

    public static void stopMonitoring()
    {
        handler.removeCallbacks(tick);
    }

    public static void bindPager(CarouselPager carouselPager)
    {
        pager = carouselPager;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        backgrounded = false;
        pages.addIfAbsent(this);
        // The home refreshes the page shown (its mode unchanged) when a page comes up.
        Analytics.resumeEvents.post(null);
    }

    @Override
    public void onPause()
    {
        pages.remove(this);
        super.onPause();
    }

    /** Runs the view changes on the main thread while the page is attached. */
    protected final void showOnUiThread(Runnable change)
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(change);
        }
    }
}
