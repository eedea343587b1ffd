package rest;

/**
 * Receives the response or the failure of a {@link Call2}.
 */
public interface Callback2<T> {

    /**
     * Receives the response once the call completes.
     */
    void onResponse(Call2<T> call, retrofit2.Response<T> response);

    /**
     * Called instead of onResponse when the call fails with a Throwable.
     */
    void onFailure(Call2<T> call, Throwable t);
}
