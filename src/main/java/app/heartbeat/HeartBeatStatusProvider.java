/*
 * Contract for reporting an integer heartbeat status code; HeartBeatController implements it.
 */
package app.heartbeat;

import androidx.annotation.NonNull;

public interface HeartBeatStatusProvider {

  @NonNull
  int getStatus();
}
