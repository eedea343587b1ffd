// Stand-in for the Zendesk SDK's zendesk.support.ProviderStore (SDK not served).
package zendesk.support;

public class ProviderStore {
    private final RequestProvider requestProvider = new RequestProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
