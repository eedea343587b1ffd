// Stand-in for the app's version server (GET api/v1/mdmapp/latest_version/, not reachable here):
// a small HTTP server on this machine that keeps the published latest version of each package in
// memory and answers a check with that package's version and install URI.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VersionServer {
    private final Map<String, String[]> published = new ConcurrentHashMap<>();
    /** The query parameters of each check received, in order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Makes version the latest one of the package, installed from installUri. */
    public void publish(String packageName, String version, String installUri) {
        published.put(packageName, new String[]{version, installUri});
    }

    /** Starts listening on localhost at a free port and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api/v1/mdmapp/latest_version/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Exchanges.parseQuery(exchange.getRequestURI().getRawQuery());
        requests.add(query);
        int status;
        String body = "";
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 501;
        } else if (query.get("mdm_package") == null || query.get("guid") == null) {
            status = 400;
        } else {
            String[] latest = published.get(query.get("mdm_package"));
            if (latest == null) {
                status = 204;
            } else {
                status = 200;
                body = "{\"latest_version_display_string\":\"" + latest[0] + "\",\"install_uri\":\"" + latest[1] + "\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        Exchanges.replyJson(exchange, status, bytes);
    }

}
