// Stand-in for the Google Tasks REST API v1 server (https://tasks.googleapis.com/tasks/v1), which
// can't be reached from tests: a small HTTP server on the loopback address that keeps task lists
// and tasks in memory. It serves what TaskSyncTask sends (task lists: list, get, insert, patch,
// update, delete; tasks: list with updatedMin/showCompleted/showDeleted/showHidden/maxResults/
// pageToken, get, insert, patch, update, delete), with ids, etags, RFC 3339 "updated" times,
// 404 "... not found" errors, 401 for a wrong bearer token, and the X-HTTP-Method-Override header
// (POST + "PATCH"). A default list "My Tasks" exists from the start ("@default").
// Run: java -cp <classes> tasksapi.LocalTasksServer [port] [--google-mode]; from code or tests:
// LocalTasksServer.start(0) and point the app's setting "tasks_api_base_url" at baseUrl().
// --google-mode keeps only the date of "due" and caps maxResults at 100, as Google does.
package tasksapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class LocalTasksServer {
    public static final String PREFIX = "/tasks/v1";
    public static final String DEFAULT_TOKEN = "local-test-token";

    /** The bearer token requests must carry; null accepts any token. */
    public volatile String acceptedToken = DEFAULT_TOKEN;
    /** Keep only the date of "due" and cap maxResults at 100, as the real server does. */
    public volatile boolean googleMode;

    private final HttpServer server;
    private final Map<String, TaskList> lists = new LinkedHashMap<>();
    private final String defaultListId;
    private long listsVersion = 1;
    private long lastStamp;
    private long idCounter;
    /** Every request as "METHOD path?query", oldest first (for tests). */
    public final List<String> requestLog = new ArrayList<>();

    static final class TaskList {
        String id;
        String title;
        long updated;
        long version = 1;
        final Map<String, Task> tasks = new LinkedHashMap<>();
    }

    static final class Task {
        String id;
        String title = "";
        String notes;
        String status = "needsAction";
        String due;
        String completed;
        long updated;
        boolean deleted;
        /**
         * Never set true in this stub, so showHidden has no effect; on Google, clearing completed
         * tasks marks them hidden.
         */
        boolean hidden;
        long version = 1;
    }

    private LocalTasksServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
        TaskList def = newList("My Tasks");
        defaultListId = def.id;
    }

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static LocalTasksServer start(int port) throws IOException {
        LocalTasksServer s = new LocalTasksServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the app, e.g. http://127.0.0.1:port/tasks/v1. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + PREFIX;
    }

    public synchronized String getDefaultListId() {
        return defaultListId;
    }

    public static void main(String[] args) throws IOException {
        int port = 8089;
        boolean google = false;
        for (String a : args) {
            if ("--google-mode".equals(a)) google = true;
            else port = Integer.parseInt(a);
        }
        LocalTasksServer s = start(port);
        s.googleMode = google;
        System.out.println("Google Tasks stand-in at " + s.baseUrl() + " (token " + DEFAULT_TOKEN + ")");
    }

    // ---- helpers for tests: the same effects as the REST calls ----

    public synchronized String addList(String title) {
        return newList(title).id;
    }

    public synchronized String addTask(String listId, String title, String notes, String due) {
        TaskList l = lists.get(resolve(listId));
        Task t = new Task();
        t.id = newId();
        t.title = title;
        t.notes = notes;
        t.due = due;
        touch(l, t);
        l.tasks.put(t.id, t);
        return t.id;
    }

    /** A copy of a stored task as JSON, or null. */
    public synchronized String taskJson(String listId, String taskId) {
        TaskList l = lists.get(resolve(listId));
        Task t = l == null ? null : l.tasks.get(taskId);
        return t == null ? null : taskToJson(t).toString();
    }

    /** The titles of the non-deleted tasks of a list. */
    public synchronized List<String> taskTitles(String listId) {
        List<String> out = new ArrayList<>();
        TaskList l = lists.get(resolve(listId));
        if (l != null) for (Task t : l.tasks.values()) if (!t.deleted) out.add(t.title);
        return out;
    }

    /** The id of the first list with this title, or null. */
    public synchronized String listId(String title) {
        for (TaskList l : lists.values()) if (l.title.equals(title)) return l.id;
        return null;
    }

    /** The id of the first non-deleted task of a list with this title, or null. */
    public synchronized String taskId(String listId, String title) {
        TaskList l = lists.get(resolve(listId));
        if (l != null) for (Task t : l.tasks.values()) if (!t.deleted && t.title.equals(title)) return t.id;
        return null;
    }

    /** As another client's PATCH of the title. */
    public synchronized void renameTask(String listId, String taskId, String title) {
        TaskList l = lists.get(resolve(listId));
        Task t = l.tasks.get(taskId);
        t.title = title;
        touch(l, t);
    }

    /** As another client's DELETE: the task stays as a deleted entry. */
    public synchronized void deleteTask(String listId, String taskId) {
        TaskList l = lists.get(resolve(listId));
        Task t = l.tasks.get(taskId);
        t.deleted = true;
        touch(l, t);
    }

    public synchronized List<String> listTitles() {
        List<String> out = new ArrayList<>();
        for (TaskList l : lists.values()) out.add(l.title);
        return out;
    }

    // ---- model ----

    private String newId() {
        idCounter++;
        return "T" + Long.toString(idCounter, 36) + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** Strictly increasing millisecond stamps, so every change gets a later "updated". */
    private long stamp() {
        long now = System.currentTimeMillis();
        lastStamp = Math.max(now, lastStamp + 1);
        return lastStamp;
    }

    private TaskList newList(String title) {
        TaskList l = new TaskList();
        l.id = newId();
        l.title = title == null ? "" : title;
        l.updated = stamp();
        lists.put(l.id, l);
        listsVersion++;
        return l;
    }

    private void touch(TaskList l, Task t) {
        long now = stamp();
        t.updated = now;
        t.version++;
        l.updated = now;
        l.version++;
    }

    private String resolve(String listId) {
        return "@default".equals(listId) ? defaultListId : listId;
    }

    static String format(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(millis));
    }

    static long parse(String rfc3339) {
        try {
            return java.time.OffsetDateTime.parse(rfc3339).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                return f.parse(rfc3339).getTime();
            } catch (ParseException e2) {
                throw new IllegalArgumentException("Invalid value: " + rfc3339);
            }
        }
    }

    private JsonObject listToJson(TaskList l) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "tasks#taskList");
        o.addProperty("id", l.id);
        o.addProperty("etag", "\"L" + l.id + "-" + l.version + "\"");
        o.addProperty("title", l.title);
        o.addProperty("updated", format(l.updated));
        o.addProperty("selfLink", baseUrl() + "/users/@me/lists/" + l.id);
        return o;
    }

    /**
     * Unlike Google's task resource, no parent, position or selfLink is sent, and links is always
     * an empty array.
     */
    private JsonObject taskToJson(Task t) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "tasks#task");
        o.addProperty("id", t.id);
        o.addProperty("etag", "\"T" + t.id + "-" + t.version + "\"");
        o.addProperty("title", t.title);
        o.addProperty("updated", format(t.updated));
        if (t.notes != null) o.addProperty("notes", t.notes);
        o.addProperty("status", t.status);
        if (t.due != null) o.addProperty("due", t.due);
        if (t.completed != null) o.addProperty("completed", t.completed);
        if (t.deleted) o.addProperty("deleted", true);
        if (t.hidden) o.addProperty("hidden", true);
        o.add("links", new JsonArray());
        return o;
    }

    private static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Applies the fields present in body; with replace, absent fields are cleared (PUT). */
    private void applyTask(Task t, JsonObject body, boolean replace) {
        if (body.has("title") || replace) t.title = body.has("title") && str(body, "title") != null ? str(body, "title") : "";
        if (body.has("notes") || replace) t.notes = str(body, "notes");
        if (body.has("due") || replace) {
            String due = str(body, "due");
            if (due != null) {
                long d = parse(due);
                due = googleMode ? format(d - Math.floorMod(d, 86400000L)) : due;
            }
            t.due = due;
        }
        if (body.has("completed") || replace) t.completed = str(body, "completed");
        if (body.has("status") || replace) {
            String status = str(body, "status");
            t.status = "completed".equals(status) ? "completed" : "needsAction";
        }
        if ("needsAction".equals(t.status)) {
            t.completed = null;
        } else if (t.completed == null) {
            t.completed = format(stamp());
        }
    }

    // ---- HTTP ----

    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null) method = override.toUpperCase(Locale.ROOT);
            String rawQuery = ex.getRequestURI().getRawQuery();
            String rawPath = ex.getRequestURI().getRawPath();
            byte[] bytes = ex.getRequestBody().readAllBytes();
            String bodyText = new String(bytes, StandardCharsets.UTF_8);
            synchronized (this) {
                requestLog.add(method + " " + rawPath.substring(PREFIX.length()) + (rawQuery == null ? "" : "?" + rawQuery));
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = acceptedToken;
            if (auth == null || !auth.startsWith("Bearer ") || (token != null && !auth.equals("Bearer " + token))) {
                throw new HttpError(401, "Request had invalid authentication credentials.");
            }
            List<String> seg = new ArrayList<>();
            for (String s : rawPath.substring(PREFIX.length()).split("/")) {
                if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            Map<String, String> q = new HashMap<>();
            if (rawQuery != null) {
                for (String kv : rawQuery.split("&")) {
                    int i = kv.indexOf('=');
                    if (i < 0) q.put(URLDecoder.decode(kv, StandardCharsets.UTF_8), "");
                    else q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            JsonObject body = null;
            if (!bodyText.trim().isEmpty()) {
                JsonElement e = JsonParser.parseString(bodyText);
                if (!e.isJsonObject()) throw new HttpError(400, "Invalid JSON payload received.");
                body = e.getAsJsonObject();
            }
            JsonObject result;
            synchronized (this) {
                result = route(method, seg, q, body == null ? new JsonObject() : body);
            }
            if (result == null) {
                ex.sendResponseHeaders(204, -1);
            } else {
                send(ex, 200, result);
            }
        } catch (HttpError e) {
            sendError(ex, e.code, e.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 400, "Invalid value: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        err.addProperty("status", code == 404 ? "NOT_FOUND" : code == 401 ? "UNAUTHENTICATED" : "INVALID_ARGUMENT");
        JsonObject o = new JsonObject();
        o.add("error", err);
        send(ex, code, o);
    }

    private static void send(HttpExchange ex, int code, JsonObject o) throws IOException {
        byte[] out = new Gson().toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private TaskList list(String id) throws HttpError {
        TaskList l = lists.get(resolve(id));
        if (l == null) throw new HttpError(404, "List not found");
        return l;
    }

    private static int maxResults(Map<String, String> q, boolean google) {
        // A missing maxResults gives 100 here, and outside googleMode any larger value is kept;
        // Google's server defaults to 20 and allows at most 100.
        int max = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : 100;
        return google ? Math.min(max, 100) : max;
    }

    private static boolean flag(Map<String, String> q, String name, boolean def) {
        return q.containsKey(name) ? Boolean.parseBoolean(q.get(name)) : def;
    }

    /** One page of items, with nextPageToken when more are left. */
    private static JsonObject page(String kind, String etag, List<JsonObject> all, Map<String, String> q, int max) {
        // pageToken is read as a decimal offset into the filtered items, the same form this method
        // writes into nextPageToken; Google's tokens are opaque, and a non-numeric one fails
        // parseInt here and comes back as a 400.
        int from = q.containsKey("pageToken") ? Integer.parseInt(q.get("pageToken")) : 0;
        int to = Math.min(all.size(), from + Math.max(max, 0));
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind);
        o.addProperty("etag", etag);
        if (to < all.size()) o.addProperty("nextPageToken", String.valueOf(to));
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) items.add(all.get(i));
        o.add("items", items);
        return o;
    }

    /**
     * Only task lists and the tasks of a list are routed. Google's tasks.move, a POST to
     * .../tasks/{task}/move, ends in 405 here, and tasks.clear, a POST to /lists/{list}/clear,
     * ends in 404. The parent and previous parameters of an insert are ignored.
     */
    private JsonObject route(String method, List<String> seg, Map<String, String> q, JsonObject body) throws HttpError {
        // /users/@me/lists[/{list}]
        if (seg.size() >= 3 && seg.get(0).equals("users") && seg.get(1).equals("@me") && seg.get(2).equals("lists")) {
            if (seg.size() == 3) {
                if (method.equals("GET")) {
                    List<JsonObject> all = new ArrayList<>();
                    for (TaskList l : lists.values()) all.add(listToJson(l));
                    return page("tasks#taskLists", "\"LS" + listsVersion + "\"", all, q, maxResults(q, googleMode));
                }
                if (method.equals("POST")) {
                    return listToJson(newList(str(body, "title")));
                }
            } else if (seg.size() == 4) {
                TaskList l = list(seg.get(3));
                switch (method) {
                    case "GET":
                        return listToJson(l);
                    case "PATCH":
                    case "PUT":
                        if (body.has("title") || method.equals("PUT")) l.title = str(body, "title") == null ? "" : str(body, "title");
                        l.updated = stamp();
                        l.version++;
                        listsVersion++;
                        return listToJson(l);
                    case "DELETE":
                        if (l.id.equals(defaultListId)) throw new HttpError(400, "Invalid value: the default list can't be deleted");
                        lists.remove(l.id);
                        listsVersion++;
                        return null;
                    default:
                        break;
                }
            }
            throw new HttpError(405, "Method not allowed");
        }
        // /lists/{list}/tasks[/{task}]
        if (seg.size() >= 3 && seg.get(0).equals("lists") && seg.get(2).equals("tasks")) {
            TaskList l = list(seg.get(1));
            if (seg.size() == 3) {
                if (method.equals("GET")) {
                    // Only updatedMin and the show flags filter here; Google's dueMin, dueMax,
                    // completedMin and completedMax are ignored, so every task passes them.
                    long min = q.containsKey("updatedMin") ? parse(q.get("updatedMin")) : Long.MIN_VALUE;
                    boolean completed = flag(q, "showCompleted", true);
                    boolean deleted = flag(q, "showDeleted", false);
                    boolean hidden = flag(q, "showHidden", false);
                    List<JsonObject> all = new ArrayList<>();
                    for (Task t : l.tasks.values()) {
                        if (t.updated < min) continue;
                        if (!completed && "completed".equals(t.status)) continue;
                        if (!deleted && t.deleted) continue;
                        if (!hidden && t.hidden) continue;
                        all.add(taskToJson(t));
                    }
                    return page("tasks#tasks", "\"TS" + l.id + "-" + l.version + "\"", all, q, maxResults(q, googleMode));
                }
                if (method.equals("POST")) {
                    Task t = new Task();
                    t.id = newId();
                    applyTask(t, body, true);
                    touch(l, t);
                    l.tasks.put(t.id, t);
                    return taskToJson(t);
                }
            } else if (seg.size() == 4) {
                Task t = l.tasks.get(seg.get(3));
                if (t == null) throw new HttpError(404, "Task not found");
                switch (method) {
                    case "GET":
                        return taskToJson(t);
                    case "PATCH":
                    case "PUT":
                        applyTask(t, body, method.equals("PUT"));
                        touch(l, t);
                        return taskToJson(t);
                    case "DELETE":
                        t.deleted = true;
                        touch(l, t);
                        return null;
                    default:
                        break;
                }
            }
            throw new HttpError(405, "Method not allowed");
        }
        throw new HttpError(404, "Not found");
    }
}
