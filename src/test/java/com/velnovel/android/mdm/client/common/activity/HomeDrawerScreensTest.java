package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.StoredUsage;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.client.common.data.BarGraphSeries;
import com.velnovel.android.mdm.client.common.interfaces.IUsageStat;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.chart.BarChartDrawable;
import app.dataplan.ui.SummaryMobileFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeDrawerScreensTest {

    private static <T extends UsageViewBaseActivity> T openFromHome(Class<T> screen, int title) throws Exception {
        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        Intent next = DrawerScreens.tapDrawerItem(home, home.getString(title));
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        for (int i = 0; i < 50 && (activity.getUsageSeries().isEmpty() || !activity.pendingResponses.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Apps from the drawer lists the period's stored apps, the one that used more data first. */
    @Test
    public void appsListsStoredAppsByDataUsed() throws Exception {
        StartedServices.run();
        StoredUsage.add("com.example.apps.small", "Small", 10200, 5L * 1024 * 1024);
        StoredUsage.add("com.example.apps.large", "Large", 10201, 90L * 1024 * 1024);

        AppsActivity apps = openFromHome(AppsActivity.class, R.string.Title_Apps);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < apps.appsFragment.adapter.getCount(); i++) {
            IUsageStat stat = apps.appsFragment.adapter.getItem(i);
            shown.add(stat.getApp().getPackageName());
        }
        int large = shown.indexOf("com.example.apps.large");
        int small = shown.indexOf("com.example.apps.small");
        assertTrue(shown.toString(), large >= 0 && small > large);
    }

    /** Home's recent apps show the three apps that used most in the last four hours, largest first, and only the first row once one app is left; Apps lists all five. */
    @Test
    public void recentAppsShowThreeBiggestWhileAppsListsAll() throws Exception {
        StartedServices.run();
        long[] gb = {20, 50, 10, 40, 30};
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < gb.length; i++) {
            packages.add("com.example.recent" + i);
            StoredUsage.add(packages.get(i), "Recent " + i, 10210 + i, gb[i] << 30);
        }

        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        SummaryMobileFragment mobile = null;
        for (int i = 0; i < 50 && (mobile == null || mobile.recentAppsFragment == null || mobile.recentAppsFragment.getView() == null
                || mobile.recentAppsFragment.getView().findViewById(R.id.app_1).getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof SummaryMobileFragment && ((SummaryMobileFragment) f).planMode == PlanModeTypeEnum.Mobile) {
                    mobile = (SummaryMobileFragment) f;
                }
            }
        }
        List<String> shown = new ArrayList<>();
        for (int row : new int[]{R.id.app_1, R.id.app_2, R.id.app_3}) {
            View app = mobile.recentAppsFragment.getView().findViewById(row);
            shown.add(((TextView) app.findViewById(R.id.usage)).getText() + " " + ((TextView) app.findViewById(R.id.usageUnits)).getText());
        }
        List<String> biggest = new ArrayList<>();
        for (long size : new long[]{50, 40, 30}) {
            biggest.add(BinaryUnitType.byteCountToString(home, size << 30));
        }
        assertEquals(biggest, shown);

        mobile.summarySeries.usages = new ArrayList<>(mobile.summarySeries.usages.subList(0, 1));
        mobile.updateContent();
        View recent = mobile.recentAppsFragment.getView();
        assertEquals(biggest.get(0), ((TextView) recent.findViewById(R.id.app_1).findViewById(R.id.usage)).getText() + " "
                + ((TextView) recent.findViewById(R.id.app_1).findViewById(R.id.usageUnits)).getText());
        assertEquals(View.GONE, recent.findViewById(R.id.app_2).getVisibility());
        assertEquals(View.GONE, recent.findViewById(R.id.app_3).getVisibility());

        AppsActivity apps = openFromHome(AppsActivity.class, R.string.Title_Apps);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < apps.appsFragment.adapter.getCount(); i++) {
            listed.add(apps.appsFragment.adapter.getItem(i).getApp().getPackageName());
        }
        assertTrue(listed.toString(), listed.containsAll(packages));
    }

    /** History from the drawer hands the graph the mobile plan's stored series. */
    @Test
    public void historyGraphGetsStoredSeries() throws Exception {
        StartedServices.run();
        long before = StoredUsage.mobileTotal();
        StoredUsage.add("com.example.history", "History", 10202, 40L * 1024 * 1024);

        GraphActivity history = openFromHome(GraphActivity.class, R.string.Title_History);

        long mobile = -1;
        for (BarGraphSeries series : history.graphFragment.graphController.series) {
            if (series.getPlanModeType() == PlanModeTypeEnum.Mobile) {
                mobile = series.getTotalUsage(UsageFilterEnum.NonZeroRatedOnly);
            }
        }
        assertEquals(before + 40L * 1024 * 1024, mobile);
        assertTrue(history.findViewById(R.id.graph).getHeight() > 1);
    }

    /** History's left arrow shows the day before. */
    @Test
    public void historyLeftArrowShowsTheDayBefore() throws Exception {
        StartedServices.run();
        StoredUsage.add("com.example.history.old", "Old", 10203, 1024 * 1024, new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40)));
        GraphActivity history = openFromHome(GraphActivity.class, R.string.Title_History);
        View left = history.findViewById(R.id.arrow_left);
        assertTrue(left.isShown() && left.getHeight() > 0);
        left.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(history.getString(R.string.DateTimeScale_Yesterday), ((TextView) history.findViewById(R.id.date)).getText().toString());
    }

    /** Waits for the screen's pending answers, then draws its graph as the screen would. */
    private static BarChartDrawable drawGraph(GraphActivity history) throws Exception {
        for (int i = 0; i < 50 && (i < 2 || !history.pendingResponses.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View graph = history.findViewById(R.id.graph);
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        return history.graphFragment.graphController;
    }

    /** Picks the time menu's item, then draws the graph. */
    private static BarChartDrawable choose(GraphActivity history, int item) throws Exception {
        history.findViewById(R.id.time_menu_button).performClick();
        history.getPlanSelector().popupMenu.getMenu().performIdentifierAction(item, 0);
        return drawGraph(history);
    }

    /** History drawn for today, then Month and the left arrow: last month's 700 MB day is drawn against an 800 MB axis. */
    @Test
    public void historyMonthBeforeGetsItsOwnAxis() throws Exception {
        StartedServices.run();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 8);
        StoredUsage.add("com.example.history.month", "Month", 10204, 700L << 20, day.getTime());
        GraphActivity history = openFromHome(GraphActivity.class, R.string.Title_History);
        drawGraph(history);
        choose(history, 3);
        history.findViewById(R.id.arrow_left).performClick();
        long axis = drawGraph(history).axisMax;
        // Back to days, which the screen keeps for the other tests.
        choose(history, 1);
        assertEquals(800L << 20, axis);
    }

    /** Week in History's time menu shows that week's daily bars. */
    @Test
    public void historyTimeMenuShowsAWeek() throws Exception {
        StartedServices.run();
        GraphActivity history = openFromHome(GraphActivity.class, R.string.Title_History);
        history.findViewById(R.id.time_menu_button).performClick();
        history.getPlanSelector().popupMenu.getMenu().performIdentifierAction(2, 0);
        for (int i = 0; i < 50 && !history.pendingResponses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(IntervalTypeEnum.Daily, history.graphFragment.graphController.intervalType);
        assertEquals(TimeUnit.DAYS.toSeconds(7), history.graphFragment.graphController.rangeSize, 1);
    }
}
