/*
 * Stand-in for the vendor's receipt corrections endpoint: a small HTTP server on loopback that
 * takes the corrections form POSTed to /api/receipt_corrections and keeps each form as one file
 * per receipt, <blink_receipt_id>.form, with a key=value line per field.
 */
package endpoint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * start binds a JDK HttpServer to an ephemeral loopback port and must run before stop; handle
 * rejects non-POST requests with 405 and forms lacking blink_receipt_id with 400, otherwise
 * URL-decodes the body and writes its fields in arrival order, replacing any earlier form of the
 * same receipt, whose id is cut to its last path name.
 */
public final class CorrectionsEndpoint {
    private final File folder;
    private HttpServer server;

    public CorrectionsEndpoint(File folder) {
        this.folder = folder;
    }

    /** Starts on a free loopback port and returns the base URL that reaches it. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/receipt_corrections", this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "only POST is accepted");
            return;
        }
        Map<String, String> form = parse(read(exchange.getRequestBody()));
        String receiptId = form.get("blink_receipt_id");
        if (receiptId == null || receiptId.isEmpty()) {
            answer(exchange, 400, "blink_receipt_id is missing from the form");
            return;
        }
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            lines.append(field.getKey()).append('=').append(field.getValue()).append('\n');
        }
        folder.mkdirs();
        Files.write(new File(folder, new File(receiptId).getName() + ".form").toPath(),
                lines.toString().getBytes(StandardCharsets.UTF_8));
        answer(exchange, 200, "stored " + form.size() + " fields for receipt " + receiptId);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
