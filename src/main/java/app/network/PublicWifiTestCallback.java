package app.network;

import com.velnovel.android.mdm.service.entities.WifiNetwork;

import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of the public Wi-Fi test of one network: a successful answer from the test endpoint
 * marks the network public, and the network is stored again.
 */
public final class PublicWifiTestCallback implements Callback<ResponseBody> {

    public final PersistentStoreManager store;
    public final NetworkContextMonitor monitor;
    public final WifiNetwork network;

    public PublicWifiTestCallback(PersistentStoreManager store, NetworkContextMonitor monitor, WifiNetwork network) {
        this.store = store;
        this.monitor = monitor;
        this.network = network;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Logger.d("NetworkContextMonitor", "Public wifi test response code: " + response.code());
        network.setIsPublic(response.isSuccessful());
        NetworkContextMonitor.storeNetwork(store, network);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Logger.w("NetworkContextMonitor", "Public wifi test failed: " + t.getMessage());
    }
}
