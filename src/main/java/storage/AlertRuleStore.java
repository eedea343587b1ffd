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

    boolean updateVelraNexAlertRule2(VelraNexAlertRule velraNexAlertRule);

    boolean deleteVelraNexAlertRule2(VelraNexAlertRule alertRule);

    boolean createVelraNexAlertRule2(VelraNexAlertRule velraNexAlertRule);

    VelraNexAlertRule fetchVelraNexAlertRuleByName(VelraNexPlanConfig velraNexConfig, String ruleName);

    boolean createWifiNetwork2(WifiNetwork wifiNetwork);

    boolean updateWifiNetwork2(WifiNetwork wifiNetwork);

    String getStringContext(String name, String defaultValue);

    long getLongContext(String name);

    PersistentContext updatePersistentContext2(String key, String value);

    AlertRule fetchAlertRuleByName(PlanConfig planConfig, String ruleName);

    boolean updateAlertRule2(AlertRule alertRule);

    boolean deleteAlertRule2(AlertRule alertRule);

    boolean createAlertRule2(AlertRule alertRule);

    long fetchTotalUsage2(long timeLowerBound, long timeUpperBound, UsageCategoryEnum category, UsageFilterEnum filter, List planConfigs);

    long fetchTotalVelraNexUsageForDevice2(long startTimeInUTC, long endTimeInUTC, VelraNexDevice device);

    long fetchTotalVelraNexUsageForGroup2(long startTimeInUTC, long endTimeInUTC, VelraNexGroup group);

    Date fetchEarliestUsageDate(List<PlanConfig> planConfigs, UsageCategoryEnum usageCategoryEnum);

    Date fetchEarliestUsageStatDate(List planConfigs);
}
