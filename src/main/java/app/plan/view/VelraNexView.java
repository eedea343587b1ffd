/*
 * Declares a reload call plus access to a VelraNexPlanConfig, its device list and an Android
 * Context.
 */
package app.plan.view;

import android.content.Context;

import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;

import java.util.List;

public interface VelraNexView {
    void reloadVelraNex();
    VelraNexPlanConfig getVelraNexConfig();
    Context getContext();
    List<VelraNexDevice> getVelraNexDevices();
}
