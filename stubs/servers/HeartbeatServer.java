// Stand-in for the tracking library's active-user server (GET 2020-01-01/au_heartbeat/<guid> over
// HTTPS, not reachable here): a small HTTPS server on localhost, with a key made for it at start,
// that counts the distinct UTC days on which each guid sent a heartbeat.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class HeartbeatServer {
    static final char[] PASSWORD = "heartbeat".toCharArray();
    private final Map<String, Set<Long>> activeDays = new ConcurrentHashMap<>();
    private HttpsServer server;
    private SSLContext clientContext;

    /** Starts listening on localhost at a free port and returns the port. */
    public int start() throws Exception {
        KeyStore keyStore = makeKeyStore();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/2020-01-01/au_heartbeat/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** A socket factory that trusts this server's key, for the client side. */
    public SSLSocketFactory clientSocketFactory() {
        return clientContext.getSocketFactory();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The number of distinct UTC days on which the guid was seen active. */
    public int activeDays(String guid) {
        Set<Long> days = activeDays.get(guid);
        return days == null ? 0 : days.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String guid = path.substring(path.lastIndexOf('/') + 1);
        String timestamp = exchange.getRequestHeaders().getFirst("X-Timestamp");
        int status;
        String body = "";
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            status = 401;
        } else if (guid.isEmpty() || !guid.equals(exchange.getRequestHeaders().getFirst("X-Guid"))
                || timestamp == null || !timestamp.matches("\\d+")) {
            status = 400;
        } else {
            long day = TimeUnit.SECONDS.toDays(Long.parseLong(timestamp));
            activeDays.computeIfAbsent(guid, key -> ConcurrentHashMap.newKeySet()).add(day);
            status = 200;
            body = "{\"guid\":\"" + guid + "\",\"active_days\":" + activeDays(guid) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static KeyStore makeKeyStore() throws Exception {
        File file = File.createTempFile("heartbeat", ".p12");
        file.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD),
                "-keypass", new String(PASSWORD)).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        file.delete();
        return keyStore;
    }
}
