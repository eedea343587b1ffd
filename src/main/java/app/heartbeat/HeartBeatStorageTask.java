/*
 * Records one heartbeat on the controller's executor, storing the current time together with the
 * version from the controller's version provider. It holds the controller's lock so it cannot
 * interleave with a payload drain, and it always yields null.
 */
package app.heartbeat;

import java.util.concurrent.Callable;

public final class HeartBeatStorageTask implements Callable {
    public final HeartBeatController controller;

    @Override
    public final Object call() {
        HeartBeatController heartBeatController = this.controller;
        synchronized (heartBeatController) {
            heartBeatController.storage.get().storeHeartBeat(
                System.currentTimeMillis(),
                heartBeatController.systemInfo.get().getVersion());
        }
        return null;
    }

    public HeartBeatStorageTask(HeartBeatController heartBeatController) {
        this.controller = heartBeatController;
    }
}
