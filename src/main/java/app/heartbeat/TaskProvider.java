package app.heartbeat;

import tasks.Task;

public interface TaskProvider {

  /**
   * In HeartBeatController, this task yields the encoded heartbeat string.
   */
  Task getTask();

}
