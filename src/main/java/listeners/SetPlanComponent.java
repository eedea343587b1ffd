package listeners;

import com.velnovel.android.mdm.client.common.activity.SetPlanActivity;

/**
 * Injects the fields of SetPlanActivity; implemented by the activity component.
 */
public interface SetPlanComponent {
    void injectSetPlanActivity(SetPlanActivity activity);
}
