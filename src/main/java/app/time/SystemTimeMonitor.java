package app.time;

import android.content.Intent;
import android.os.Message;

import com.velnovel.android.mdm.common.sdk.IntentTypeEnum;

import app.listener.MonitorListener;
import app.monitor.BaseMonitor;

/**
 * Tells its listeners when the system time, date or time zone changes. The engine hands it the
 * matching broadcasts.
 */
public final class SystemTimeMonitor extends BaseMonitor {
    public static final String TAG = "SystemTimeMonitor";

    @Override
    public final void handleEngineMessage(Message message) {
        Intent intent = takeAnnouncedIntent(message, TAG);
        if (intent == null) {
            return;
        }
        IntentTypeEnum action = IntentTypeEnum.fromAction(intent.getAction());
        synchronized (listeners) {
            for (MonitorListener listener : listeners) {
                switch (action) {
                    case SystemTimeChanged:
                    case SystemDateChanged:
                        ((SystemTimeListener) listener).onUpResumed();
                        break;
                    case SystemTimeZoneChanged:
                        ((SystemTimeListener) listener).onUpResetting();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
