package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the servers the app talks to (push token and log upload, stats and crash-dump
 * upload, the video service, pictures that pushes name): one HTTP server on 127.0.0.1. It keeps
 * every request it receives, serves what has been published under a path (GET), and answers
 * uploads (POST, PUT) with 200. A path can be set to answer with another status. The app's base
 * URL settings point at {@link #baseUrl()}.
 */
public class LoopbackServer implements HttpHandler {
    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static final class Resource {
        final String contentType;
        final byte[] content;

        Resource(String contentType, byte[] content) {
            this.contentType = contentType;
            this.content = content;
        }
    }

    private final HttpServer server;
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final Map<String, Resource> resources = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves the content under the path to GET requests. */
    public void publish(String path, String contentType, byte[] content) {
        resources.put(path, new Resource(contentType, content));
    }

    /** Makes the path answer every request with the status. */
    public void setStatus(String path, int status) {
        statuses.put(path, status);
    }

    public List<Request> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        received.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders(), body));
        Integer status = statuses.get(path);
        byte[] answer = new byte[0];
        if (status == null) {
            if ("GET".equals(exchange.getRequestMethod())) {
                Resource resource = resources.get(path);
                if (resource == null) {
                    status = 404;
                } else {
                    status = 200;
                    answer = resource.content;
                    exchange.getResponseHeaders().set("Content-Type", resource.contentType);
                }
            } else {
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
