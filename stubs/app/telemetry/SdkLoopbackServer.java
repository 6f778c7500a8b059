// Stand-in for the measurement SDK's servers: a small HTTP server on 127.0.0.1 (the JDK's
// HttpServer) for registration (POST /registration), the deployment-key check (GET /check), the
// configuration lookup (GET /configuration) and the export/upload of the zipped database and logs
// (POST /export). Registration answers 200 for the keys its starter registers and 403 otherwise;
// the deployment key it would hand back travels in a header whose name stays hidden, so it sends
// none. The key check is a licence check: it is always refused (403). The configuration lookup
// serves the configuration its starter gives, unsigned. Uploads are stored as received.
package app.telemetry;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkLoopbackServer implements AutoCloseable {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Set<String> registrationKeys = ConcurrentHashMap.newKeySet();
    private volatile String configuration;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    public SdkLoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Writes the server's addresses into the SDK's settings (QoSSettings' "TUQoSSettings"). */
    public void pointAt(Context context) {
        context.getSharedPreferences(QoSSettings.PREFS_NAME, 0).edit()
                .putString("registrationUrl", url("/registration"))
                .putString("deploymentKeyCheckUrl", url("/check"))
                .putString("configurationUrl", url("/configuration"))
                .putString("exportUrl", url("/export"))
                .commit();
    }

    /** A key registration accepts (as apiKey or registrationKey). */
    public void acceptRegistrationKey(String key) {
        registrationKeys.add(key);
    }

    /** The configuration the lookup serves; null answers 404. */
    public void setConfiguration(String json) {
        configuration = json;
    }

    /** The requests received at a path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod()) && !"/export".equals(exchange.getRequestURI().getPath())) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            String path = exchange.getRequestURI().getPath();
            requests.add(new Request(exchange.getRequestMethod(), path, params, headers, body));
            switch (path) {
                case "/registration":
                    String key = params.containsKey("apiKey") ? params.get("apiKey") : params.get("registrationKey");
                    boolean known = key != null && registrationKeys.contains(key);
                    respond(exchange, known ? 200 : 403, known ? "" : "Forbidden");
                    break;
                case "/check":
                    respond(exchange, 403, "Forbidden");
                    break;
                case "/configuration":
                    String config = configuration;
                    respond(exchange, config == null ? 404 : 200, config == null ? "Not Found" : config);
                    break;
                case "/export":
                    boolean stored = "POST".equals(exchange.getRequestMethod()) && body.length > 0;
                    respond(exchange, stored ? 200 : 400, stored ? "" : "Bad Request");
                    break;
                default:
                    respond(exchange, 404, "Not Found");
            }
        } finally {
            exchange.close();
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
