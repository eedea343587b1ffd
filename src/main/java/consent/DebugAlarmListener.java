/*
 * Callback that is handed a DebugAlarmReceiver through onAlarm.
 */
package consent;

import com.lorsatia.appsupport.consent.DebugAlarmReceiver;

public interface DebugAlarmListener {
    void onAlarm(DebugAlarmReceiver receiver);
}
