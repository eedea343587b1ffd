/*
 * Runs one HTTP GET or POST described by an HttpConnection on an AsyncTask worker thread. It
 * reports the response code and body to the connection's ResponseListener, then calls an optional
 * RequestCallback. HttpRequestRunner only creates and holds the RequestTask and does not start it;
 * cancelAndWait stops it from another thread. A TimeoutScheduler shared through getInstance is
 * armed before the connection opens and disarmed during cleanup, and cancelAndWait posts a
 * TimeoutTask on that same scheduler straight away.
 */
package app.network2;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.http.HttpConnection;
import app.http.ResponseListener;
import app.http.TimeoutScheduler;
import app.http.TimeoutTask;

import database2.DatabaseMigrations;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class HttpRequestRunner {
    /**
     * The single task this runner wraps, created in the constructor and exposed so the caller can
     * execute it and cancelAndWait can wait on it.
     */
    public final RequestTask task;

    public HttpRequestRunner(HttpConnection httpConnection, RequestCallback requestCallback) {
        this.task = new RequestTask(httpConnection, requestCallback);
    }

    /**
     * Marks the task cancelled, so the worker skips the request if it has not begun and skips
     * onComplete if it has not reached it yet. It then posts a TimeoutTask for the request with no
     * delay, the same task type the worker schedules after the read timeout, and blocks for at
     * most one unit of timeUnit while the worker finishes.
     */
    public final void cancelAndWait(TimeUnit timeUnit) {
        timeUnit.name();
        RequestTask requestTask = this.task;
        requestTask.cancelled = true;
        HttpConnection request = requestTask.request;
        TimeoutScheduler scheduler = TimeoutScheduler.getInstance();
        // startThread is called before handler is used, under the same lock the worker takes when
        // it arms its own timeout.
        synchronized (scheduler) {
            scheduler.startThread();
            scheduler.handler.post(new TimeoutTask(scheduler, request));
        }
        try {
            // The limit is one unit of the given type, so TimeUnit.SECONDS waits up to one second;
            // a timeout, an interruption or a task failure all land in the catch below.
            this.task.get(1L, timeUnit);
        } catch (Exception e) {
            // Waiting is best effort; a failure here is ignored.
        }
    }

    /**
     * Does all the work in doInBackground and returns nothing; results leave only through the
     * listener and the callback.
     */
    public static final class RequestTask extends AsyncTask<Void, Void, Void> {
        public final RequestCallback callback;
        /**
         * Written on the caller's thread by cancelAndWait and read by the worker twice: before the
         * request starts and again before onComplete.
         */
        public boolean cancelled;
        public final HttpConnection request;

        public RequestTask(HttpConnection httpConnection, RequestCallback requestCallback) {
            this.request = httpConnection;
            this.callback = requestCallback;
        }

        /**
         * The reported code is the HTTP status when a response arrives, 400 when there is no
         * listener or the method is neither GET nor POST, and -1 when open leaves no connection or
         * an exception occurs. It is 10003 when the exception happens on a connection marked
         * cancelled.
         */
        @Override // android.os.AsyncTask
        public final Void doInBackground(Void... voids) {
            int responseCode;
            if (!this.cancelled) {
                HttpConnection httpConnection = this.request;
                String authorization = httpConnection.locale;
                String extraHeaderValue = httpConnection.suffix;
                String contentType = httpConnection.agent;
                String contentEncoding = httpConnection.region;
                String query = httpConnection.token;
                // Reset at the start of each run, so only a cancelled mark set during this request
                // can turn a failure into 10003.
                httpConnection.cancelled = false;
                // Stays empty unless a body is read, in which case listeners receive a zero-length
                // byte array.
                String response = "";
                if (httpConnection.listener != null) {
                    String method = httpConnection.label;
                    if ("GET".equals(method) || "POST".equals(method)) {
                        TimeoutScheduler scheduler = TimeoutScheduler.getInstance();
                        DataOutputStream dataOutputStream = null;
                        try {
                            String url = httpConnection.name + "://" + httpConnection.host + ":" + httpConnection.id + "/" + httpConnection.path;
                            if (!TextUtils.isEmpty(query)) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(url);
                                sb.append("?");
                                sb.append(query);
                                url = sb.toString();
                            }
                            httpConnection.listener.onClose();
                            httpConnection.open(httpConnection.connectTimeout, url);
                            // open can leave connection null; that case reports -1 without any
                            // exception.
                            if (httpConnection.connection != null) {
                                httpConnection.connection.setRequestProperty("Connection", "Keep-Alive");
                                // addRequestProperty appends to any value already set for
                                // Content-Encoding instead of replacing it.
                                if (!TextUtils.isEmpty(contentEncoding)) {
                                    httpConnection.connection.addRequestProperty("Content-Encoding", contentEncoding);
                                }
                                if (!TextUtils.isEmpty(contentType)) {
                                    httpConnection.connection.setRequestProperty("Content-Type", contentType);
                                }
                                if (!TextUtils.isEmpty(extraHeaderValue)) {
                                    // The header name comes from DatabaseMigrations.xorDecode, and
                                    // the header is sent only when the connection's suffix value
                                    // is non-empty.
                                    String headerName = DatabaseMigrations.xorDecode(new byte[]{});
                                    httpConnection.connection.setRequestProperty(headerName, extraHeaderValue);
                                }
                                if (!TextUtils.isEmpty(authorization)) {
                                    httpConnection.connection.setRequestProperty("Authorization", authorization);
                                }
                                // The map entries come last, and setRequestProperty replaces a
                                // value of the same name, so they override any fixed header set
                                // above.
                                for (Map.Entry<String, String> entry : httpConnection.headers.entrySet()) {
                                    httpConnection.connection.setRequestProperty(entry.getKey(), entry.getValue());
                                }
                                boolean equals = "GET".equals(method);
                                int readTimeout = httpConnection.readTimeout;
                                if (equals) {
                                    httpConnection.connection.setRequestMethod("GET");
                                    // The TimeoutTask is stored in pending, keyed by the same
                                    // connection later passed to scheduler.cancel, and posted to
                                    // run after readTimeout milliseconds. It is armed before
                                    // connect, so the limit covers connecting as well as reading.
                                    synchronized (scheduler) {
                                        scheduler.startThread();
                                        TimeoutTask timeoutTask = new TimeoutTask(scheduler, httpConnection);
                                        scheduler.pending.put(httpConnection, timeoutTask);
                                        scheduler.handler.postDelayed(timeoutTask, readTimeout);
                                    }
                                    httpConnection.connection.connect();
                                } else {
                                    httpConnection.connection.setRequestMethod("POST");
                                    httpConnection.connection.setDoOutput(true);
                                    // Here attempts holds the body length in bytes, set alongside
                                    // input by JsonPostRequest. The fixed streaming length and the
                                    // readFully below therefore use the same count, and a shorter
                                    // input stream makes readFully throw, which reports -1.
                                    httpConnection.connection.setFixedLengthStreamingMode(httpConnection.attempts);
                                    // POST arms its timeout through schedule rather than inline,
                                    // again before connect.
                                    scheduler.schedule(httpConnection, readTimeout);
                                    httpConnection.connection.connect();
                                    byte[] body = new byte[httpConnection.attempts];
                                    httpConnection.input.readFully(body);
                                    dataOutputStream = new DataOutputStream(httpConnection.connection.getOutputStream());
                                    dataOutputStream.write(body);
                                }
                                responseCode = httpConnection.connection.getResponseCode();
                                // An error status has its body, if any, on the error stream.
                                InputStream responseStream = responseCode < 400 ? httpConnection.connection.getInputStream() : httpConnection.connection.getErrorStream();
                                // getErrorStream can return null when the server sent no body; the
                                // response then stays empty.
                                if (responseStream != null) {
                                    response = HttpConnection.readStream(responseStream);
                                }
                            } else {
                                responseCode = -1;
                            }
                        } catch (Exception e) {
                            // A cancelled mark can only come from this run, because of the reset
                            // at the start; any other exception, or an exception before a
                            // connection exists, gives -1.
                            if (httpConnection.connection != null && httpConnection.cancelled) {
                                responseCode = 10003;
                            } else {
                                responseCode = -1;
                            }
                        } catch (Throwable throwable) {
                            scheduler.cancel(httpConnection);
                            try {
                                if (dataOutputStream != null) {
                                    dataOutputStream.flush();
                                    dataOutputStream.close();
                                }
                                if (httpConnection.input != null) {
                                    httpConnection.input.close();
                                }
                            } catch (IOException e) {
                            }
                            if (httpConnection.connection != null) {
                                httpConnection.connection.disconnect();
                            }
                            throw throwable;
                        }
                        // The normal path and caught exceptions share this cleanup. The timeout is
                        // disarmed first, then the output and body streams are closed with close
                        // failures ignored, and finally the connection is disconnected.
                        scheduler.cancel(httpConnection);
                        try {
                            if (dataOutputStream != null) {
                                dataOutputStream.flush();
                                dataOutputStream.close();
                            }
                            if (httpConnection.input != null) {
                                httpConnection.input.close();
                            }
                        } catch (IOException e) {
                        }
                        if (httpConnection.connection != null) {
                            httpConnection.connection.disconnect();
                        }
                    } else {
                        responseCode = 400;
                    }
                } else {
                    responseCode = 400;
                }
                // Only 200 goes to onPacket. Every other code goes to onPacketSent, including
                // other 2xx statuses, error statuses with their error body and the 400, -1 and
                // 10003 values set above.
                ResponseListener responseListener = httpConnection.listener;
                if (responseListener != null) {
                    if (responseCode == 200) {
                        responseListener.onPacket(responseCode, response.getBytes());
                    } else {
                        responseListener.onPacketSent(responseCode, response.getBytes());
                    }
                }
            }
            // cancelled is checked again here, so a cancelAndWait made while the request ran still
            // suppresses onComplete, even though the listener has already been told.
            if (!this.cancelled && this.callback != null) {
                this.callback.onComplete();
            }
            return null;
        }
    }

    /**
     * Called once the worker finishes, whatever the response code, unless the task was cancelled
     * first.
     */
    public interface RequestCallback {
        void onComplete();
    }
}
