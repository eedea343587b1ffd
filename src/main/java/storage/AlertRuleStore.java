package storage;

import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.PersistentContext;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.VelraNexAlertRule;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.WifiNetwork;

import java.util.Date;
import java.util.List;

/**
 * Store of alert rules, persistent context values, Wi-Fi networks and usage totals.
 */
public interface AlertRuleStore {

    boolean updateVelraNexAlertRule(VelraNexAlertRule velraNexAlertRule);

    boolean deleteVelraNexAlertRule(VelraNexAlertRule alertRule);

    boolean createVelraNexAlertRule(VelraNexAlertRule velraNexAlertRule);

    VelraNexAlertRule fetchVelraNexAlertRuleByName(VelraNexPlanConfig velraNexConfig, String ruleName);

    boolean createWifiNetwork(WifiNetwork wifiNetwork);

    boolean updateWifiNetwork(WifiNetwork wifiNetwork);

    String getStringContext(String name, String defaultValue);

    long getLongContext(String name);

    PersistentContext updatePersistentContext(String key, String value);

    AlertRule fetchAlertRuleByName(PlanConfig planConfig, String ruleName);

    boolean updateAlertRule(AlertRule alertRule);

    boolean deleteAlertRule(AlertRule alertRule);

    boolean createAlertRule(AlertRule alertRule);

    long fetchTotalUsage(long timeLowerBound, long timeUpperBound, UsageCategoryEnum category, UsageFilterEnum filter, List planConfigs);

    long fetchTotalVelraNexUsageForDevice(long startTimeInUTC, long endTimeInUTC, VelraNexDevice device);

    long fetchTotalVelraNexUsageForGroup(long startTimeInUTC, long endTimeInUTC, VelraNexGroup group);

    Date fetchEarliestUsageDate(List<PlanConfig> planConfigs, UsageCategoryEnum usageCategoryEnum);

    Date fetchEarliestUsageStatDate(List planConfigs);
}
