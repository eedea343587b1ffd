/*
 * Listener contract extending ResponseHandler that adds one no-argument onDaySelected callback.
 */
package alarms;

import listeners.ResponseHandler;

public interface DaySelectionListener extends ResponseHandler {

    void onDaySelected();

}
