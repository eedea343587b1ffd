package restclient;

import com.google.gson.Gson;
import com.velnovel.android.mdm.service.engine.rest.NarwhalApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the shared-plan ("Narwhal") API.
 */
public final class NarwhalApiFactory {

    /**
     * Base URL of the shared-plan API; the endpoints (group, user, device, stats, detail) are
     * relative to it.
     */
    public static final String BASE_URL = "https://narwhal.example/api/v1/";

    public static NarwhalApi create() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(NarwhalApi.class);
    }
}
