// Stand-in for the onboarding survey server (POST /device_bind, GET /survey, POST /survey; not reachable
// here): a small HTTP server on this machine that holds each survey's questions as data, binds devices,
// hands a bound device the questions of a survey, and records answers (checked against the survey's
// questions and options) and survey-id mappings. Replies carry the status in the JSON body. Over TLS
// (startHttps) it also serves the questionnaire's dated paths (2014-07-16/device_bind, 2014-07-16/survey).
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class SurveyServer {
    private final Map<Integer, JSONArray> surveys = new ConcurrentHashMap<>();
    /** Bound devices: device id to its bind body. */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** Accepted answer posts, in order (the request bodies). */
    public final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    /** Accepted survey-id mappings, in order (the request bodies). */
    public final List<JSONObject> mappings = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private SSLContext clientContext;
    /** Device binds and survey requests received, in order (paths). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** Holds the questions (JSON array in the survey format) of survey sid. */
    public void addSurvey(int sid, String questionsJson) throws JSONException {
        surveys.put(sid, new JSONArray(questionsJson));
    }

    /** Starts listening on localhost at the given port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/device_bind", this::bind);
        server.createContext("/survey", this::survey);
        server.start();
    }

    /** Starts listening with TLS on localhost at the given port, with a key made for this run. */
    public void startHttps(int port) throws Exception {
        KeyStore keyStore = HeartbeatServer.makeKeyStore();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, HeartbeatServer.PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        https.createContext("/2014-07-16/device_bind", this::bind);
        https.createContext("/2014-07-16/survey", this::survey);
        server = https;
        server.start();
    }

    /** A socket factory that trusts the TLS server's key, for the client side. */
    public SSLSocketFactory clientSocketFactory() {
        return clientContext.getSocketFactory();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The device id that an Authorization token ("client:did:hash:nonce") is made for, or null. */
    private static String tokenDevice(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null) {
            return null;
        }
        String[] parts = token.split(":", -1);
        return parts.length == 4 && parts[2].matches("[0-9a-f]{64}") && parts[3].matches("[0-9]+") ? parts[1] : null;
    }

    private void bind(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            String did = body.optString("did", "");
            if (!"POST".equals(exchange.getRequestMethod()) || did.isEmpty() || !did.equals(tokenDevice(exchange))) {
                answer(exchange, 401, null);
                return;
            }
            devices.put(did, body);
            answer(exchange, 200, null);
        } catch (JSONException e) {
            answer(exchange, 400, null);
        }
    }

    private void survey(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        Map<String, String> query = Exchanges.parseQuery(exchange.getRequestURI().getRawQuery());
        String raw = "POST".equals(exchange.getRequestMethod()) ? read(exchange.getRequestBody()) : null;
        String did = query.get("did");
        if (did == null && raw != null) {
            // A post without a did parameter (the questionnaire's) names the device in its body.
            try {
                did = new JSONObject(raw).optString("did", null);
            } catch (JSONException e) {
                did = null;
            }
        }
        if (did == null || !did.equals(tokenDevice(exchange))) {
            answer(exchange, 401, null);
            return;
        }
        if (!devices.containsKey(did)) {
            answer(exchange, 403, null);
            return;
        }
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                JSONArray questions = query.get("sid") == null ? null : surveys.get(Integer.valueOf(query.get("sid")));
                if (questions == null) {
                    answer(exchange, 404, null);
                } else {
                    answer(exchange, 200, questions);
                }
                return;
            }
            JSONObject body = new JSONObject(raw);
            JSONArray questions = surveys.get(body.optInt("sid", -1));
            if (questions == null || !did.equals(body.optString("did", did))) {
                answer(exchange, 404, null);
            } else if (body.has("answers")) {
                boolean valid = checkAnswers(questions, body.getJSONArray("answers"));
                if (valid) {
                    answers.add(body);
                }
                answer(exchange, valid ? 200 : 422, null);
            } else if (body.has("survey_did")) {
                mappings.add(body);
                answer(exchange, 200, null);
            } else if (body.has("language")) {
                JSONObject reply = new JSONObject().put("status", 200).put("server_ts", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("language", body.getString("language")).put("questions", questions).put("sid", body.getInt("sid"));
                send(exchange, reply.toString());
            } else {
                answer(exchange, 400, null);
            }
        } catch (JSONException | NumberFormatException e) {
            answer(exchange, 400, null);
        }
    }

    /** Each answer names a question of the survey, and a choice question's values are among its options. */
    private static boolean checkAnswers(JSONArray questions, JSONArray given) throws JSONException {
        if (given.length() == 0) {
            return false;
        }
        for (int i = 0; i < given.length(); i++) {
            JSONObject answer = given.getJSONObject(i);
            JSONObject question = null;
            for (int q = 0; q < questions.length(); q++) {
                if (questions.getJSONObject(q).getInt("qid") == answer.optInt("qid", Integer.MIN_VALUE)) {
                    question = questions.getJSONObject(q);
                }
            }
            JSONArray values = answer.optJSONArray("answer");
            if (question == null || values == null || values.length() == 0) {
                return false;
            }
            JSONArray options = question.optJSONArray("option");
            if (options != null && options.length() > 0) {
                for (int v = 0; v < values.length(); v++) {
                    boolean known = false;
                    for (int o = 0; o < options.length(); o++) {
                        known |= options.getJSONObject(o).optString("value").equals(values.getString(v));
                    }
                    if (!known) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, JSONArray questions) throws IOException {
        String body;
        try {
            JSONObject reply = new JSONObject().put("status", status).put("server_ts", String.valueOf(System.currentTimeMillis() / 1000));
            if (questions != null) {
                reply.put("questions", questions);
            }
            body = reply.toString();
        } catch (JSONException e) {
            body = "{\"status\":500}";
        }
        send(exchange, body);
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

}
