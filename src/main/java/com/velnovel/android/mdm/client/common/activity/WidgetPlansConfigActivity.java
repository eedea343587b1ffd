package com.velnovel.android.mdm.client.common.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import app.hibernation.Logger;
import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.WidgetConfig;

import java.sql.SQLException;

/**
 * This class represents the configuration or settings view for a
 * conventional widget.
 */
public class WidgetPlansConfigActivity extends BaseActivity {

    private final static String WIDGET_HOME_CONFIG_TAG = "WidgetPlansConfig";

    /**
     * Filled in by onCreate and written to the store in onComplete.
     */
    public final WidgetConfig  widgetConfig           = new WidgetConfig();

    @Override
    public final void onComplete() {

        Logger.d(
                WIDGET_HOME_CONFIG_TAG,
                Logger.format("Saving new widget (%s)", widgetConfig.toString()));

        // Save the widget configuration
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        boolean added = false;
        try {
            // create returns the number of rows inserted, and only exactly one counts as success.
            // A SQLException leaves added false, so the widget is not refreshed.
            added = store.helper.getWidgetConfigDao().create(widgetConfig) == 1;
            Logger.d("PersistentStoreManager",
                    Logger.format("<--> addWidgetConfig(%s)", widgetConfig.toString()));
        } catch (SQLException e) {
            Logger.e("PersistentStoreManager",
                    Logger.format("<--> addWidgetConfig(error [%s])", e.getMessage()));
        }

        // Refresh just this particular widget
        if (added) {
            ServiceLocator.getInstance().notificationManager.loadWidgetConfig(widgetConfig.getId());
            Intent resultValue = new Intent();
            // The OK result must carry the widget id back to the host.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetConfig.getId());
            setResult(RESULT_OK,
                    resultValue);
        }

        // The activity finishes whether or not the save succeeded. A failed save keeps the
        // cancelled result and shows in the log.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Logger.d(
                WIDGET_HOME_CONFIG_TAG,
                "--> onCreate()");
        // The result starts as cancelled, so any early finish below reports the configuration as
        // not completed.
        setResult(RESULT_CANCELED);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            /* Load boundary sizes */
            final Resources res = getResources();

            // Set default (unique within app) data
            widgetConfig.setType(1);
            // A missing id falls back to INVALID_APPWIDGET_ID, which is rejected below.
            widgetConfig.setId(extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
            widgetConfig.setPage(0);

            // Set default (user configurable) data
            widgetConfig.setWidth((int) (Math.floor(res.getDimension(R.dimen.widget_normal_min_width)
                    / res.getDisplayMetrics().density)));
            // Width and height are the dimension in pixels divided by density, rounded down to dp.
            // For example, 250 px at density 2.0 gives 125.
            widgetConfig.setHeight((int) (Math.floor(res.getDimension(R.dimen.widget_normal_min_height)
                    / res.getDisplayMetrics().density)));

            // The OK result is set in onComplete once the configuration has been stored.
            if (widgetConfig.getId() == AppWidgetManager.INVALID_APPWIDGET_ID) {
                Logger.e(WIDGET_HOME_CONFIG_TAG, "Invalid widget id");
                // RESULT_CANCELED is still the result here.
                finish();
            }
        } else {
            Logger.e(WIDGET_HOME_CONFIG_TAG, "No widget extras");
            finish();
        }
        Logger.d(
                WIDGET_HOME_CONFIG_TAG,
                "<-- onCreate()");
    }
}
