/*
 * Contract for producing an asynchronous Task; HeartBeatController returns the encoded heartbeat
 * payload through it.
 */
package app.heartbeat;

import com.google.android.gms.tasks.Task;

public interface TaskProvider {

  Task getTask();

}
