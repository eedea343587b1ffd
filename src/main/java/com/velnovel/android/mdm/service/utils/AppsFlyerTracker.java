/*
 * Wraps the AppsFlyer SDK singleton. init configures and starts the SDK for one user and then sets
 * a static flag. logEvent sends events only after that flag is set, and otherwise logs a warning.
 * RetentionDay names retention events by their day count.
 */
package com.velnovel.android.mdm.service.utils;

import android.app.Application;

import app.hibernation.Logger;

import database2.DatabaseMigrations;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;

public final class AppsFlyerTracker {

    /**
     * Set only by init and never cleared, so calls to logEvent made before init are dropped.
     */
    public static boolean initialized;

    public static void init(Application application, String userId) {
        AppsFlyerLib.getInstance().setHost("", "appsflyersdk.com");
        // The SDK key is produced at runtime by DatabaseMigrations.xorDecode from Logger.KEY; no
        // conversion listener is passed.
        AppsFlyerLib.getInstance().init(DatabaseMigrations.xorDecode(Logger.KEY), null, application);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        // The user id is set before start is called, so the started session carries it.
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
        AppsFlyerLib.getInstance().start(application);

        initialized = true;
    }

    public static void logEvent(Application application, String event, String value) {
        if (initialized) {
            HashMap<String, Object> eventValues = new HashMap<String, Object>();
            // Each event carries one value, stored under the event's own name as the key.
            eventValues.put(event, value);
            AppsFlyerLib.getInstance().logEvent(application, event, eventValues);
        }
        else {
            Logger.warn("AppsFlyer-MDM", "AppsFlyer not initialized. Will not send event " + event);
        }
    }

    /**
     * Retention events names.
     */
    public enum RetentionDay {
        Day1UserRetention(1),
        Day3UserRetention(3),
        Day7UserRetention(7);

        /**
         * Day 7 is the last of the 1, 3, 7 sequence.
         */
        public static final RetentionDay FINAL_EVENT = Day7UserRetention;

        final int mDays;

        RetentionDay(int days) {
            mDays = days;
        }

        public int getDays() {
            return mDays;
        }
    }

}
