// Stand-in for the Zendesk SDK's zendesk.support.Request (SDK not served).
package zendesk.support;

public class Request {
}
