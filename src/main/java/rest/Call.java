package rest;

import java.io.IOException;

import okhttp3.Request;

/**
 * A request that can be executed synchronously or enqueued with a callback, and canceled.
 */
public interface Call<T> extends Cloneable {

    /**
     * The original HTTP request.
     */
    Request request();

    /**
     * Invokes the request immediately and returns its response.
     */
    retrofit2.Response<T> execute() throws IOException;

    /**
     * Asynchronously send the request and notify {@code responseCallback} of its response or failure.
     */
    void enqueue(final Callback<T> responseCallback);

    /**
     * Cancels the request, if possible.
     */
    void cancel();

    /**
     * Creates a new call with the same request.
     */
    Call<T> clone();

    /**
     * Returns true if {@link #cancel} has been called.
     */
    boolean isCanceled();
}
