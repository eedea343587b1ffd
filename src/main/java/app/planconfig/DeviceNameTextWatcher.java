/*
 * Keeps the owner's plan state in step with the device name field: after each edit it stores the
 * trimmed text as planKey, then calls isEditAllowed on the same controller.
 */
package app.planconfig;

import android.text.Editable;

import app.phoenix.PlanStateController;
import app.ui.planner.SimpleTextWatcher;

public final class DeviceNameTextWatcher extends SimpleTextWatcher
{
    public final VelraNexCreateFragment owner;

    public DeviceNameTextWatcher(VelraNexCreateFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        PlanStateController planState = owner.planState;
        planState.planKey = s.toString().trim();
        planState.isEditAllowed();
    }
}
