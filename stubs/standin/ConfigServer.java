/*
 * Serves fixed paths with the JDK HttpServer on 127.0.0.1. Each config file is reread on every
 * request, so edits take effect at once, and a missing file fails that request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the app's config and events servers (they cannot be reached here), on this
 * machine: each ConfigApi call is answered with a JSON file from a folder the user edits, and each
 * tracking report is printed and answered with code 0.
 */
public final class ConfigServer {

    private final HttpServer server;

    public ConfigServer(int port, Path dir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serveFile("/config/puremode", dir.resolve("puremode.json"));
        serveFile("/config/ad", dir.resolve("adconfig.json"));
        serveFile("/config/cloud", dir.resolve("cloudconfig.json"));
        serveFile("/config/track", dir.resolve("trackinfo.json"));
        server.createContext("/tracking", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("ConfigServer tracking report: " + body);
            answer(exchange, "{\"code\":0,\"msg\":\"ok\"}");
        });
    }

    private void serveFile(String path, Path file) {
        server.createContext(path, exchange -> {
            System.out.println("ConfigServer " + exchange.getRequestURI());
            answer(exchange, Files.readString(file));
        });
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
