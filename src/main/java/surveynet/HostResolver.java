package surveynet;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Looks up a host name on the thread that runs it. The address stays null until the lookup
 * succeeds.
 */
public class HostResolver implements Runnable {
    private final String host;
    public InetAddress resolvedAddress;

    public HostResolver(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            InetAddress address = InetAddress.getByName(host);
            synchronized (this) {
                resolvedAddress = address;
            }
        } catch (UnknownHostException e) {
            // left null
        }
    }

    public synchronized InetAddress getResolvedAddress() {
        return resolvedAddress;
    }
}
