// Stand-in for the Zendesk SDK's zendesk.support.Request (SDK not served): a created request and its id.
package zendesk.support;

public class Request {
    private final String id;

    public Request(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
