package rest;

/**
 * Receives the response or the failure of a {@link Call}.
 */
public interface Callback<T> {

    /**
     * Receives the response once the call completes.
     */
    void onResponse(Call<T> call, retrofit2.Response<T> response);

    /**
     * Called instead of onResponse when the call fails with a Throwable.
     */
    void onFailure(Call<T> call, Throwable t);
}
