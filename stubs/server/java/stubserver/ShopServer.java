package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * A small working stand-in for the shop's HTTP server (the real one cannot be had). It listens on 127.0.0.1,
 * answers the endpoints that the app's presenters call, computes every answer from the state in {@link Store},
 * and wraps it in the app's envelope: {code (1000 = success), msg, errorCode, returnObject (JSON text)}.
 * GET /files/{id} serves uploaded files back, GET /page/{name} serves the pages under /stubserver/pages/.
 */
public class ShopServer {

    /** One endpoint: returns what goes into returnObject (a JsonElement, a String, a bean or null). */
    public interface Handler {
        Object handle(Request request);
    }

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;

    public ShopServer() {
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        ShopRoutes.register(this);
        TwoHourRoutes.register(this);
        DiscoveryRoutes.register(this);
        WalletRoutes.register(this);
        MiscRoutes.register(this);
        FileRoutes.register(this);
    }

    public void route(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
    }

    /** Starts on 127.0.0.1 with the given port (0 = a free one). */
    public synchronized ShopServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
        store.baseUrl = baseUrl();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] bytes = store.file(path.substring("/files/".length()));
                send(exchange, bytes == null ? 404 : 200, "application/octet-stream", bytes == null ? new byte[0] : bytes);
                return;
            }
            if (path.startsWith("/page/")) {
                InputStream in = ShopServer.class.getResourceAsStream("/stubserver/pages/" + path.substring(6));
                if (in == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", readAll(in));
                }
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = parse(exchange, path);
            JsonObject envelope = new JsonObject();
            try {
                Object result = handler.handle(request);
                envelope.addProperty("code", 1000);
                envelope.addProperty("msg", "success");
                envelope.addProperty("errorCode", 0);
                if (result instanceof String) {
                    envelope.addProperty("returnObject", (String) result);
                } else if (result instanceof JsonElement) {
                    envelope.addProperty("returnObject", result.toString());
                } else if (result != null) {
                    envelope.addProperty("returnObject", gson.toJson(result));
                }
            } catch (ApiException e) {
                envelope.addProperty("code", e.code);
                envelope.addProperty("msg", e.getMessage());
                envelope.addProperty("errorCode", e.code);
            }
            send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Request parse(HttpExchange exchange, String path) throws IOException {
        Map<String, String> params = new HashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String fileName = null;
        byte[] fileBytes = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    fileName = file.group(1);
                    fileBytes = content.getBytes(StandardCharsets.ISO_8859_1);
                } else if (name.find()) {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
        JsonObject user = null;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            user = store.userByToken(auth.substring(7).trim());
        }
        return new Request(exchange.getRequestMethod(), path, params, user, fileName, fileBytes);
    }

    private static void decodeForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Runs the server alone, on the port given (default 8080), for trying the app against it by hand. */
    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub server] listening on " + server.baseUrl());
    }
}
