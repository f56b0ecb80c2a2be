// Stand-in for the share server (for get_qr_data / load_scan_code), on 127.0.0.1: an upload keeps the
// posted network JSON under a new UUID for the given seconds; a download of that UUID gives it back.
package shareserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ShareServer {
    private final HttpServer server;
    private final Map<String, String> data = new ConcurrentHashMap<>();
    private final Map<String, Long> expiry = new ConcurrentHashMap<>();

    public ShareServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload", this::upload);
        server.createContext("/download", this::download);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        long seconds = Long.parseLong(query(exchange, "seconds"));
        String uuid = UUID.randomUUID().toString();
        data.put(uuid, json);
        expiry.put(uuid, System.currentTimeMillis() + seconds * 1000);
        answer(exchange, true, "data", uuid);
    }

    private void download(HttpExchange exchange) throws IOException {
        String uuid = query(exchange, "uuid");
        Long until = expiry.get(uuid);
        if (until == null || until < System.currentTimeMillis()) {
            data.remove(uuid);
            answer(exchange, false, "message", "no data for " + uuid);
        } else {
            answer(exchange, true, "data", data.get(uuid));
        }
    }

    private static String query(HttpExchange exchange, String key) {
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        }
        return "";
    }

    private static void answer(HttpExchange exchange, boolean success, String key, String value) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", success);
        body.put(key, value);
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ShareServer server = new ShareServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("share server on " + server.url());
    }
}
