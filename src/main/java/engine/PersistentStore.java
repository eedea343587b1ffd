package engine;

import com.velnovel.android.mdm.service.entities.App;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.PlanConfig;

import java.util.List;

import app.db.upgrade.PersistentStoreHelper;

/**
 * The engine's persistent store: opened on the engine's context, then read and written through
 * its helper.
 */
public interface PersistentStore {

    void initialize(EngineContext engineContext);

    PersistentStoreHelper getHelper();

    App fetchAppByPackageName(String packageName);

    boolean createAppVersion(AppVersion appVersion);

    boolean updateApp(App app);

    List<PlanConfig> fetchAllPlans();
}
