/*
 * Stand-in for the event backend, which can't be had: a small HTTP server (the JDK's) that answers
 * each request action of HttpRequestService at /api/<action> in the JSON its caller parses, working
 * over the data files in stubs/stubserver/data/ (one a feature, their lists joined), which it loads
 * at start and changes in memory. It serves at /files/<name> the files of stubs/stubserver/files/
 * (images and attachments the data links to) and those uploaded, the feed's photos also at
 * /EventMedia/get_media/<media id>; "{server}" in the data stands for its own address.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class BackendServer {
    /** Answers one request action from its form parameters. */
    public interface Handler {
        Object handle(Map<String, String> params) throws JSONException;
    }

    public static final String DATA_DIR = "stubs/stubserver/data";
    public static final String FILES_DIR = "stubs/stubserver/files";

    public final JSONObject data;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer http;

    public BackendServer(int port) throws IOException, JSONException {
        data = new JSONObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(DATA_DIR), "*.json")) {
            for (Path file : files) {
                JSONObject part = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (data.has(key) && part.get(key) instanceof JSONArray) {
                        for (int i = 0; i < part.getJSONArray(key).length(); i++) {
                            data.getJSONArray(key).put(part.getJSONArray(key).get(i));
                        }
                    } else {
                        data.put(key, part.get(key));
                    }
                }
            }
        }
        try (DirectoryStream<Path> linked = Files.newDirectoryStream(Paths.get(FILES_DIR))) {
            for (Path file : linked) {
                files.put(file.getFileName().toString(), Files.readAllBytes(file));
            }
        }
        StartHandlers.register(this);
        FeedHandlers.register(this);
        BeaconHandlers.register(this);
        FloorPlanHandlers.register(this);
        AgendaHandlers.register(this);
        SpeakerHandlers.register(this);
        TabsHandlers.register(this);
        PushHandlers.register(this);
        SponsorsHandlers.register(this);
        ProfileHandlers.register(this);
        MatchingHandlers.register(this);
        PollHandlers.register(this);
        AbstractHandlers.register(this);
        BusinessHandlers.register(this);
        NearbyHandlers.register(this);
        ExhibitorHandlers.register(this);
        EngagementHandlers.register(this);
        ItineraryHandlers.register(this);
        HomeHandlers.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        HttpHandler fileServer = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        };
        http.createContext("/files/", fileServer);
        http.createContext("/EventMedia/get_media/", fileServer);
        http.start();
    }

    public void on(String action, Handler handler) {
        handlers.put(action, handler);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The parameters of the last request of this action, or null when none came. */
    public synchronized Map<String, String> lastRequest(String action) {
        return lastRequests.get(action);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String action = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(5), "UTF-8");
        Map<String, String> params = new HashMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        lastRequests.put(action, params);
        Handler handler = handlers.get(action);
        int status = 200;
        String body;
        try {
            if (handler == null) {
                status = 404;
                body = error("404", "unknown action " + action).toString();
            } else {
                body = String.valueOf(handler.handle(params));
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = "{\"code\":\"500\",\"data\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Keeps the bytes (an uploaded file) in memory and returns the address that serves them. */
    public synchronized String publish(String name, byte[] bytes) {
        files.put(name, bytes);
        return url() + "files/" + name;
    }

    private synchronized void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith("/files/") ? path.substring(7) : "media_" + path.substring(22);
        byte[] bytes = files.get(name);
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", String.valueOf(URLConnection.guessContentTypeFromName(name)));
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    public static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", "200").put("data", data);
    }

    public static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("code", code).put("data", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The named list of the data file, created empty when it has none. */
    public JSONArray list(String name) throws JSONException {
        if (!data.has(name)) {
            data.put(name, new JSONArray());
        }
        return data.getJSONArray(name);
    }

    /** The items of the list whose field holds the value, as text. */
    public static JSONArray where(JSONArray items, String field, String value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(value).equals(items.getJSONObject(i).optString(field))) {
                found.put(items.getJSONObject(i));
            }
        }
        return found;
    }

    /** The first item of the list whose field holds the value, as text, or null. */
    public static JSONObject find(JSONArray items, String field, String value) throws JSONException {
        JSONArray found = where(items, field, value);
        return found.length() > 0 ? found.getJSONObject(0) : null;
    }

    /** One more than the largest numeric id of the list's items. */
    public static String nextId(JSONArray items) throws JSONException {
        long max = 0;
        for (int i = 0; i < items.length(); i++) {
            max = Math.max(max, Long.parseLong(items.getJSONObject(i).getString("id")));
        }
        return String.valueOf(max + 1);
    }

    /** The time now, as the data writes times. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend at " + server.url());
    }
}
