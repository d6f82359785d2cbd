// Stand-in for the app's own backend (api.example, portal.example, stats.example, files.example, beta.example and the
// pages the app opens), which can't be had. A small HTTP server on localhost:8765 (http.proxyPort; the pom's
// standin.port); the app reaches it through the JVM's http.proxyHost/http.proxyPort, so it sees the host and path the
// app asked for. The route classes (one per area of the API, see Routes) answer from the in-memory Store in the app's
// envelope {"Success","ErrorMsg","Content"} with Content as a JSON string.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int PORT = Integer.getInteger("http.proxyPort", 8765);
    private static StandInServer running;

    final Store store;
    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    /** One call: the request's parameters in, a Reply out. */
    public interface Route {
        Reply handle(Request request);
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(Store.load("stubs/server/data"));
        }
        return running;
    }

    private StandInServer(Store store) throws IOException {
        this.store = store;
        new ConfigRoutes(store).register(this);
        new AdRoutes(store).register(this);
        new BookRoutes(store).register(this);
        new ListRoutes(store).register(this);
        new UserRoutes(store).register(this);
        new ShelfRoutes(store).register(this);
        new OrderRoutes(store).register(this);
        new MemberRoutes(store).register(this);
        new TopicRoutes(store).register(this);
        new ActivityRoutes(store).register(this);
        new PageRoutes(store).register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
    }

    /** Runs the stand-in on its own (for trying it with curl): java -Dhttp.proxyPort=8766 server.StandInServer */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    public Store store() {
        return store;
    }

    /** Registers a route by host and path, e.g. ("api.example", "BookInf/bookDetail"). */
    public void route(String host, String path, Route route) {
        routes.put(host + "/" + path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.read(exchange);
            Route route = routes.get(request.host + "/" + request.path);
            if (route == null) {
                reply = Reply.notFound(request.host + "/" + request.path);
            } else {
                synchronized (store) { // one call at a time: the routes read and change the store's tables
                    reply = route.handle(request);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.status(500, e.toString());
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The host, the route path and the merged query, form and multipart parameters of one request. */
    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(String host, String path) {
            this.host = host;
            this.path = path;
        }

        public String get(String name) {
            return params.get(name);
        }

        public String get(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        static Request read(HttpExchange exchange) throws IOException {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String query = uri.getRawQuery();
            String path = uri.getPath();
            Map<String, String> queryParams = new LinkedHashMap<>();
            parseForm(query, queryParams);
            if (path.endsWith("index.php") && queryParams.containsKey("m")) {
                path = queryParams.get("m") + "/" + queryParams.get("a");
            } else {
                path = path.replaceFirst("^/(apkinfo/)?", "");
            }
            Request request = new Request(host, path);
            request.params.putAll(queryParams);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), request);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), request.params);
            }
            return request;
        }

        static void parseForm(String form, Map<String, String> into) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decode(key), decode(value));
            }
        }

        static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (IOException | IllegalArgumentException e) {
                return text;
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }

    /** An HTTP answer: the app's envelope, raw JSON, or a file. */
    public static class Reply {
        private static final Gson GSON = new Gson();
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** Success envelope; Content is the payload as JSON text (a String payload is sent as it is). */
        public static Reply ok(Object payload) {
            String content = payload instanceof String ? (String) payload : GSON.toJson(payload);
            return envelope(true, "", content);
        }

        /** Error envelope with one of the codes the app reads in ErrorMsg. */
        public static Reply error(String errorMsg, String content) {
            return envelope(false, errorMsg, content);
        }

        public static Reply envelope(boolean success, String errorMsg, String content) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("Success", success);
            json.put("ErrorMsg", errorMsg);
            json.put("Content", content);
            return json(json);
        }

        /** A JSON body outside the envelope. */
        public static Reply json(Object body) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply file(byte[] data) {
            return new Reply(200, "application/octet-stream", data);
        }

        static Reply notFound(String what) {
            return status(404, "no route " + what);
        }

        static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
