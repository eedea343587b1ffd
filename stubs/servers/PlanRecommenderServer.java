// Stand-in for the plan recommender server (not reachable here): a small HTTP server on this
// machine holding a few regions and carrier plans as data, answering the regions of a country,
// the plans of a region and the details of plans, each computed from the request.
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlanRecommenderServer {
    private static final long GB = 1024L * 1024 * 1024;

    private static PlanRecommenderServer running;

    private final Gson gson = new Gson();
    private HttpServer server;

    /** Regions by country: code -> name; the first is the country's default. */
    private final Map<String, Map<String, String>> regions = new LinkedHashMap<>();

    private static final class PlanData {
        final String country;
        final List<String> regions;
        final JsonObject plan;

        PlanData(String country, List<String> regions, JsonObject plan) {
            this.country = country;
            this.regions = regions;
            this.plan = plan;
        }
    }

    private final Map<String, PlanData> plans = new LinkedHashMap<>();

    private PlanRecommenderServer() {
        Map<String, String> us = new LinkedHashMap<>();
        us.put("US-CA", "California");
        us.put("US-NY", "New York");
        regions.put("US", us);
        addPlan("p-basic", "US", Arrays.asList("US-CA", "US-NY"), "Bluebird", "Basic 2", 20f, 1, 2 * GB, 1 * GB, 10f);
        addPlan("p-value", "US", Arrays.asList("US-CA"), "Redwood", "Value 5", 30f, 1, 5 * GB, 1 * GB, 8f);
        addPlan("p-unlimited", "US", Arrays.asList("US-CA", "US-NY"), "Redwood", "Unlimited", 55f, 1, -1, 0, 0f);
        addPlan("p-family", "US", Arrays.asList("US-CA"), "Bluebird", "Family 20", 80f, 4, 20 * GB, 1 * GB, 10f);
        addPlan("p-lite", "US", Arrays.asList("US-CA"), "Bluebird", "Lite 1", 10f, 1, 1 * GB, 0, 0f);
        addPlan("p-city", "US", Arrays.asList("US-NY"), "Subway", "City 3", 25f, 1, 3 * GB, 1 * GB, 12f);
    }

    private void addPlan(String id, String country, List<String> planRegions, String carrier, String name, float fee, int lines,
            long dataLimit, long overageSize, float overagePrice) {
        JsonObject plan = new JsonObject();
        plan.addProperty("carrier", carrier);
        plan.addProperty("plan_name", name);
        plan.addProperty("currency", "USD");
        plan.addProperty("interval_type", "Month");
        plan.addProperty("interval_count", 1);
        plan.addProperty("is_recurring", true);
        plan.addProperty("fee", fee);
        plan.addProperty("shared", lines > 1);
        plan.addProperty("shared_line_count", lines);
        JsonObject data = new JsonObject();
        data.addProperty("limit", dataLimit);
        if (overageSize > 0) {
            JsonObject overage = new JsonObject();
            overage.addProperty("size", overageSize);
            overage.addProperty("price", overagePrice);
            data.add("overage_cost", overage);
        }
        plan.add("data", data);
        JsonObject voice = new JsonObject();
        voice.addProperty("limit", -1);
        plan.add("voice", voice);
        JsonObject text = new JsonObject();
        text.addProperty("limit", -1);
        plan.add("text", text);
        plans.put(id, new PlanData(country, planRegions, plan));
    }

    /**
     * Starts the server once per process on a free port of this machine and stores its base URL
     * in the app's setting (plan_recommender.base.url in mdm_preferences) that the app reads.
     */
    public static synchronized PlanRecommenderServer start(android.content.Context context) throws IOException {
        if (running == null) {
            PlanRecommenderServer recommender = new PlanRecommenderServer();
            recommender.server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            recommender.server.createContext("/recommender/", recommender::handle);
            recommender.server.start();
            running = recommender;
        }
        context.getSharedPreferences("mdm_preferences", android.content.Context.MODE_PRIVATE).edit()
                .putString("plan_recommender.base.url", "http://localhost:" + running.server.getAddress().getPort() + "/recommender/")
                .commit();
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            if (request == null) {
                request = new JsonObject();
            }
            String path = exchange.getRequestURI().getPath().substring("/recommender/".length());
            JsonObject answer;
            synchronized (this) {
                switch (path) {
                    case "regions":
                        answer = regionsOf(string(request, "iso_country"));
                        break;
                    case "plans":
                        answer = plansOf(string(request, "iso_country"), string(request, "region"));
                        break;
                    case "plan_details":
                        answer = details(string(request, "plan_ids"));
                        break;
                    default:
                        send(exchange, 404, "{}");
                        return;
                }
            }
            send(exchange, 200, gson.toJson(answer));
        } catch (RuntimeException e) {
            send(exchange, 400, "{}");
        }
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private JsonObject regionsOf(String country) {
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        Map<String, String> countryRegions = regions.get(country);
        if (countryRegions != null) {
            for (Map.Entry<String, String> region : countryRegions.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("code", region.getKey());
                item.addProperty("name", region.getValue());
                list.add(item);
            }
            answer.addProperty("default_region", countryRegions.keySet().iterator().next());
        }
        answer.add("available_regions", list);
        return answer;
    }

    private JsonObject plansOf(String country, String region) {
        JsonArray ids = new JsonArray();
        for (Map.Entry<String, PlanData> plan : plans.entrySet()) {
            if (plan.getValue().country.equals(country) && plan.getValue().regions.contains(region)) {
                ids.add(plan.getKey());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("plan_ids", ids);
        return answer;
    }

    private JsonObject details(String planIds) {
        JsonObject found = new JsonObject();
        if (planIds != null) {
            for (String id : planIds.split(",")) {
                PlanData plan = plans.get(id.trim());
                if (plan != null) {
                    found.addProperty(id.trim(), gson.toJson(plan.plan));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("plans", found);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
