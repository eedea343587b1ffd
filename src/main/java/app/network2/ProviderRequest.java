package app.network2;

import com.lorsatia.tbird.sdk.contentprovider.TweetyBirdContentProvider;

import app.config.AppConfig;
import app.http.BaseRequest;

public final class ProviderRequest extends BaseRequest {
    public ProviderRequest(AppConfig appConfig, TweetyBirdContentProvider.ConfigSupplier configSupplier) {
        super(appConfig, configSupplier);
    }
}
