// Stand-in for the feed ad server (ads, event tracking, analytics), not the real service: it serves
// stubs/ads/UP_ID.json and stubs/files/ on a loopback port, and prints and keeps each request it gets.
// Alone: java stubs/AdServer.java stubs 8080
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final String baseUrl;
    private final HttpServer server;
    private final Path root;

    public AdServer(Path root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String request = query == null ? path : path + "?" + query;
        System.out.println("AdServer: " + request);
        requests.add(request);
        Path file = root.resolve(path.substring(1));
        byte[] body = new byte[0];
        if (path.equals("/ads")) {
            Path ads = root.resolve("ads/" + query.replaceAll(".*upId=([^&]*).*", "$1") + ".json");
            body = (Files.exists(ads) ? Files.readString(ads).replace("{base}", baseUrl) : "[]").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/") && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else if (!path.equals("/track") && !path.equals("/analytics")) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("AdServer at " + new AdServer(Path.of(args[0]), Integer.parseInt(args[1])).baseUrl);
    }
}
