package io.ixrizo.community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The Qiniu side of uploads, as the Qiniu Android SDK (AutoZone, form upload) calls it:
 * GET /v2/query?ak=..&bucket=.. names this server as the upload host of every zone; POST / is the
 * multipart form upload (fields token, key, file), taken only with a token get_qiniu_tokens gave
 * out for that same key, answered {"key","hash"} or 401 {"error":"bad token"}; GET /files/KEY
 * serves what was uploaded (the URL Views gives for a key), and an image the seed names but has no
 * file of (seed/...) as a plain placeholder in a colour of its own, made once. The bytes are kept in Store.files.
 */
final class Uploads {

    private final StandInServer server;

    Uploads(StandInServer server) {
        this.server = server;
    }

    /** True when the exchange was one of the upload paths and has been answered. */
    boolean handle(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        Store store = server.store();
        if ("GET".equals(method) && path.equals("/v2/query")) {
            JSONArray hosts = new JSONArray();
            hosts.add(server.host());
            JSONObject up = new JSONObject();
            for (String kind : new String[]{"acc", "src", "old_acc", "old_src"}) {
                up.put(kind, Group.obj("main", hosts));
            }
            send(ex, 200, "application/json", Group.obj("ttl", 86400, "up", up).toJSONString().getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if ("POST".equals(method) && path.equals("/")) {
            Map<String, byte[]> parts = multipart(ex);
            String token = text(parts.get("token"));
            String key = text(parts.get("key"));
            byte[] file = parts.get("file");
            synchronized (store) {
                if (token == null || key == null || !key.equals(store.uploadTokens.get(token))) {
                    send(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
                } else if (file == null) {
                    send(ex, 400, "application/json", "{\"error\":\"file is empty\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    store.files.put(key, file);
                    String hash = hash(file);
                    send(ex, 200, "application/json", Group.obj("key", key, "hash", hash).toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }
            return true;
        }
        if ("GET".equals(method) && path.startsWith("/files/")) {
            String key = path.substring("/files/".length());
            byte[] file;
            synchronized (store) {
                file = store.files.get(key);
                if (file == null && key.startsWith("seed/") && store.seed.toJSONString().contains("\"" + key + "\"")) {
                    file = placeholder(key);
                    store.files.put(key, file);
                }
            }
            if (file == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/octet-stream", file);
            }
            return true;
        }
        return false;
    }

    /** A plain PNG in one colour computed from the name, for an image the seed names but has no file of. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 256f, 0.4f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static String hash(byte[] file) {
        try {
            return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").trim();
        byte[] body = buf.toByteArray();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int name = head.indexOf("name=\"");
            if (name >= 0) {
                String field = head.substring(name + 6, head.indexOf('"', name + 6));
                byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                parts.put(field, content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
