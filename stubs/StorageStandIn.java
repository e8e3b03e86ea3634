/*
 * Stand-in for the Tencent COS, Qiniu and Upyun services, which no served package speaks. It answers
 * only the requests that cos_api 5.6.8, qiniu-java-sdk 7.2.29 and upyun java-sdk 4.2.3 make from the
 * tick storage providers, and keeps the objects in memory:
 *  - http on port 80: COS by host name, <bucket>.cos.<region>.myqcloud.com: GET /?acl (the check of
 *    doesBucketExist), PUT / (create bucket), PUT, GET and DELETE of /<key>; every other host by
 *    path, /<bucket>/<key>: Upyun's PUT, GET and DELETE, and GET from a Qiniu base url.
 *  - https on port 443: Qiniu's upload hosts (mkblk, mkfile; the bucket is the upload token's scope)
 *    and its rs host (POST /delete/<url-safe base64 of bucket:key>).
 * The buckets named on the command line exist from the start. The TLS key is made by keytool into
 * the keystore given first (password changeit), which the client JVM trusts as its trust store.
 * Usage: java stubs/StorageStandIn.java <keystore.p12> <bucket>...
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small HTTP/1.1 server of its own: the SDKs read response headers by their exact names
 * ("Content-Length", "ETag"), which the JDK's HttpServer does not keep.
 */
public class StorageStandIn {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern COS_HOST = Pattern.compile("(.+)\\.cos\\.[^.]+\\.myqcloud\\.com(:\\d+)?");
    private static final Pattern SCOPE = Pattern.compile("\"scope\":\"([^\":]+)");

    /** bucket -> key -> content */
    private static final Map<String, Map<String, byte[]>> BUCKETS = new ConcurrentHashMap<>();
    /** Qiniu blocks uploaded by mkblk and not yet joined by mkfile, by ctx */
    private static final Map<String, byte[]> BLOCKS = new ConcurrentHashMap<>();

    record Request(String method, String path, Map<String, String> headers, byte[] body) {
    }

    record Response(int status, String type, byte[] body, String headers) {
    }

    public static void main(String[] args) throws Exception {
        for (int i = 1; i < args.length; i++) {
            BUCKETS.put(args[i], new ConcurrentHashMap<>());
        }
        listen(new ServerSocket(80), StorageStandIn::plain);

        Files.deleteIfExists(Paths.get(args[0]));
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                "-validity", "3650", "-dname", "CN=stand-in", "-ext", "SAN=dns:*.qiniup.com,dns:rs.qbox.me",
                "-storetype", "PKCS12", "-keystore", args[0], "-storepass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        listen(tls.getServerSocketFactory().createServerSocket(443), StorageStandIn::qiniu);
        System.out.println("stand-in ready: http 80, https 443, buckets " + BUCKETS.keySet());
    }

    private static void listen(ServerSocket server, Function<Request, Response> handler) {
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> exchange(socket, handler)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** One request a connection, with its body read by length or in chunks. */
    private static void exchange(Socket socket, Function<Request, Response> handler) {
        try (Socket closing = socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                    body.write(in.readNBytes(size));
                }
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
            } else {
                body.write(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))));
            }
            Response response = handler.apply(new Request(line[0], URI.create(line[1]).getPath(), headers, body.toByteArray()));
            byte[] content = response.body() == null || line[0].equals("HEAD") ? new byte[0] : response.body();
            String head = "HTTP/1.1 " + response.status() + (response.status() < 300 ? " OK" : " Error") + "\r\n"
                    + (response.type() == null ? "" : "Content-Type: " + response.type() + "\r\n")
                    + "Content-Length: " + content.length + "\r\nConnection: close\r\n" + response.headers() + "\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            out.write(content);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** COS by host name, Upyun and Qiniu downloads by path. */
    private static Response plain(Request request) {
        // No request's signature or credentials are checked here, unlike COS and Upyun, which
        // refuse requests that are not signed with valid credentials.
        String path = request.path().substring(1);
        Matcher cos = COS_HOST.matcher(request.headers().getOrDefault("host", ""));
        String bucket = cos.matches() ? cos.group(1) : path.split("/", 2)[0];
        String key = cos.matches() ? path : path.substring(Math.min(path.length(), bucket.length() + 1));
        String method = request.method();
        if (key.isEmpty() && method.equals("PUT")) {
            BUCKETS.putIfAbsent(bucket, new ConcurrentHashMap<>());
            return new Response(200, null, null, "");
        }
        Map<String, byte[]> objects = BUCKETS.get(bucket);
        if (objects == null) {
            return error(404, "NoSuchBucket");
        } else if (key.isEmpty()) {
            return new Response(200, "application/xml", utf8("<AccessControlPolicy><Owner><ID>stand-in</ID></Owner>"
                    + "<AccessControlList></AccessControlList></AccessControlPolicy>"), "");
        } else if (method.equals("PUT")) {
            objects.put(key, request.body());
            return new Response(200, null, null, "ETag: \"" + md5(request.body()) + "\"\r\n");
        } else if (method.equals("GET") && objects.containsKey(key)) {
            byte[] content = objects.get(key);
            return new Response(200, "application/octet-stream", content, "ETag: \"" + md5(content) + "\"\r\n");
        } else if (method.equals("DELETE") && (objects.remove(key) != null || cos.matches())) {
            return new Response(204, null, null, "");
        }
        return error(404, "NoSuchKey");
    }

    /** Qiniu's upload and rs hosts. */
    private static Response qiniu(Request request) {
        String[] path = request.path().split("/");
        if (path[1].equals("mkblk")) {
            String ctx = UUID.randomUUID().toString();
            BLOCKS.put(ctx, request.body());
            CRC32 crc = new CRC32();
            crc.update(request.body());
            return json(200, String.format("{\"ctx\":\"%s\",\"checksum\":\"%s\",\"crc32\":%d,\"offset\":%d}",
                    ctx, md5(request.body()), crc.getValue(), request.body().length));
        } else if (path[1].equals("mkfile")) {
            String token = request.headers().get("authorization");
            // The bucket is taken from the token's policy without verifying the token's signature,
            // unlike Qiniu, which rejects a token not signed with the account's secret key.
            Matcher scope = SCOPE.matcher(decode(token.substring(token.lastIndexOf(':') + 1)));
            Map<String, byte[]> objects = scope.find() ? BUCKETS.get(scope.group(1)) : null;
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            for (String ctx : new String(request.body(), StandardCharsets.UTF_8).split(",")) {
                content.writeBytes(ctx.isEmpty() ? new byte[0] : BLOCKS.remove(ctx));
            }
            // The hash here is the hex MD5 of the content, unlike Qiniu, whose returned hash is
            // its own SHA-1-based etag. This value also becomes the key when no key segment is
            // given.
            String hash = md5(content.toByteArray());
            String key = hash;
            for (int i = 3; i + 1 < path.length; i += 2) {
                key = path[i].equals("key") ? decode(path[i + 1]) : key;
            }
            if (objects == null) {
                return json(631, "{\"error\":\"no such bucket\"}");
            }
            objects.put(key, content.toByteArray());
            return json(200, String.format("{\"hash\":\"%s\",\"key\":\"%s\"}", hash, key));
        } else if (path[1].equals("delete")) {
            String[] entry = decode(path[2]).split(":", 2);
            Map<String, byte[]> objects = BUCKETS.get(entry[0]);
            if (objects == null) {
                return json(631, "{\"error\":\"no such bucket\"}");
            }
            return objects.remove(entry[1]) == null ? json(612, "{\"error\":\"no such file or directory\"}") : json(200, "{}");
        }
        return json(404, "{\"error\":\"not served by the stand-in\"}");
    }

    private static Response error(int status, String code) {
        return new Response(status, "application/xml", utf8("<Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>"), "");
    }

    private static Response json(int status, String body) {
        return new Response(status, "application/json", utf8(body), "X-Reqid: " + UUID.randomUUID() + "\r\n");
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String decode(String urlSafeBase64) {
        return new String(Base64.getUrlDecoder().decode(urlSafeBase64), StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
