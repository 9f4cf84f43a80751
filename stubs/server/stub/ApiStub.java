/*
 * Stand-in for the hiring API server, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the endpoints the app calls under /mobile/v2, /mobile/v3 and /public/api/v3, and
 * POST /api/logger/report. It works on the data it loads from a JSON file (stubs/data.json unless
 * given another) and keeps its changes in memory: stage moves, notes, messages, completed tasks.
 * Every call but sign-in and the error report needs a user's token as Authorization (else 401);
 * sign-out ends the token until that user signs in again.
 * Date strings written "@now", "@now+2d", "@now-3h" are dates relative to the time of loading.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiStub {
    public static final Path SHIPPED_DATA = Paths.get("stubs", "data.json");
    private static final Pattern RELATIVE_DATE = Pattern.compile("@now(?:([+-]\\d+)([dhm]))?");
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private JsonObject data;
    private final List<String> reports = new ArrayList<>();
    private final Set<String> endedTokens = new HashSet<>();

    /**
     * Starts on a free port of this machine with the given data.
     */
    public ApiStub(JsonObject data) throws IOException {
        load(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static JsonObject readData(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Replaces the data the server answers from; the given object is copied.
     */
    public synchronized void load(JsonObject newData) {
        data = resolveDates(newData.deepCopy()).getAsJsonObject();
        reports.clear();
        endedTokens.clear();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized JsonObject data() {
        return data;
    }

    /**
     * The error reports posted to /api/logger/report, oldest first.
     */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(resolveDates(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDates(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(e.getAsString());
            if (m.matches()) {
                long offset = 0;
                if (m.group(1) != null) {
                    long unit = m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : 60000L;
                    offset = Long.parseLong(m.group(1)) * unit;
                }
                return new JsonPrimitive(isoDate(System.currentTimeMillis() + offset));
            }
        }
        return e;
    }

    private static String isoDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    /** An answer: status and JSON body. */
    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, JsonElement json) {
            this(status, json == null ? new byte[0] : GSON.toJson(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        }

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, new JsonPrimitive(String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

        if (method.equals("POST") && path.equals("/api/logger/report")) {
            reports.add(JsonParser.parseString(body).getAsJsonObject().get("error").getAsString());
            return new Reply(200, new JsonPrimitive("ok"));
        }
        Matcher prefix = Pattern.compile("^/(mobile/v[23]|public/api/v3)(/.*)$").matcher(path);
        if (!prefix.matches()) {
            return notFound();
        }
        String route = prefix.group(2);
        if (method.equals("POST") && route.equals("/signin")) {
            return signin(JsonParser.parseString(body).getAsJsonObject());
        }

        String token = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = userByToken(token);
        if (user == null) {
            return new Reply(401, error("Not signed in"));
        }
        String userId = user.get("_id").getAsString();
        if (route.equals("/signout")) {
            endedTokens.add(token);
            return new Reply(200, new JsonPrimitive("ok"));
        }
        if (route.equals("/user")) return new Reply(200, publicUser(user));
        if (route.equals("/user/companies/detail")) return new Reply(200, companiesOf(userId));
        if (route.equals("/device/register")) return new Reply(200, new JsonPrimitive("ok"));

        Matcher c = Pattern.compile("^/company/([^/]+)(/.*)$").matcher(route);
        if (!c.matches()) {
            return notFound();
        }
        String companyId = c.group(1);
        if (company(companyId) == null || !memberOf(userId, companyId)) {
            return notFound();
        }
        String rest = c.group(2);
        Map<String, String> form = parseForm(body);

        if (method.equals("GET")) {
            switch (rest) {
                case "/templates":
                    return new Reply(200, company(companyId).get("templates"));
                case "/pipelines":
                    return new Reply(200, pipelines(companyId));
                case "/positions":
                    return new Reply(200, filter(list("positions"), "company_id", companyId, "state", query.get("state")));
                case "/candidates":
                    return new Reply(200, filter(list("candidates"), "company_id", companyId));
                case "/search":
                    return new Reply(200, search(companyId, query.get("q")));
                case "/user/calendar":
                    return new Reply(200, calendarOf(userId, companyId));
                case "/user/notifications":
                    return new Reply(200, filter(list("notifications"), "company_id", companyId, "user_id", userId));
                case "/conversation/thread":
                    return new Reply(200, threads(companyId));
                case "/tasks/member":
                    return new Reply(200, tasksOf(userId, companyId));
            }
        }

        Matcher document = Pattern.compile("^/(?:uploads/([^/]+)/[^/]+|document/([^/]+))$").matcher(rest);
        if (method.equals("GET") && document.matches()) {
            String fileId = document.group(1) != null ? document.group(1) : document.group(2);
            JsonElement file = data.getAsJsonObject("files").get(fileId);
            if (file == null) return notFound();
            return new Reply(200, file.getAsString().getBytes(StandardCharsets.UTF_8), "application/pdf");
        }

        Matcher task = Pattern.compile("^/task/([^/]+)/complete$").matcher(rest);
        if (method.equals("PUT") && task.matches()) {
            JsonObject t = find(list("tasks"), task.group(1));
            if (t == null) return notFound();
            t.addProperty("completed", true);
            return new Reply(200, (JsonElement) null);
        }

        Matcher position = Pattern.compile("^/position/([^/]+)(/.*)?$").matcher(rest);
        if (!position.matches()) {
            return notFound();
        }
        String positionId = position.group(1);
        JsonObject pos = find(list("positions"), positionId);
        if (pos == null || !companyId.equals(pos.get("company_id").getAsString())) {
            return notFound();
        }
        String sub = position.group(2) == null ? "" : position.group(2);
        if (method.equals("GET") && sub.isEmpty()) return new Reply(200, pos);
        if (method.equals("GET") && sub.equals("/candidates")) {
            return new Reply(200, filter(list("candidates"), "position_id", positionId));
        }
        if (method.equals("GET") && sub.equals("/team")) return new Reply(200, team(pos));

        Matcher cand = Pattern.compile("^/candidate/([^/]+)(/.*)?$").matcher(sub);
        if (!cand.matches()) {
            return notFound();
        }
        JsonObject candidate = find(list("candidates"), cand.group(1));
        if (candidate == null || !positionId.equals(candidate.get("position_id").getAsString())) {
            return notFound();
        }
        String candidateId = cand.group(1);
        String action = cand.group(2) == null ? "" : cand.group(2);
        switch (method + " " + action) {
            case "GET ":
                return new Reply(200, candidate);
            case "GET /stream":
                return new Reply(200, filter(list("stream"), "candidate_id", candidateId));
            case "GET /conversation":
                return new Reply(200, filter(list("conversation"), "candidate_id", candidateId));
            case "GET /schedule":
                return new Reply(200, filter(list("interviews"), "candidate_id", candidateId));
            case "GET /documents":
                return new Reply(200, filter(list("documents"), "candidate_id", candidateId));
            case "GET /meta":
                return new Reply(200, meta(candidateId));
            case "PUT /stage":
                return moveStage(companyId, pos, candidate, form.get("stage_id"));
            case "POST /stream":
                return post("stream", "companyNotePosted", user, pos, candidate, form.get("body"), null);
            case "POST /conversation":
                return post("conversation", "messageToCandidatePosted", user, pos, candidate, form.get("body"),
                        form.get("delivery_method"));
        }
        return notFound();
    }

    private Reply signin(JsonObject request) {
        String email = string(request, "email");
        String password = string(request, "password");
        for (JsonElement e : list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (email != null && email.equalsIgnoreCase(string(user, "email_address"))
                    && password != null && password.equals(string(user, "password"))) {
                JsonObject answer = new JsonObject();
                endedTokens.remove(string(user, "token"));
                answer.addProperty("access_token", string(user, "token"));
                answer.add("user", publicUser(user));
                answer.add("companies", companiesOf(user.get("_id").getAsString()));
                return new Reply(200, answer);
            }
        }
        return new Reply(401, error("The email or password is not right"));
    }

    private JsonObject userByToken(String token) {
        if (token == null || endedTokens.contains(token)) return null;
        for (JsonElement e : list("users")) {
            if (token.equals(string(e.getAsJsonObject(), "token"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user as the API shows it: no password or token. */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("token");
        return copy;
    }

    private JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private JsonObject company(String companyId) {
        return find(list("companies"), companyId);
    }

    private boolean memberOf(String userId, String companyId) {
        for (JsonElement m : company(companyId).getAsJsonArray("member_ids")) {
            if (m.getAsString().equals(userId)) return true;
        }
        return false;
    }

    /**
     * The user's companies keyed by id, each with its positions, members and this user's grants.
     */
    private JsonObject companiesOf(String userId) {
        JsonObject answer = new JsonObject();
        for (JsonElement e : list("companies")) {
            JsonObject entry = e.getAsJsonObject();
            String companyId = entry.get("_id").getAsString();
            if (!memberOf(userId, companyId)) continue;
            JsonObject full = entry.deepCopy();
            full.remove("_id");
            full.remove("member_ids");
            JsonObject grants = full.getAsJsonObject("grants");
            full.remove("grants");
            JsonObject settings = new JsonObject();
            settings.add("grants", grants.get(userId));
            full.add("user_settings", settings);
            JsonArray members = new JsonArray();
            for (JsonElement m : entry.getAsJsonArray("member_ids")) {
                members.add(publicUser(find(list("users"), m.getAsString())));
            }
            full.add("members", members);
            JsonObject positions = new JsonObject();
            for (JsonElement p : filter(list("positions"), "company_id", companyId)) {
                positions.add(p.getAsJsonObject().get("_id").getAsString(), p);
            }
            full.add("positions", positions);
            answer.add(companyId, full);
        }
        return answer;
    }

    private JsonObject pipelines(String companyId) {
        JsonObject full = company(companyId);
        JsonObject answer = full.getAsJsonObject("pipelines").deepCopy();
        JsonObject standard = new JsonObject();
        standard.addProperty("_id", "default");
        standard.add("pipeline", full.get("pipeline"));
        answer.add("default", standard);
        return answer;
    }

    /** The stages of a position's pipeline. */
    private JsonArray stagesOf(String companyId, JsonObject position) {
        JsonObject full = company(companyId);
        String pipelineId = string(position, "pipeline_id");
        if (pipelineId != null && full.getAsJsonObject("pipelines").has(pipelineId)) {
            return full.getAsJsonObject("pipelines").getAsJsonObject(pipelineId).getAsJsonArray("pipeline");
        }
        return full.getAsJsonArray("pipeline");
    }

    private Reply moveStage(String companyId, JsonObject position, JsonObject candidate, String stageId) {
        for (JsonElement s : stagesOf(companyId, position)) {
            if (s.getAsJsonObject().get("id").getAsString().equals(stageId)) {
                candidate.add("stage", s.deepCopy());
                candidate.addProperty("updated_date", isoDate(System.currentTimeMillis()));
                return new Reply(200, new JsonPrimitive("ok"));
            }
        }
        return new Reply(400, error("No such stage"));
    }

    /** Stores a note or message of the user about the candidate and answers it. */
    private Reply post(String listName, String type, JsonObject user, JsonObject position, JsonObject candidate,
                       String body, String deliveryMethod) {
        if (body == null || body.trim().isEmpty()) {
            return new Reply(400, error("Empty body"));
        }
        JsonObject object = new JsonObject();
        object.addProperty("body", body);
        object.addProperty("company_id", string(position, "company_id"));
        object.addProperty("position_id", string(position, "_id"));
        object.add("position", position);
        object.addProperty("candidate_id", string(candidate, "_id"));
        object.add("candidate", candidate);
        object.add("acting_user", publicUser(user));
        if (deliveryMethod != null) object.addProperty("delivery_method", deliveryMethod);
        object.addProperty("state", "sent");

        JsonObject item = new JsonObject();
        item.addProperty("_id", UUID.randomUUID().toString());
        item.addProperty("type", type);
        item.addProperty("candidate_id", string(candidate, "_id"));
        item.addProperty("company_id", string(position, "company_id"));
        item.addProperty("timestamp", isoDate(System.currentTimeMillis()));
        item.add("object", object);
        list(listName).add(item);
        return new Reply(200, item);
    }

    private JsonArray search(String companyId, String q) {
        JsonArray answer = new JsonArray();
        String needle = q == null ? "" : q.toLowerCase(Locale.ROOT).trim();
        for (JsonElement e : filter(list("candidates"), "company_id", companyId)) {
            JsonObject candidate = e.getAsJsonObject();
            String name = String.valueOf(string(candidate, "name")).toLowerCase(Locale.ROOT);
            String email = String.valueOf(string(candidate, "email_address")).toLowerCase(Locale.ROOT);
            if (!needle.isEmpty() && (name.contains(needle) || email.contains(needle))) answer.add(candidate);
        }
        return answer;
    }

    private JsonArray calendarOf(String userId, String companyId) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : filter(list("interviews"), "company_id", companyId)) {
            for (JsonElement a : e.getAsJsonObject().getAsJsonArray("attendees")) {
                if (userId.equals(string(a.getAsJsonObject(), "_id"))) {
                    answer.add(e);
                    break;
                }
            }
        }
        return answer;
    }

    private JsonArray tasksOf(String userId, String companyId) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : filter(list("tasks"), "company_id", companyId, "assignee_id", userId)) {
            JsonObject task = e.getAsJsonObject();
            if (!task.has("completed") || !task.get("completed").getAsBoolean()) answer.add(task);
        }
        return answer;
    }

    /** One thread per candidate: its latest message. */
    private JsonArray threads(String companyId) {
        Map<String, JsonObject> latest = new HashMap<>();
        for (JsonElement e : filter(list("conversation"), "company_id", companyId)) {
            JsonObject message = e.getAsJsonObject();
            String candidateId = string(message, "candidate_id");
            JsonObject known = latest.get(candidateId);
            if (known == null || string(known, "timestamp").compareTo(string(message, "timestamp")) < 0) {
                latest.put(candidateId, message);
            }
        }
        JsonArray answer = new JsonArray();
        for (JsonObject message : latest.values()) {
            JsonObject thread = message.getAsJsonObject("object").deepCopy();
            thread.add("from", thread.get("candidate"));
            thread.add("last_message_date", message.get("timestamp"));
            answer.add(thread);
        }
        return answer;
    }

    private JsonArray team(JsonObject position) {
        JsonArray answer = new JsonArray();
        for (JsonElement id : position.getAsJsonArray("all_users")) {
            JsonObject user = find(list("users"), id.getAsString());
            if (user != null) answer.add(publicUser(user));
        }
        return answer;
    }

    private JsonObject meta(String candidateId) {
        JsonObject meta = new JsonObject();
        meta.add("stream", filter(list("stream"), "candidate_id", candidateId));
        meta.add("conversation", filter(list("conversation"), "candidate_id", candidateId));
        meta.add("documents", filter(list("documents"), "candidate_id", candidateId));
        meta.add("schedule", filter(list("interviews"), "candidate_id", candidateId));
        meta.add("questionnaires", filter(list("questionnaires"), "candidate_id", candidateId));
        meta.add("scorecards", filter(list("scorecards"), "candidate_id", candidateId));
        return meta;
    }

    /** The items whose fields equal the given values, in pairs; a null value matches anything. */
    private static JsonArray filter(JsonArray items, String... fieldsAndValues) {
        JsonArray answer = new JsonArray();
        outer:
        for (JsonElement e : items) {
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                String want = fieldsAndValues[i + 1];
                if (want != null && !want.equals(string(e.getAsJsonObject(), fieldsAndValues[i]))) continue outer;
            }
            answer.add(e);
        }
        return answer;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement e : items) {
            if (id.equals(string(e.getAsJsonObject(), "_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String string(JsonObject object, String field) {
        JsonElement e = object.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static Reply notFound() {
        return new Reply(404, error("Not found"));
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return form;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

}
