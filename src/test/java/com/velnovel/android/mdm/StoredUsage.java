package com.velnovel.android.mdm;

import com.velnovel.android.mdm.service.entities.App;
import com.velnovel.android.mdm.service.entities.AppMarketTypeEnum;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;

import java.util.Collections;
import java.util.Date;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;

/**
 * Writes usage rows through the store as the engine's collector does: the app, its version, and a
 * Data row on the subscriber's mobile plan. Terms are accepted first, as the consent screen does,
 * since the store keeps no usage before. The store outlives a test in the same JVM: tests compare
 * with the total before their rows.
 */
public final class StoredUsage {

    private StoredUsage() {
    }

    public static void add(String packageName, String name, int uid, long bytes) throws Exception {
        add(packageName, name, uid, bytes, new Date());
    }

    /** A Data row stamped at the given time. */
    public static void add(String packageName, String name, int uid, long bytes, Date when) throws Exception {
        PersistentStoreManager store = ServiceLocator.getInstance().persistentStoreManager;
        acceptTerms();
        App app = new App();
        app.setPackageName(packageName);
        app.setDisplayName(name);
        app.setUid(uid);
        store.helper.getAppDao().create(app);
        AppVersion version = new AppVersion();
        version.setApp(app);
        version.setVersionString("1.0");
        version.setLocalizedDisplayName(name);
        version.setLocale("en_US");
        version.setMarketType(AppMarketTypeEnum.SideLoaded);
        store.createAppVersion(version);
        Usage usage = new Usage();
        usage.setUsageCategory(UsageCategoryEnum.Data);
        usage.setIngressUsage(bytes);
        usage.setUsageTimestamp(when);
        usage.setPlanConfig(ServiceLocator.getInstance().getPlanConfig(PlanModeTypeEnum.Mobile, false));
        usage.setAppVersion(version);
        if (!store.createUsage(usage)) {
            throw new AssertionError("usage not stored");
        }
    }

    /** Accepts the terms of use as the consent screen does; the store keeps no usage before. */
    public static void acceptTerms() {
        PersistentStoreManager store = ServiceLocator.getInstance().persistentStoreManager;
        if (!store.hasAcceptedTerms(null)) {
            store.updatePersistentContext("terms_of_use_accepted", "1");
            store.termsAccepted = true;
        }
    }

    /** The stored usage of the mobile plan's current period. */
    public static long mobileTotal() {
        PlanConfig plan = ServiceLocator.getInstance().getPlanConfig(PlanModeTypeEnum.Mobile, false);
        Date now = new Date();
        return ServiceLocator.getInstance().persistentStoreManager.fetchTotalUsage(
                plan.clampToPeriodBoundary(now, PeriodBoundary.StartBoundary).getTime(),
                plan.clampToPeriodBoundary(now, PeriodBoundary.EndBoundary).getTime(),
                UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly, Collections.singletonList(plan));
    }
}
