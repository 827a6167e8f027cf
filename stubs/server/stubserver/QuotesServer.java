/*
 * Stand-in for the app's quotes server (https://api.example/quotes/api/, see parsing.ApiService),
 * which can't be had here. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson)
 * that answers the same form POSTs from the data file stubs/data/quotes.json and serves the
 * placeholder images in stubs/data/images/ itself. Point the app at it with the system property
 * "quotes.api.url" set to the URL start() returns.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

public final class QuotesServer {
    private static final String PATH = "/quotes/api/";
    private static final int PAGE_SIZE = 20;
    private static final Gson GSON = new Gson();
    private static final List<String> ENDPOINTS = Arrays.asList("index.php", "quotes_cat.php", "quotes.php",
            "picture_quotes.php", "backgrounds.php", "random_backgrounds.php", "overlay.php");

    private static HttpServer server;
    private static String baseUrl;
    private static Path dataDir;
    private static JsonObject data;

    private QuotesServer() {
    }

    /** Starts on a free port of 127.0.0.1 and returns the API base URL, e.g. http://127.0.0.1:PORT/quotes/api/ */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(final int port) throws IOException {
        if (server != null) {
            return baseUrl;
        }
        dataDir = Paths.get(System.getProperty("quotes.data", "stubs/data"));
        data = GSON.fromJson(new String(Files.readAllBytes(dataDir.resolve("quotes.json")),
                StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, QuotesServer::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static String baseUrl() {
        return baseUrl;
    }

    /** Changes one app setting that index.php answers with (e.g. "forceUpdate", "yes") until the next start(). */
    public static synchronized void setSetting(final String key, final String value) {
        data.getAsJsonObject("settings").addProperty(key, value);
    }

    public static void main(final String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private static void handle(final HttpExchange exchange) throws IOException {
        try {
            final String name = exchange.getRequestURI().getPath().substring(PATH.length());
            if (name.startsWith("images/")) {
                serveImage(exchange, name.substring("images/".length()));
                return;
            }
            final Map<String, String> form = readForm(exchange);
            final JsonObject answer = answer(name, form);
            send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                    GSON.toJson(answer == null ? error("Unknown endpoint: " + name) : answer)
                            .getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static synchronized JsonObject answer(final String name, final Map<String, String> form) {
        if (!ENDPOINTS.contains(name)) {
            return null;
        }
        if (form.get("key_hash").isEmpty()) {
            return error("Invalid request: key_hash is required");
        }
        if (name.equals("index.php")) {
            final JsonObject answer = ok("Device registered");
            final JsonArray settings = new JsonArray();
            settings.add(data.getAsJsonObject("settings").deepCopy());
            answer.add("data", settings);
            return answer;
        }
        final int page;
        try {
            page = Integer.parseInt(form.get("page"));
        } catch (final NumberFormatException e) {
            return error("Invalid request: page is required");
        }
        if (page < 1) {
            return error("Invalid request: page must be 1 or more");
        }
        final String keyword = form.get("keyword");
        switch (name) {
            case "quotes_cat.php":
                return ok("categories", page(list("categories", c -> contains(keyword, c, "title", "keyword")), page,
                        c -> category(c)));
            case "quotes.php": {
                final List<JsonObject> found = list("quotes", q -> contains(keyword, q, "quote", "author", "category")
                        && inCategory(form.get("genre"), q.get("category").getAsString()));
                return ok("quotes", page(found, page, q -> quote(q, true)));
            }
            case "picture_quotes.php": {
                final List<JsonObject> found = list("quotes", q -> contains(keyword, q, "quote", "author", "category")
                        && inCategory(form.get("bgkeyword"), q.get("category").getAsString()));
                final JsonObject answer = ok("quotes", page(found, page, q -> quote(q, false)));
                answer.add("images", page(found, page, q -> image(background(q.get("category").getAsString(),
                        q.get("id").getAsInt()))));
                return answer;
            }
            case "backgrounds.php":
                return ok("images", page(list("backgrounds", b -> contains(keyword, b, "name", "category")), page,
                        b -> image(b.get("image").getAsString())));
            case "random_backgrounds.php": {
                final List<JsonObject> found = list("backgrounds", b -> contains(keyword, b, "name", "category"));
                // A fixed seed keeps the "random" order the same from page to page.
                Collections.shuffle(found, new Random(7));
                return ok("images", page(found, page, b -> image(b.get("image").getAsString())));
            }
            case "overlay.php":
                return ok("images", page(list("overlays", o -> contains(keyword, o, "name")), page,
                        o -> image(o.get("image").getAsString())));
            default:
                return null;
        }
    }

    private static List<JsonObject> list(final String key, final Predicate<JsonObject> filter) {
        final List<JsonObject> found = new ArrayList<>();
        for (final JsonElement e : data.getAsJsonArray(key)) {
            if (filter.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** Items 20(page-1)+1 .. 20*page, each turned into its JSON form. */
    private static JsonArray page(final List<JsonObject> items, final int page, final Function<JsonObject, JsonElement> form) {
        final JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            out.add(form.apply(items.get(i)));
        }
        return out;
    }

    /** An empty keyword matches all; otherwise it must occur (any case) in one of the fields. */
    private static boolean contains(final String keyword, final JsonObject item, final String... fields) {
        final String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (final String f : fields) {
            if (item.get(f).getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** An empty category matches all; otherwise it must be the category's keyword or title (any case). */
    private static boolean inCategory(final String wanted, final String keyword) {
        if (wanted.trim().isEmpty()) {
            return true;
        }
        for (final JsonElement e : data.getAsJsonArray("categories")) {
            final JsonObject c = e.getAsJsonObject();
            if (c.get("keyword").getAsString().equals(keyword)
                    && (keyword.equalsIgnoreCase(wanted.trim()) || c.get("title").getAsString().equalsIgnoreCase(wanted.trim()))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject category(final JsonObject c) {
        final JsonObject out = new JsonObject();
        out.addProperty("title", c.get("title").getAsString());
        out.addProperty("keyword", c.get("keyword").getAsString());
        out.addProperty("url", url(c.get("image").getAsString()));
        return out;
    }

    /** quotes.php items carry an int id and an image; picture_quotes.php items a string id (their pictures come apart). */
    private static JsonObject quote(final JsonObject q, final boolean plain) {
        final JsonObject out = new JsonObject();
        if (plain) {
            out.addProperty("id", q.get("id").getAsInt());
        } else {
            out.addProperty("id", q.get("id").getAsString());
        }
        out.addProperty("quote", q.get("quote").getAsString());
        out.addProperty("author", q.get("author").getAsString());
        out.addProperty("category", q.get("category").getAsString());
        if (plain) {
            out.addProperty("image", url(background(q.get("category").getAsString(), q.get("id").getAsInt())));
        }
        return out;
    }

    /** One of the category's backgrounds, taken in turn by quote id. */
    private static String background(final String category, final int id) {
        final List<JsonObject> own = list("backgrounds", b -> b.get("category").getAsString().equals(category));
        final List<JsonObject> pool = own.isEmpty() ? list("backgrounds", b -> true) : own;
        return pool.get(id % pool.size()).get("image").getAsString();
    }

    private static JsonObject image(final String file) {
        final JsonObject out = new JsonObject();
        out.addProperty("url", url(file));
        return out;
    }

    private static String url(final String file) {
        return baseUrl + "images/" + file;
    }

    private static JsonObject ok(final String message) {
        final JsonObject out = new JsonObject();
        out.addProperty("status", "1");
        out.addProperty("message", message);
        return out;
    }

    private static JsonObject ok(final String key, final JsonArray items) {
        final JsonObject out = ok(items.size() + " items");
        out.add(key, items);
        return out;
    }

    private static JsonObject error(final String message) {
        final JsonObject out = new JsonObject();
        out.addProperty("status", "0");
        out.addProperty("message", message);
        return out;
    }

    /** Fields from the query string and the url-encoded body; a missing field reads as "". */
    private static Map<String, String> readForm(final HttpExchange exchange) throws IOException {
        final Map<String, String> form = new HashMap<String, String>() {
            @Override
            public String get(final Object key) {
                final String value = super.get(key);
                return value == null ? "" : value;
            }
        };
        final String query = exchange.getRequestURI().getRawQuery();
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (final String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (!pair.isEmpty()) {
                final int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void serveImage(final HttpExchange exchange, final String file) throws IOException {
        final Path path = dataDir.resolve("images").resolve(file);
        if (!file.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(path)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(path));
    }

    private static void send(final HttpExchange exchange, final int code, final String type, final byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
