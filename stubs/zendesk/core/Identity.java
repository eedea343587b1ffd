// Stand-in for the Zendesk SDK's zendesk.core.Identity (SDK not served).
package zendesk.core;

public interface Identity {
}
