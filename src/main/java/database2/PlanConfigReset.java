package database2;

import android.graphics.Typeface;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import java.util.Date;

import app.db.upgrade.PersistentStoreManager;

/**
 * Class to reset a PlanConfig to bring it to a new state. This will clear out its
 * zero rated app rules and time slots, zero the usage limit, and initialize the
 * interval settings to default settings.
 */
public final class PlanConfigReset extends DatabaseMigrations
{
    /**
     * Resets a plan.
     */
    public static void resetPlanConfig(PlanConfig planConfig)
    {
        PersistentStoreManager persistentStoreManager = PersistentStoreManager.getInstance();

        //Delete zero rated app rules
        persistentStoreManager.deleteZeroRatedAppRulesForPlanConfig(planConfig);

        //Wipe out the zero rated timeslots
        persistentStoreManager.wipeZeroRatedTimeSlotsForPlanConfig(planConfig);

        Date startDate;
        IntervalTypeEnum intervalType;
        Date now = new Date(System.currentTimeMillis());

        intervalType = IntervalTypeEnum.Monthly;
        startDate = TimeUtils.clampDateToIntervalBoundary(
                        now, intervalType, 1, null, PeriodBoundary.StartBoundary
        );

        planConfig.setUsageLimit(0);
        planConfig.setUsageLimitAdjustment(0);
        planConfig.setUsageLimitAdjustmentDate(null);
        planConfig.setIntervalType(intervalType);
        planConfig.setIntervalCount(1);
        planConfig.setIsRecurring(true);
        planConfig.setIsConfigured(false);
        planConfig.setStartDate(startDate);

        // Reset the AdditionalInfo
        planConfig.setCost(0f);
        planConfig.setVoiceLimit(0);
        planConfig.setTextLimit(0);
        planConfig.setIsRollover(false);

        persistentStoreManager.updatePlanConfig(planConfig);
    }

    // Instance callbacks inherited from DatabaseMigrations are not implemented here.

    @Override
    public void recordValues(TransitionValues values)
    {
        throw new AbstractMethodError();
    }

    @Override
    public void clear()
    {
        throw new AbstractMethodError();
    }

    @Override
    public long computeDelay(ViewGroup container, Transition transition, TransitionValues startValues,
            TransitionValues endValues)
    {
        throw new AbstractMethodError();
    }

    @Override
    public void onLoadFailed(int code)
    {
        throw new AbstractMethodError();
    }

    @Override
    public void onTypefaceLoaded(Typeface typeface, boolean immediate)
    {
        throw new AbstractMethodError();
    }
}
