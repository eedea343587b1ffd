/*
 * Callback that is handed a DebugNotificationReceiver through onNotification.
 */
package consent;

import com.lorsatia.appsupport.consent.DebugNotificationReceiver;

public interface DebugNotificationListener {
    void onNotification(DebugNotificationReceiver receiver);
}
