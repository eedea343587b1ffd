package rest;

import com.velnovel.android.mdm.service.engine.rest.NetworkApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit client of the public Wi-Fi test endpoint.
 */
public final class NetworkApiProvider {

    /**
     * Base URL of the public Wi-Fi test; the request goes to the base URL itself.
     */
    public static final String BASE_URL = "https://publicwifi.example/";

    public static NetworkApi getApi() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .build();
        return retrofit.create(NetworkApi.class);
    }
}
