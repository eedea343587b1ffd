package app.tracking;

import android.content.Context;

import app.http.BaseRequest;
import app.provider.ProviderHelper;

/**
 * The active-user heartbeat's state: the guid it reports, the tagged package name, the request
 * settings and the time of the last heartbeat, read once from the provider and kept after that.
 */
public final class ActiveUserState {
    public final String userId;
    public final String name;
    public final BaseRequest config;
    /** -1 until read from the provider; 0 when no heartbeat was sent yet. */
    public long lastActiveTime = -1;

    public ActiveUserState(String userId, String name, BaseRequest config) {
        this.userId = userId;
        this.name = name;
        this.config = config;
    }

    public long getLastActiveTime(Context context) {
        if (lastActiveTime < 0) {
            String stored = ProviderHelper.queryValue(context, "last_active_user_hearbeat_time");
            try {
                lastActiveTime = stored == null ? 0 : Long.parseLong(stored);
            } catch (NumberFormatException e) {
                lastActiveTime = 0;
            }
        }
        return lastActiveTime;
    }
}
