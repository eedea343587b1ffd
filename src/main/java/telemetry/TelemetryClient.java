/*
 * Sends TelemetryData through the shared API-call machinery. The static API tells the framework
 * how to build the service client, and each sendTelemetry call queues one call and returns a task
 * for its outcome.
 */
package telemetry;

import android.content.Context;
import android.os.Handler;

import tasks.PendingTask;
import tasks.TaskSource;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.b_2;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.l_2;

import api.ApiCall;
import api.ApiCallRunner;
import api.ApiManager;
import api.MinIdRowMapper;
import app.tasks2.PendingRegistration;

import features.TelemetryFeatures;

/**
 * Client for sending telemetry data.
 */
public final class TelemetryClient extends b_2<l_2> {

    /**
     * Built once when the class loads, from a TelemetryClientBuilder and a new a_2.f_2 instance.
     */
    public static final a_2<l_2> API;

    static {
        a_2.f_2<TelemetryServiceClient> f = new a_2.f_2<>();
        TelemetryClientBuilder builder = new TelemetryClientBuilder();
        API = new a_2<>(builder, f);
    }

    public TelemetryClient(Context ctx) {
        super(ctx, API, b_2.a_2.b);
    }

    /**
     * Wraps data in a SessionFileAdapter as the remote call, which requires the LOGGING feature.
     * Posts it as message 4 to the manager's handler together with the current request counter
     * value. The task is returned right away, before the handler runs the message.
     */
    public final PendingTask sendTelemetry(TelemetryData data) {
        MinIdRowMapper.Builder builder = new MinIdRowMapper.Builder<>();
        Feature[] features = { TelemetryFeatures.LOGGING };
        builder.remoteCall = new SessionFileAdapter(data);
        ApiCall task = new ApiCall(builder, features, false);
        TaskSource tsk = new TaskSource<>();
        ApiManager client = super.h;
        Handler handler = client.handler;
        ApiCallRunner err = new ApiCallRunner<>(task, tsk, g);
        handler.sendMessage(handler.obtainMessage(4, new PendingRegistration(err, client.requestCounter.get(), this)));
        return tsk.task;
    }

}
