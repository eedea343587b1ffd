package com.velnovel.android.mdm.client.common.util;

import com.velnovel.android.mdm.service.entities.VelraNexDevice;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers over the devices of a shared plan group.
 */
public final class VelraNexDeviceUtil {

    private VelraNexDeviceUtil() {
    }

    /** The display names of the devices' users, each once, in the order of the devices. */
    public static Set<String> getDisplayNames(List<VelraNexDevice> devices) {
        Set<String> names = new LinkedHashSet<String>();
        if (devices != null) {
            for (VelraNexDevice device : devices) {
                if (device.getVelraNexUser() != null && device.getVelraNexUser().getDisplayName() != null) {
                    names.add(device.getVelraNexUser().getDisplayName());
                }
            }
        }
        return names;
    }
}
