// Stands in for the vendor's servers (the app-key licence check and the firmware update service) on loopback.
// checkKey always refuses, as a licence server stand-in must; deviceVersion and /firmware/ answer from a folder
// of files named <hardwareType>_<firmwareNum>.bin, read again on every request.
package com.renrera.beacon.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VendorServer implements Closeable {

    private final File firmwareDir;
    private final HttpServer server;
    private final ExecutorService executor;

    public VendorServer(File firmwareDir) throws IOException {
        this.firmwareDir = firmwareDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/rest/analyse/checkKey", "POST", this::checkKey);
        route("/rest/version/deviceVersion", "POST", this::deviceVersion);
        route("/firmware/", "GET", this::firmware);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "vendor-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void route(String path, String method, HttpHandler handler) {
        server.createContext(path, ex -> {
            try {
                if (method.equals(ex.getRequestMethod())) {
                    handler.handle(ex);
                } else {
                    send(ex, 405, "text/plain", new byte[0]);
                }
            } catch (IllegalArgumentException e) { // a malformed form body
                send(ex, 400, "text/plain", new byte[0]);
            }
        });
    }

    private void checkKey(HttpExchange ex) throws IOException {
        String key = form(ex).get("key");
        String reason = key == null || key.isEmpty() ? "no app key sent" : "app key not accepted offline";
        json(ex, "{\"code\":403,\"title\":\"" + reason + "\"}");
    }

    private void deviceVersion(HttpExchange ex) throws IOException {
        String type = form(ex).get("hardwareType");
        String prefix = type + "_";
        String newest = null;
        int best = 0;
        File[] files = type == null || type.isEmpty() ? null : firmwareDir.listFiles(File::isFile);
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName();
            if (!name.startsWith(prefix) || !name.endsWith(".bin")) {
                continue;
            }
            String num = name.substring(prefix.length(), name.length() - 4);
            if (!num.matches("[0-9]{1,9}")) {
                continue;
            }
            int n = Integer.parseInt(num);
            if (newest == null || n > best) {
                best = n;
                newest = name;
            }
        }
        if (newest == null) {
            json(ex, "{\"firmwareNum\":0}");
            return;
        }
        String url = "\"" + fileUrl(newest) + "\""; // escaped by URI, so safe in JSON
        json(ex, "{\"firmwareNum\":" + best + ",\"firmwareAUrl\":" + url + ",\"firmwareBUrl\":" + url + "}");
    }

    private void firmware(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/firmware/".length());
        File file = new File(firmwareDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (NoSuchFileException e) { // removed between the check and the read
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", data);
    }

    private String fileUrl(String name) {
        try {
            int port = server.getAddress().getPort();
            return new URI("http", null, "127.0.0.1", port, "/firmware/" + name, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }
}
