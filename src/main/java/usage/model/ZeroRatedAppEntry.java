package usage.model;

import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.ZeroRatedAppRule;

/*	A model pairing an app version with its zero-rated rule.
     */
public final class ZeroRatedAppEntry {
    /*	The app version
        */
    public AppVersion appVersion;

    /*	The zero-rated rule entity object
        */
    public ZeroRatedAppRule zeroRatedRule;

}
