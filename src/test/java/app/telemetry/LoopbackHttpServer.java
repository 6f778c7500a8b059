package app.telemetry;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 for the SDK's HTTP tests: each path is given by the test that
 * starts it (status, Location header, delay before answering, body length, or a page's text); it records the method
 * and Connection header of every request it takes.
 */
final class LoopbackHttpServer implements AutoCloseable {
    final HttpServer server;
    final List<String> requests = new CopyOnWriteArrayList<>();
    volatile com.sun.net.httpserver.Headers lastHeaders;

    LoopbackHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Answers path with status, an optional Location, after delayMs, with a body of bodyBytes. */
    LoopbackHttpServer route(String path, int status, String location, long delayMs, int bodyBytes) {
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestMethod() + " " + path + " connection="
                    + exchange.getRequestHeaders().getFirst("Connection"));
            lastHeaders = exchange.getRequestHeaders();
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (location != null) exchange.getResponseHeaders().add("Location", location);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, head || bodyBytes == 0 ? -1 : bodyBytes);
            if (!head && bodyBytes > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(new byte[bodyBytes]);
                }
            }
            exchange.close();
        });
        return this;
    }

    /** Answers GETs of path with 200 and the given text. */
    LoopbackHttpServer page(String path, String text) {
        byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestMethod() + " " + path + " agent="
                    + exchange.getRequestHeaders().getFirst("User-Agent"));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return this;
    }

    /** A download source: GETs of prefix + "_N" answer 200 with a body of N bytes. */
    LoopbackHttpServer downloads(String prefix) {
        server.createContext(prefix + "_", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            int size = Integer.parseInt(path.substring(path.lastIndexOf('_') + 1));
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[size]);
            }
        });
        return this;
    }

    /** An upload sink: what is POSTed to path is read until the client stops, its bytes counted in received. */
    LoopbackHttpServer sink(String path) {
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestMethod() + " " + path);
            byte[] buffer = new byte[8192];
            int read;
            try (java.io.InputStream in = exchange.getRequestBody()) {
                while ((read = in.read(buffer)) != -1) received.addAndGet(read);
                exchange.sendResponseHeaders(200, -1);
            } catch (IOException e) {
                // the client stopped sending
            }
            exchange.close();
        });
        return this;
    }

    final java.util.concurrent.atomic.AtomicLong received = new java.util.concurrent.atomic.AtomicLong();

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
