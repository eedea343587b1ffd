package app.hibernation;

import com.lorsatia.appsupport.hibernation.UpdatedAppReceiver;

/**
 * Injects the fields of UpdatedAppReceiver; implemented by the app-wide component.
 */
public interface UpdatedAppRegistry {
    void registerReceiver(UpdatedAppReceiver receiver);
}
