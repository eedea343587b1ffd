// Stand-in for the shared-plan ("Narwhal") server of NarwhalApi (not reachable here): a small HTTP
// server on this machine that keeps groups, users, devices, PINs and hourly usage in memory and
// answers the calls the app makes (group, user, device, stats, detail) from that state.
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

public final class NarwhalServer {
    private static final long PIN_LIFETIME = 7L * 24 * 60 * 60 * 1000;

    private static NarwhalServer running;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private int nextUserId = 1;
    private HttpServer server;

    static final class Device {
        String id, simId, name, lastUpdate;
        long quota = -1;
        /** Mobile usage by UTC hour (yyyyMMddHH). */
        final TreeMap<String, Long> hourly = new TreeMap<>();
    }

    static final class User {
        String id, name;
        final Map<String, Device> devices = new LinkedHashMap<>();
    }

    static final class Group {
        String id, pin, pinExpiry, adminKey, hashedAdmin, planConfig;
        boolean relativeQuotas;
        long modified = 1, statsModified = 1;
        final Map<String, User> users = new LinkedHashMap<>();
    }

    /**
     * Starts the server once per process on a free port of this machine and stores its base URL
     * in the app's setting (narwhal.base.url in mdm_preferences) that NarwhalApiFactory reads.
     */
    public static synchronized NarwhalServer start(android.content.Context context) throws IOException {
        if (running == null) {
            NarwhalServer narwhal = new NarwhalServer();
            narwhal.server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            narwhal.server.createContext("/api/v1/", narwhal::handle);
            narwhal.server.start();
            running = narwhal;
        }
        context.getSharedPreferences("mdm_preferences", android.content.Context.MODE_PRIVATE).edit()
                .putString("narwhal.base.url", "http://localhost:" + running.server.getAddress().getPort() + "/api/v1/")
                .commit();
        return running;
    }

    /** The group with this PIN, or null. */
    public synchronized Group groupWithPin(String pin) {
        for (Group group : groups.values()) {
            if (group.pin.equals(pin)) {
                return group;
            }
        }
        return null;
    }

    /** The number of devices registered in the group with this id (0 for no such group). */
    public synchronized int deviceCount(String groupId) {
        Group group = groups.get(groupId);
        int count = 0;
        if (group != null) {
            for (User user : group.users.values()) {
                count += user.devices.size();
            }
        }
        return count;
    }

    /** The ids of the groups held, in creation order. */
    public synchronized List<String> groupIds() {
        return new ArrayList<>(groups.keySet());
    }

    /** The quota the server holds for a device of a group (-1 when none). */
    public synchronized long quota(String groupId, String deviceId) {
        Group group = groups.get(groupId);
        Device device = group == null ? null : findDevice(group, deviceId);
        return device == null ? -1 : device.quota;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/v1/".length());
        String method = exchange.getRequestMethod();
        Map<String, String> query = Exchanges.parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject body = null;
        if ("POST".equals(method) || "PUT".equals(method)) {
            JsonElement parsed = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonElement.class);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
        Object[] answer;
        synchronized (this) {
            String call = method + " " + path;
            switch (call) {
                case "GET group": answer = getGroup(query); break;
                case "POST group": answer = body.has("pin_operation") && !body.get("pin_operation").isJsonNull() ? changePin(body) : createGroup(body); break;
                case "PUT group": answer = updateGroup(body); break;
                case "POST user": answer = createUser(body); break;
                case "PUT device": answer = registerDevice(body); break;
                case "DELETE device": answer = deleteDevice(query); break;
                case "GET stats": answer = stats(query); break;
                case "PUT detail": answer = report(body); break;
                default: answer = new Object[]{501, null};
            }
        }
        int status = (Integer) answer[0];
        byte[] bytes = answer[1] == null ? new byte[0] : gson.toJson(answer[1]).getBytes(StandardCharsets.UTF_8);
        Exchanges.replyJson(exchange, status, bytes);
    }

    private Object[] getGroup(Map<String, String> query) {
        Group group = !isEmpty(query.get("group_id")) ? groups.get(query.get("group_id")) : null;
        if (group == null && isEmpty(query.get("group_id")) && !isEmpty(query.get("group_pin"))) {
            group = groupWithPin(query.get("group_pin"));
            if (group != null && group.pinExpiry.compareTo(compact(new Date())) < 0) {
                return new Object[]{410, null};
            }
        }
        if (group == null) {
            return new Object[]{404, null};
        }
        if (String.valueOf(group.modified).equals(query.get("last_modified"))) {
            return new Object[]{304, null};
        }
        return new Object[]{200, groupJson(group, query.get("admin_password"))};
    }

    private Object[] createGroup(JsonObject body) {
        String deviceId = string(body, "device_id");
        String adminKey = string(body, "admin_password");
        if (isEmpty(deviceId) || isEmpty(adminKey) || isEmpty(string(body, "plan_config"))) {
            return new Object[]{400, null};
        }
        Group group = new Group();
        group.id = hex(16);
        group.adminKey = adminKey;
        group.hashedAdmin = md5(group.id + deviceId.toLowerCase(Locale.ENGLISH).substring(0, Math.min(32, deviceId.length())));
        group.planConfig = string(body, "plan_config");
        group.relativeQuotas = body.has("use_relative_quotas") && body.get("use_relative_quotas").getAsBoolean();
        newPin(group);
        User user = addUser(group, string(body, "user_display_name"));
        putDevice(group, user, deviceKey(deviceId, string(body, "sim_id")), string(body, "sim_id"), string(body, "device_display_name"));
        groups.put(group.id, group);
        return new Object[]{200, groupJson(group, adminKey)};
    }

    private Object[] changePin(JsonObject body) {
        Group group = groups.get(string(body, "group_id"));
        if (group == null) {
            return new Object[]{404, null};
        }
        if (!group.adminKey.equals(string(body, "admin_password"))) {
            return new Object[]{401, null};
        }
        if (!"reset".equals(string(body, "pin_operation"))) {
            return new Object[]{400, null};
        }
        newPin(group);
        group.modified++;
        return new Object[]{200, groupJson(group, group.adminKey)};
    }

    private Object[] updateGroup(JsonObject body) {
        Group group = groups.get(string(body, "group_id"));
        if (group == null) {
            return new Object[]{404, null};
        }
        if (!group.adminKey.equals(string(body, "admin_password"))) {
            return new Object[]{401, null};
        }
        if (!isEmpty(string(body, "plan_config"))) {
            group.planConfig = string(body, "plan_config");
        }
        if (!isEmpty(string(body, "new_admin_password"))) {
            group.adminKey = string(body, "new_admin_password");
        }
        if (body.has("device_quotas") && body.get("device_quotas").isJsonObject()) {
            group.relativeQuotas = body.has("use_relative_quotas") && body.get("use_relative_quotas").getAsBoolean();
            for (Map.Entry<String, JsonElement> quota : body.getAsJsonObject("device_quotas").entrySet()) {
                Device device = findDevice(group, quota.getKey());
                if (device == null) {
                    return new Object[]{400, null};
                }
                device.quota = quota.getValue().getAsLong();
            }
        }
        group.modified++;
        return new Object[]{200, groupJson(group, group.adminKey)};
    }

    private Object[] createUser(JsonObject body) {
        Group group = groups.get(string(body, "group_id"));
        String name = string(body, "user_display_name");
        if (group == null) {
            return new Object[]{404, null};
        }
        if (isEmpty(name)) {
            return new Object[]{400, null};
        }
        User user = null;
        for (User existing : group.users.values()) {
            if (existing.name.equals(name)) {
                user = existing;
            }
        }
        if (user == null) {
            user = addUser(group, name);
            group.modified++;
        }
        return new Object[]{200, userJson(user)};
    }

    private Object[] registerDevice(JsonObject body) {
        Group group = groups.get(string(body, "group_id"));
        User user = group == null ? null : group.users.get(string(body, "user_id"));
        if (user == null) {
            return new Object[]{404, null};
        }
        if (isEmpty(string(body, "device_id"))) {
            return new Object[]{400, null};
        }
        putDevice(group, user, deviceKey(string(body, "device_id"), string(body, "sim_id")), string(body, "sim_id"), string(body, "device_display_name"));
        group.modified++;
        return new Object[]{200, new JsonObject()};
    }

    private Object[] deleteDevice(Map<String, String> query) {
        Group group = groups.get(query.get("group_id"));
        String deviceId = deviceKey(query.get("device_id"), query.get("sim_id"));
        if (group == null || findDevice(group, deviceId) == null) {
            return new Object[]{404, null};
        }
        if (!group.adminKey.equals(query.get("admin_password"))) {
            return new Object[]{401, null};
        }
        for (User user : group.users.values()) {
            user.devices.remove(deviceId);
        }
        group.modified++;
        group.statsModified++;
        return new Object[]{200, new JsonObject()};
    }

    private Object[] stats(Map<String, String> query) {
        Group group = groups.get(query.get("group_id"));
        if (group == null) {
            return new Object[]{404, null};
        }
        if (String.valueOf(group.statsModified).equals(query.get("last_modified"))) {
            return new Object[]{304, null};
        }
        String lower = query.get("lower_boundary");
        String upper = query.get("upper_boundary");
        long total = 0;
        JsonObject entries = new JsonObject();
        for (User user : group.users.values()) {
            for (Device device : user.devices.values()) {
                long sum = 0;
                for (Map.Entry<String, Long> hour : device.hourly.entrySet()) {
                    if ((isEmpty(lower) || hour.getKey().compareTo(lower) >= 0) && (isEmpty(upper) || hour.getKey().compareTo(upper) <= 0)) {
                        sum += hour.getValue();
                    }
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("mobile_usage", sum);
                entry.addProperty("wifi_usage", 0);
                entry.addProperty("roaming_usage", 0);
                entry.addProperty("last_update", device.lastUpdate);
                entries.add(device.id, entry);
                total += sum;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("total_mobile_usage", total);
        out.addProperty("total_wifi_usage", 0);
        out.addProperty("total_roaming_usage", 0);
        out.add("entries", entries);
        out.addProperty("last_modified", String.valueOf(group.statsModified));
        return new Object[]{200, out};
    }

    private Object[] report(JsonObject body) {
        Group group = groups.get(string(body, "group_id"));
        Device device = group == null ? null : findDevice(group, deviceKey(string(body, "device_id"), string(body, "sim_id")));
        if (device == null) {
            return new Object[]{404, null};
        }
        if (body.has("entries") && body.get("entries").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("entries").entrySet()) {
                JsonObject usage = entry.getValue().getAsJsonObject();
                device.hourly.put(entry.getKey(), usage.has("mobile_usage") ? usage.get("mobile_usage").getAsLong() : 0);
            }
        }
        device.lastUpdate = compact(new Date());
        group.statsModified++;
        return new Object[]{200, new JsonObject()};
    }

    private JsonObject groupJson(Group group, String adminPassword) {
        JsonObject out = new JsonObject();
        out.addProperty("group_id", group.id);
        out.addProperty("group_pin", group.pin);
        out.addProperty("pin_expiration_timestamp", group.pinExpiry);
        out.addProperty("admin_password", group.hashedAdmin);
        out.addProperty("is_password_valid", group.adminKey.equals(adminPassword));
        out.addProperty("plan_config", group.planConfig);
        out.addProperty("use_relative_quotas", group.relativeQuotas);
        List<JsonObject> users = new ArrayList<>();
        for (User user : group.users.values()) {
            users.add(userJson(user));
        }
        out.add("users", gson.toJsonTree(users));
        out.addProperty("last_modified", String.valueOf(group.modified));
        return out;
    }

    private JsonObject userJson(User user) {
        JsonObject out = new JsonObject();
        out.addProperty("user_id", user.id);
        out.addProperty("user_display_name", user.name);
        JsonObject devices = new JsonObject();
        for (Device device : user.devices.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("device_display_name", device.name);
            entry.addProperty("device_quota", device.quota);
            entry.addProperty("last_update", device.lastUpdate);
            devices.add(device.id, entry);
        }
        out.add("devices", devices);
        return out;
    }

    private User addUser(Group group, String name) {
        User user = new User();
        user.id = Integer.toString(nextUserId++);
        user.name = name;
        group.users.put(user.id, user);
        return user;
    }

    /** Adds the device to the user, moving it from another user of the group if it was there. */
    private void putDevice(Group group, User user, String deviceId, String simId, String name) {
        Device device = findDevice(group, deviceId);
        for (User other : group.users.values()) {
            other.devices.remove(deviceId);
        }
        if (device == null) {
            device = new Device();
            device.id = deviceId;
        }
        device.simId = simId;
        device.name = name;
        user.devices.put(deviceId, device);
    }

    /** The app names a device by its device id followed by its SIM id. */
    private static String deviceKey(String deviceId, String simId) {
        return simId == null ? deviceId : deviceId + simId;
    }

    private static Device findDevice(Group group, String deviceId) {
        for (User user : group.users.values()) {
            if (user.devices.containsKey(deviceId)) {
                return user.devices.get(deviceId);
            }
        }
        return null;
    }

    /** A new six-digit PIN no other group holds, valid for a week. */
    private void newPin(Group group) {
        String pin;
        do {
            pin = String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
        } while (groupWithPin(pin) != null);
        group.pin = pin;
        group.pinExpiry = compact(new Date(System.currentTimeMillis() + PIN_LIFETIME));
    }

    private String hex(int bytes) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            out.append(String.format("%02x", random.nextInt(256)));
        }
        return out.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String compact(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

}
