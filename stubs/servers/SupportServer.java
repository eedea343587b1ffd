// Stand-in for the support service behind the Zendesk SDK (api/v2/uploads.json, api/v2/requests.json;
// not reachable here): a small HTTP server on this machine that keeps uploaded attachments and
// created requests in memory, hands out an upload token and a request id, and refuses a request that
// names an unknown upload token or lacks a requester email or a description.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SupportServer {
    /** Uploaded attachments by token: file name and bytes. */
    public final Map<String, Object[]> uploads = new ConcurrentHashMap<>();
    /** Created requests, in order, as received (JSON "request" objects) with their "id" added. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Starts listening on localhost at the given port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/v2/uploads.json", this::upload);
        server.createContext("/api/v2/requests.json", this::request);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String filename = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("filename=")) {
                    filename = URLDecoder.decode(pair.substring("filename=".length()), StandardCharsets.UTF_8);
                }
            }
        }
        byte[] data = read(exchange.getRequestBody());
        if (!"POST".equals(exchange.getRequestMethod()) || filename == null || filename.isEmpty() || data.length == 0) {
            answer(exchange, 422, "{\"error\":\"InvalidAttachment\"}");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        uploads.put(token, new Object[]{filename, data});
        answer(exchange, 201, "{\"upload\":{\"token\":\"" + token + "\",\"attachment\":{\"file_name\":"
                + JSONObject.quote(filename) + ",\"size\":" + data.length + "}}}");
    }

    private void request(HttpExchange exchange) throws IOException {
        byte[] data = read(exchange.getRequestBody());
        try {
            JSONObject request = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONObject("request");
            JSONObject comment = request.getJSONObject("comment");
            String email = request.getJSONObject("requester").optString("email", "");
            if (!"POST".equals(exchange.getRequestMethod()) || email.isEmpty() || comment.optString("body", "").isEmpty()) {
                answer(exchange, 422, "{\"error\":\"RecordInvalid\"}");
                return;
            }
            JSONArray tokens = comment.optJSONArray("uploads");
            for (int i = 0; tokens != null && i < tokens.length(); i++) {
                if (!uploads.containsKey(tokens.getString(i))) {
                    answer(exchange, 422, "{\"error\":\"InvalidUpload\",\"token\":" + JSONObject.quote(tokens.getString(i)) + "}");
                    return;
                }
            }
            synchronized (requests) {
                request.put("id", requests.size() + 1L);
                requests.add(request);
            }
            answer(exchange, 201, new JSONObject().put("request", request).toString());
        } catch (JSONException e) {
            answer(exchange, 400, "{\"error\":\"InvalidJson\"}");
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
