/*
 * Creates the TelemetryServiceClient for the telemetry API and passes every argument through; opt
 * must be an l_2, or the cast throws.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.internal.c_2;
import com.google.android.gms.common.internal.l_2;

import app.tasks2.ConnectionCallbacks;
import api.PlanConfigBatchCreator;

public final class TelemetryClientBuilder extends a_2.a_3<TelemetryServiceClient, l_2> {

    @Override
    public final a_2.e_2 b(Context ctx, Looper lp, c_2 settings, a_2.c_2 opt,
                                        ConnectionCallbacks cb, PlanConfigBatchCreator err)
    {
        return new TelemetryServiceClient(ctx, lp, settings, (l_2) opt, cb, err);
    }

}
