/*
 * Stand-in for the app's back end, where HostConfig points every host the app names: an
 * in-memory HTTP server on the loopback address. Every reply is the app's envelope
 * {"status_code":0,"prompt":"","message":"success","data":{...}}. Each client gets a session
 * cookie; the tables start with a little seed data. An endpoint is one line in the constructor:
 * route(path, request -> data) answers with data (an endpoint answering with a byte[] sends
 * those bytes as a file, honouring a Range start), store(path) keeps what is posted.
 */
package com.evsaria.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    public static final String SESSION_COOKIE = "sessionid";
    private static final Gson GSON = new Gson();
    private static final Pattern SESSION = Pattern.compile(SESSION_COOKIE + "=([^;\\s]+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");

    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /**
     * Thrown by an endpoint to answer with a status_code other than 0.
     */
    public static class Refusal extends RuntimeException {
        final int statusCode;

        public Refusal(int statusCode, String prompt) {
            super(prompt);
            this.statusCode = statusCode;
        }
    }

    /**
     * One request: params from the query and the form or multipart body, files by field, and
     * any other body as it came (after gzip or deflate).
     */
    public static class Request {
        public final String method;
        public final String path;
        public final Headers headers;
        public final Map<String, Object> session;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body;

        Request(String method, String path, Headers headers, Map<String, Object> session) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.session = session;
        }

        public String text() {
            return body == null ? null : new String(body, UTF_8);
        }
    }

    /**
     * An endpoint's answer sent as it is, without the envelope (media files, other JSON shapes).
     * A "Range: bytes=from-[to]" request gets that part, as 206.
     */
    public static class Raw {
        final byte[] bytes;
        final String type;

        public Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }

        void send(HttpExchange exchange) throws IOException {
            Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
            int from = 0, to = bytes.length - 1, status = 200;
            if (range.matches()) {
                from = Math.min(Integer.parseInt(range.group(1)), bytes.length);
                to = range.group(2).isEmpty() ? to : Math.min(Integer.parseInt(range.group(2)), to);
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
            int length = Math.max(0, to - from + 1);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(bytes, from, length);
            }
        }
    }

    public final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    public final Map<String, Object> settings = new LinkedHashMap<>();
    public final Map<String, Object> monitorSettings = new LinkedHashMap<>();
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final Map<String, List<Request>> posted = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer() {
        seed();
        route("service/settings/v2/", request -> settings);
        route("monitor/appmonitor/v2/settings", request -> monitorSettings);
        store("bds/exception/postlog/");
        store("service/2/app_log/");
        store("monitor/collect/");
        store("collect/");
        store("file_report/upload");
        VideoEndpoints.install(this);
        WebEndpoints.install(this);
        AccountEndpoints.install(this);
        UserEndpoints.install(this);
        FeedEndpoints.install(this);
        SettingsEndpoints.install(this);
        SearchShareEndpoints.install(this);
        ImageEndpoints.install(this);
        PublishEndpoints.install(this);
        PushEndpoints.install(this);
        MessageEndpoints.install(this);
    }

    public StandInServer route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
        return this;
    }

    public StandInServer store(String path) {
        return route(path, request -> {
            posted.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(request);
            return new LinkedHashMap<>();
        });
    }

    public List<Request> posted(String path) {
        return posted.getOrDefault(path, Collections.emptyList());
    }

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public StandInServer start() throws IOException {
        executor = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void seed() {
        settings.put("default", map(
                "bds_item_text_lines", map("limit_lines", 7, "fold_lines", 5),
                "bds_settings", map("bds_login_dialog_text", "Sign in again with your earlier account?",
                        "bds_feed_auto_refresh_timeout", 1800, "bds_video_duration_reset", 5,
                        "bds_video_duration_total", 15)));
        settings.put("app", map("auto_play_video", true, "auto_play_video_wifi", true,
                "auto_play_video_not_wifi", false, "enable_video_preload", true, "can_auto_update", false,
                "video_statistics_flag", 0, "video_diagnosis_flag", 0));
        Map<String, Object> services = new LinkedHashMap<>();
        for (String name : new String[]{"launch_time", "super_image_load", "super_user_session_expired",
                "super_feed_fps", "super_first_screen_time", "super_feed_refresh_time",
                "super_comment_refresh_time", "super_video_firstframe_time", "super_video_play_network"}) {
            services.put(name, 1);
        }
        monitorSettings.putAll(map("allow_service_name", services, "allow_log_type", map("debug_load_more", 1),
                "allow_metric_type", map("launch", 1), "monitor_encrypt_switch", false));
        List<Map<String, Object>> users = table("users");
        for (String name : new String[]{"Ann", "Ben", "Cai"}) {
            users.add(map("user_id", nextId(), "name", name, "description", "Hello, I am " + name + ".",
                    "followers_count", 0, "followings_count", 0));
        }
        String[] kinds = {"note", "video", "link"};
        for (int i = 0; i < 6; i++) {
            table("items").add(map("item_id", nextId(), "item_type", i % 3 + 1,
                    "author_id", users.get(i % 3).get("user_id"), "create_time", 1700000000L + i * 3600,
                    "text", "A " + kinds[i % 3] + " post, number " + (i / 3 + 1), "like_count", 0, "comment_count", 0));
        }
        Map<String, Object> first = table("items").get(0);
        for (int i = 1; i <= 2; i++) {
            table("comments").add(map("comment_id", nextId(), "item_id", first.get("item_id"),
                    "user_id", users.get(i).get("user_id"), "text", "Comment " + i, "create_time", 1700003600L + i));
        }
        first.put("comment_count", 2);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int http = 200;
        Map<String, Object> reply;
        try {
            Request request = read(exchange);
            Endpoint endpoint = routes.get(request.path);
            if (endpoint == null) {
                http = 404;
                reply = envelope(404, "no such path: " + request.path, null);
            } else {
                Object data = endpoint.handle(request);
                if (data instanceof Raw) {
                    ((Raw) data).send(exchange);
                    return;
                }
                if (data instanceof byte[]) {
                    sendFile(exchange, (byte[]) data);
                    return;
                }
                reply = envelope(0, "", data);
            }
        } catch (Refusal refusal) {
            reply = envelope(refusal.statusCode, refusal.getMessage(), null);
        } catch (Exception e) {
            http = 500;
            reply = envelope(500, String.valueOf(e), null);
        }
        byte[] out = GSON.toJson(reply).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("X-TT-LOGID", String.valueOf(nextId()));
        exchange.sendResponseHeaders(http, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /**
     * A file: its bytes as they are, from the Range start when the request asks for one.
     */
    private static void sendFile(HttpExchange exchange, byte[] data) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Math.min(data.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(data, from, data.length - from);
        }
    }

    private static Map<String, Object> envelope(int statusCode, String prompt, Object data) {
        return map("status_code", statusCode, "prompt", prompt, "message", statusCode == 0 ? "success" : "error",
                "data", data == null ? new LinkedHashMap<>() : data);
    }

    private Request read(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(1),
                headers, session(exchange));
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        InputStream in = exchange.getRequestBody();
        String encoding = String.valueOf(headers.getFirst("Content-Encoding"));
        if (encoding.equals("gzip")) {
            in = new GZIPInputStream(in);
        } else if (encoding.equals("deflate")) {
            in = new InflaterInputStream(in);
        }
        byte[] body = in.readAllBytes();
        String type = String.valueOf(headers.getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, UTF_8), request.params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else if (body.length > 0) {
            request.body = body;
        }
        return request;
    }

    /**
     * The session of the request's cookie; a request without one gets a new session and cookie.
     */
    private Map<String, Object> session(HttpExchange exchange) {
        Matcher cookie = SESSION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
        if (cookie.find() && sessions.containsKey(cookie.group(1))) {
            return sessions.get(cookie.group(1));
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
        Map<String, Object> session = new ConcurrentHashMap<>();
        sessions.put(id, session);
        return session;
    }

    private static void parseQuery(String query, Map<String, String> out) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                request.files.put(name.group(1), content);
            } else {
                request.params.put(name.group(1), new String(content, UTF_8));
            }
        }
    }
}
