/*
 * Groups app versions into update eras. fromVersion parses a version string and picks a constant
 * by comparing it against fixed float thresholds.
 */
package usage.model;

import com.velnovel.android.mdm.service.utils.AppVersionUtils;

/** 	app update versions. */
public enum UpdateVersion {
    Unknown,
    PreThemeUpdate,
    PreFourPointZero,
    PreVelraNexUpdate,
    PreZeroRateUpdate,
    ThemeUpdate,
    VelraNexUpdate,
    ZeroRateUpdate,
    PlanMatcherUpdate,
    FutureUpdate
    ;

    /** 	find the enum which corresponds to the specified version. */
    public static UpdateVersion fromVersion(String appVersion) {
        UpdateVersion result = null;
        float versionNumber = AppVersionUtils.parseVersionNumber(appVersion);

        // The parser's -1 result maps to Unknown. Any other value below 4.0, including other
        // negatives, gives PreFourPointZero.
        if (versionNumber == -1){ 
            result = Unknown;
        }
        else if (versionNumber < FOUR_POINT_ZERO){
            result = PreFourPointZero;
        }
        else if (versionNumber < THEME_UPDATE){
            result = PreThemeUpdate;
        }
        else if (versionNumber < SHARED_PLAN_UPDATE){
            result = PreVelraNexUpdate;
        }
        else if (versionNumber < ZERO_RATE_UPDATE){
            result = PreZeroRateUpdate;
        }
        else if(versionNumber < PLAN_MATCHER_UPDATE){
            result = ZeroRateUpdate;
        }
        else {
            result = FutureUpdate;
        }

        return result;
    }

    private static final float UNKNOWN = -1;

    private static final float FOUR_POINT_ZERO = 4.0F;

    private static final float THEME_UPDATE = 4.2F;

    private static final float SHARED_PLAN_UPDATE = 5.0F;

    private static final float ZERO_RATE_UPDATE = 5.5F;

    private static final float PLAN_MATCHER_UPDATE = 7.1F;

}
