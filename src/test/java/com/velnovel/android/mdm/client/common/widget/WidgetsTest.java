package com.velnovel.android.mdm.client.common.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.StoredUsage;
import com.velnovel.android.mdm.client.common.activity.WidgetPlansConfigActivity;
import com.velnovel.android.mdm.service.entities.WidgetConfig;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.function.BooleanSupplier;

import app.context2.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static final long USED = 320L * 1024 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** Runs the main looper, with time for the engine's thread, until the condition holds (at most ten seconds). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private long before;

    private int placePlansWidget() throws Exception {
        StartedServices.run();
        before = StoredUsage.mobileTotal();
        StoredUsage.add("com.example.video", "Video", 10100, USED);
        ServiceLocator.getInstance().dispatcher.dispatch(ServiceLocator.EVENT_REFRESH, null);
        int id = widgets.createWidget(WidgetPlans.class, R.layout.widget_plans);
        // The store outlives a test while widget ids start again at 1: a new widget has no config yet.
        ServiceLocator.getInstance().persistentStoreManager.helper.getWidgetConfigDao().deleteById(id);
        // The home screen opens the provider's configure activity for a new widget.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetPlansConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetPlansConfigActivity config = Robolectric.buildActivity(WidgetPlansConfigActivity.class, configure).setup().get();
        await(config::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(config).getResultCode());
        return id;
    }

    /** Configuring a plans widget saves its config, and the engine then draws the mobile plan's usage into it. */
    @Test
    public void configuredPlansWidgetShowsStoredUsage() throws Exception {
        int id = placePlansWidget();
        String used = BinaryUnitType.byteCountToString(app, before + USED);
        await(() -> text(widgets.getViewFor(id), R.id.text_usage).startsWith(used));
        assertTrue(text(widgets.getViewFor(id), R.id.text_usage).startsWith(used));
    }

    /** The right tap area pages to Wi-Fi: the engine stores the page and redraws the widget with Wi-Fi usage; removal drops the config. */
    @Test
    public void nextPageIsStoredAndRemovalDropsConfig() throws Exception {
        int id = placePlansWidget();
        String none = BinaryUnitType.byteCountToString(app, 0);
        await(() -> text(widgets.getViewFor(id), R.id.text_usage).length() > 0);

        widgets.getViewFor(id).findViewById(R.id.tap_area_right).performClick();
        await(() -> text(widgets.getViewFor(id), R.id.text_usage).startsWith(none));
        WidgetConfig stored = ServiceLocator.getInstance().persistentStoreManager.helper.getWidgetConfigDao().queryForId(id);
        assertEquals(1, stored.getPage());
        assertTrue(text(widgets.getViewFor(id), R.id.text_usage).startsWith(none));

        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetPlans.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        app.sendBroadcast(deleted);
        await(() -> false);
        assertNull(ServiceLocator.getInstance().persistentStoreManager.helper.getWidgetConfigDao().queryForId(id));
    }

    /** A placed 4x1 widget is drawn by Android's widget update with the usage of each plan. */
    @Test
    public void placedFourByOneWidgetShowsStoredUsage() throws Exception {
        StartedServices.run();
        long before = StoredUsage.mobileTotal();
        StoredUsage.add("com.example.video", "Video", 10100, USED);
        ServiceLocator.getInstance().dispatcher.dispatch(ServiceLocator.EVENT_REFRESH, null);
        String used = BinaryUnitType.byteCountToString(app, before + USED);
        await(() -> ServiceLocator.getInstance().notificationManager.getWidgetData().getSeries(
                com.velnovel.android.mdm.service.entities.PlanModeTypeEnum.Mobile).getTotalUsage() == before + USED);

        int id = widgets.createWidget(Widget4x1.class, R.layout.widget_4x1);
        View widget = widgets.getViewFor(id);
        assertTrue(text(widget, R.id.mobile_text_data).startsWith(used));
    }
}
