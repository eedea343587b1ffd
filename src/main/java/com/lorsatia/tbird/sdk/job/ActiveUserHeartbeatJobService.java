package com.lorsatia.tbird.sdk.job;

import android.app.job.JobParameters;
import android.os.PersistableBundle;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.http.HttpConnection;
import app.http.RequestConfig;
import app.http.ResponseListener;
import app.network2.HttpRequestRunner;

/**
 * Sends the daily active-user heartbeat that TweetyBirdContentProvider schedules: the request is
 * described by the job extras (PROTOCOL, URL_HOST, PORT, URL_PATH, REQUEST_METHOD, CONTENT_TYPE,
 * AUTHORIZATION, SOCKET_TIMEOUT, RESOLVE_TIMEOUT and "http_header_" prefixed headers). A heartbeat
 * not answered with 200 is retried with JobScheduler's backoff.
 */
public class ActiveUserHeartbeatJobService extends BaseTweetyBirdJobService {
    public static final long BACKOFF_MILLIS = TimeUnit.MINUTES.toMillis(15);

    /** The status code of the last heartbeat sent, -1 when it got no answer. */
    public int responseCode;

    @Override
    public boolean onStartJob(final JobParameters params) {
        PersistableBundle extras = params.getExtras();
        HashMap<String, String> headers = new HashMap<>();
        for (String key : extras.keySet()) {
            if (key.startsWith("http_header_")) {
                headers.put(key.substring("http_header_".length()), extras.getString(key));
            }
        }
        RequestConfig config = new RequestConfig(extras.getString("PROTOCOL"), extras.getString("URL_HOST"),
                extras.getString("URL_PATH"), extras.getInt("PORT"), extras.getString("REQUEST_METHOD"),
                extras.getString("CONTENT_TYPE"), "", extras.getString("AUTHORIZATION"),
                extras.getInt("SOCKET_TIMEOUT"), extras.getInt("RESOLVE_TIMEOUT"), headers);
        HttpConnection connection = new HttpConnection(config, new ResponseListener() {
            @Override
            public boolean onPacket(int responseType, byte[] data) {
                responseCode = responseType;
                return true;
            }

            @Override
            public void onPacketSent(int requestType, byte[] data) {
                responseCode = requestType;
            }

            @Override
            public void onClose() {
                responseCode = -1;
            }
        });
        new HttpRequestRunner(connection, new HttpRequestRunner.RequestCallback() {
            @Override
            public void onComplete() {
                jobFinished(params, responseCode != 200);
            }
        }).task.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
