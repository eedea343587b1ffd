// Stand-in for the Zendesk SDK's zendesk.support.Support (SDK not served): provider() is null until init.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private ProviderStore providerStore;

    public void init(Zendesk zendesk) {
        providerStore = new ProviderStore();
    }

    public boolean isInitialized() {
        return providerStore != null;
    }

    public ProviderStore provider() {
        return providerStore;
    }
}
