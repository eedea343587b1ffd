/*
 * Service that waits for the engine connection and then runs a ConsentConnector. When consent
 * finishes, it clears the notification, tears the connector down and stops the engine. The
 * notification is also cleared on destroy.
 */
package com.velnovel.android.mdm.client.common.notification;

import com.velnovel.android.mdm.client.common.job.EngineConnectedService;
import com.velnovel.android.mdm.client.common.utils.ConsentListener;
import com.velnovel.android.mdm.client.common.utils.NotificationHelper;

public class ConsentNotificationService extends EngineConnectedService
        implements ConsentListener.Callback {

    private ConsentConnector consentConnector;

    @Override
    public void onDestroy() {
        NotificationHelper.cancelNotification(this);
        super.onDestroy();
    }

    @Override
    public final void onConnected() {
        // A new connector is created each time the engine reports a connection, using the
        // engineConnector made in onStartCommand.
        consentConnector = new ConsentConnector(getApplicationContext(), engineConnector);
        consentConnector.start(this);
    }

    @Override
    public final void onConsentComplete() {
        NotificationHelper.cancelNotification(this);
        consentConnector.stop();
        consentConnector.dispose();
        // Stops the service through stopEngine as well, which ends in onDestroy and cancels the
        // notification again.
        stopEngine();
    }
}
