// Stand-in cloud (test side, never in the app): the object store the app reaches through the
// Alibaba OSS SDK. Plain HTTP on 127.0.0.1, objects in memory by bucket and key, addressed
// path-style (/bucket/key) as the SDK addresses a store at an IP address; PUT, GET (with a byte
// Range) and HEAD. Every request must be signed (OSS signature, version 1) with a temporary key
// that the cloud's sts endpoint issued, and carry that key's security token before it expires.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The objects, the temporary keys it accepts, and the HTTP server in front of them. */
public class ObjectStore {

    /** A temporary key: id, secret, security token, and until when it holds. */
    static final class Token {
        final String keyId, secret, securityToken;
        long expires;

        Token(String keyId, String secret, String securityToken, long expires) {
            this.keyId = keyId;
            this.secret = secret;
            this.securityToken = securityToken;
            this.expires = expires;
        }
    }

    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    /** Every request as "METHOD /bucket/key -> status", oldest first. */
    final List<String> log = new ArrayList<>();
    private HttpServer http;

    void start(InetAddress address) throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-object-store");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    void stop() {
        if (http != null) http.stop(0);
    }

    /** The store's address, as the app gives it to the SDK. */
    public String endpoint() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- keys

    /** A new temporary key that holds for the seconds. */
    synchronized Token issue(long seconds) {
        Token t = new Token("STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16),
                UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString(),
                System.currentTimeMillis() + seconds * 1000);
        tokens.put(t.keyId, t);
        return t;
    }

    /** Buckets whose objects anyone may read without a key, as links in the chat are read. */
    private final java.util.Set<String> publicBuckets = new java.util.HashSet<>();

    public synchronized void allowPublicRead(String bucket) {
        publicBuckets.add(bucket);
    }

    /** Every key issued so far runs out now. */
    public synchronized void expireTokens() {
        for (Token t : tokens.values()) t.expires = System.currentTimeMillis() - 1;
    }

    // ---- objects

    public synchronized void put(String bucket, String key, byte[] data) {
        objects.put(bucket + "/" + key, data);
    }

    public synchronized byte[] get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** The keys in the bucket that start with the prefix, in order. */
    public synchronized List<String> keys(String bucket, String prefix) {
        List<String> keys = new ArrayList<>();
        for (String k : objects.keySet()) {
            if (k.startsWith(bucket + "/" + prefix)) keys.add(k.substring(bucket.length() + 1));
        }
        java.util.Collections.sort(keys);
        return keys;
    }

    public synchronized void delete(String bucket, String key) {
        objects.remove(bucket + "/" + key);
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        int slash = path.indexOf('/', 1);
        String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        byte[] body = ex.getRequestBody().readAllBytes();
        boolean publicRead;
        synchronized (this) {
            publicRead = publicBuckets.contains(bucket);
        }
        String refusal = publicRead && ("GET".equals(method) || "HEAD".equals(method))
                && ex.getRequestHeaders().getFirst("Authorization") == null ? null : refusal(ex, method, path);
        int status;
        if (refusal != null) {
            status = error(ex, 403, refusal, "The request is not allowed: " + refusal + ".");
        } else if ("PUT".equals(method)) {
            put(bucket, key, body);
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            status = send(ex, 200, new byte[0], false);
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            byte[] data = get(bucket, key);
            if (data == null) {
                status = error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            } else {
                status = sendObject(ex, data, "HEAD".equals(method));
            }
        } else {
            status = error(ex, 405, "MethodNotAllowed", "The method is not allowed.");
        }
        synchronized (this) {
            log.add(method + " " + path + " -> " + status);
        }
        StandInCloud.log("object store: " + method + " " + path + " -> " + status + (refusal == null ? "" : " " + refusal));
    }

    /** Why the request is refused, or null when its key, token and signature hold. */
    private String refusal(HttpExchange ex, String method, String path) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) return "AccessDenied";
        String keyId = auth.substring(4, auth.lastIndexOf(':'));
        String signature = auth.substring(auth.lastIndexOf(':') + 1);
        Token t;
        synchronized (this) {
            t = tokens.get(keyId);
        }
        if (t == null) return "InvalidAccessKeyId";
        if (!t.securityToken.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) return "InvalidSecurityToken";
        if (t.expires < System.currentTimeMillis()) return "SecurityTokenExpired";
        if (!sign(t.secret, stringToSign(ex, method, path)).equals(signature)) return "SignatureDoesNotMatch";
        return null;
    }

    /** What the client signs: verb, MD5, type, date, the x-oss- headers in order, the resource. */
    private static String stringToSign(HttpExchange ex, String method, String path) {
        StringBuilder s = new StringBuilder();
        s.append(method).append('\n');
        s.append(header(ex, "Content-MD5")).append('\n');
        s.append(header(ex, "Content-Type")).append('\n');
        s.append(header(ex, "Date")).append('\n');
        TreeMap<String, String> oss = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase(Locale.US);
            if (name.startsWith("x-oss-")) oss.put(name, h.getValue().get(0).trim());
        }
        for (Map.Entry<String, String> h : oss.entrySet()) s.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        s.append(path);
        return s.toString();
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }

    static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The object, or the part of it a "Range: bytes=a-b" asks for. */
    private static int sendObject(HttpExchange ex, byte[] data, boolean headOnly) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.now().atZone(java.time.ZoneOffset.UTC)));
        if (range != null && range.startsWith("bytes=") && data.length > 0) {
            String[] ab = range.substring(6).split("-", -1);
            long from = ab[0].isEmpty() ? 0 : Long.parseLong(ab[0]);
            long to = ab.length < 2 || ab[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(ab[1]), data.length - 1);
            if (from <= to && from < data.length) {
                byte[] part = java.util.Arrays.copyOfRange(data, (int) from, (int) to + 1);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                return send(ex, 206, part, headOnly);
            }
        }
        return send(ex, 200, data, headOnly);
    }

    private static int error(HttpExchange ex, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + requestId() + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        return send(ex, status, xml.getBytes(StandardCharsets.UTF_8), false);
    }

    private static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase(Locale.US);
    }

    private static int send(HttpExchange ex, int status, byte[] body, boolean headOnly) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", requestId());
        ex.getResponseHeaders().set("Date", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.now().atZone(java.time.ZoneOffset.UTC)));
        if (headOnly) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
        return status;
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02x", b));
            return s.toString().toUpperCase(Locale.US);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
