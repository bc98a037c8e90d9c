package com.TelnoFen.node.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: a small HTTP server on this machine, data in memory (Store).
 * Form POSTs to /Name.ashx go to the endpoint registered under Name and are answered with JSON in
 * UTF-8 (a GET with a query, such as the link in an activation mail, reaches the same endpoints);
 * a multipart POST stores the uploaded picture and answers {"result": path} (unless an endpoint is
 * registered under its name); GET serves the stored pictures under that path, the gifts' pictures
 * gift/N.jpg and the static terms page RegText.Html.
 */
public class BackendServer {

    public final Store store = new Store();
    final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** The base address the app reaches the server at (its NetAddress). */
    public final String address;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Starts the server on the port of the app's NetAddress setting, with every endpoint area. */
    public static BackendServer start(String netAddress) throws IOException {
        BackendServer server = new BackendServer(netAddress);
        AccountApi.register(server);
        CommentApi.register(server);
        TaskApi.register(server);
        MomentApi.register(server);
        FriendApi.register(server);
        SettingsApi.register(server);
        CompanyApi.register(server);
        MoneyApi.register(server);
        MessageApi.register(server);
        return server;
    }

    private BackendServer(String netAddress) throws IOException {
        address = netAddress;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(netAddress).getPort()), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Endpoint e = endpoints.get(path.replace(".ashx", ""));
            if ("GET".equals(ex.getRequestMethod()) && e == null) {
                if (files.containsKey(path)) {
                    send(ex, 200, "image/jpeg", files.get(path));
                } else if (path.startsWith("gift/") && BackendServer.class.getResource(path) != null) {
                    // The gifts' pictures: plain placeholders shipped beside this class.
                    send(ex, 200, "image/jpeg", readAll(BackendServer.class.getResourceAsStream(path)));
                } else if (path.equals("RegText.Html")) {
                    send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>节点用户协议</h3>"
                            + "<p>注册即表示您同意遵守本协议，文明发布动态与任务。</p></body></html>").getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            } else if (type.startsWith("multipart/form-data") && e == null) {
                String stored;
                synchronized (store) {
                    stored = "upload/" + (files.size() + 1) + ".jpg";
                    files.put(stored, filePart(body, type.substring(type.indexOf("boundary=") + 9)));
                }
                sendJson(ex, new JSONObject().put("result", stored));
            } else if (e == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                // A GET (a link in a mail) carries its fields in the query, a POST in the body; an
                // upload's body is a picture, no fields.
                String fields = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery()
                        : type.startsWith("multipart/form-data") ? "" : new String(body, StandardCharsets.UTF_8);
                Object answer;
                synchronized (store) {
                    answer = e.answer(form(String.valueOf(fields)));
                }
                sendJson(ex, answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The bytes of the first part of a multipart body, between its headers and the next boundary. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        return text.substring(start, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, Object json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
