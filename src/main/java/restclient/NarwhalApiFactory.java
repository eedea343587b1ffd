package restclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication;
import com.velnovel.android.mdm.service.engine.rest.NarwhalApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the shared-plan ("Narwhal") API.
 */
public final class NarwhalApiFactory {

    public static NarwhalApi create() {
        // The base URL setting: a value stored under narwhal.base.url, else the resource default.
        Context context = MyDataManagerApplication.instance;
        String baseUrl = context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
                .getString("narwhal.base.url", context.getString(R.string.narwhal_base_url));
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                // The endpoints (group, user, device, stats, detail) are relative to it.
                .baseUrl(baseUrl)
                .client(httpClient)
                // Answers reach the app's callbacks on the main thread, as on Android's platform.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(NarwhalApi.class);
    }
}
