package app.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lorsatia.appsupport.consent.ConsentStates;
import com.sun.net.httpserver.HttpServer;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.service.engine.rest.NetworkApi;
import com.velnovel.android.mdm.service.entities.WifiNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetSocketAddress;

import app.consent3.ConsentSettings;
import app.db.upgrade.PersistentStoreManager;
import app.injection.AppComponent;
import app.injection.BaseApplication;
import data.usage.DataUsageCollectorTest;
import retrofit2.Retrofit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's public Wi-Fi test of each new Wi-Fi network, which runs under the intelligence consent. */
@RunWith(RobolectricTestRunner.class)
public class PublicWifiTest {

    /**
     * On a new Wi-Fi network, a user who gave the intelligence consent (analytics declined) gets
     * the public Wi-Fi test: the test endpoint answers and the network is stored as public.
     */
    @Test
    public void newWifiNetworkIsTestedUnderTheIntelligenceConsent() throws Exception {
        HttpServer endpoint = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        endpoint.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        endpoint.start();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        Network network = ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).addNetwork(network, info);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setSSID("Station");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        BaseApplication application = (BaseApplication) app;
        ((ConsentSettings) ((AppComponent) application.generatedComponent()).consentStore.get())
                .applyConsentState(new ConsentStates(true, true, false, true));
        StartedServices.run();
        DataUsageCollectorTest.acceptTerms();
        NetworkContextMonitor.networkApi = new Retrofit.Builder().baseUrl("http://localhost:" + endpoint.getAddress().getPort() + "/")
                .build().create(NetworkApi.class);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        boolean isPublic = false;
        for (int i = 0; i < 100 && !isPublic; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (WifiNetwork stored : PersistentStoreManager.getInstance().helper.getWifiNetworkDao().queryForAll()) {
                isPublic |= stored.getIsPublic();
            }
        }
        endpoint.stop(0);
        assertTrue(isPublic);
    }
}
