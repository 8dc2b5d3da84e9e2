/*
 * Stand-in for the outside servers the app talks to and that can't be had: the version check
 * (3g.appstore.example/index.php/tools/imh.php), the first-run updates
 * (3g.launcher.example/index.php/tools/update.php) and plain file downloads (wallpapers, APKs).
 *
 * One JDK HttpServer on 127.0.0.1. The app reaches it as its HTTP proxy (http.proxyHost=127.0.0.1,
 * http.proxyPort=<port>), so the URLs in the code stay as written; requests are routed by host and path.
 * - POST .../tools/imh.php: needs a form body that holds "OPT="; answers 200 with the channel it read
 *   and how often that channel has checked in, else 400.
 * - POST .../tools/update.php: form body type=data|shortcut&label=el-...; answers 200 with the type,
 *   label and how often that pair was updated, else 400.
 * - GET: the file stubs/server/files/<host>/<path> (Range "bytes=N-" honoured), else 404.
 *
 * Run: java stubs/server/StubServer.java [port] [files folder]   (port 0 = a free port; it prints it)
 * In tests: StubServer s = StubServer.start(0); ... s.port() ... s.stop();
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    private final HttpServer server;
    private final Path files;
    private final Map<String, Integer> counts = new HashMap<>();
    /** "METHOD host path" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private boolean log;

    public StubServer(int port, Path files) throws IOException {
        this.files = files.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get("stubs", "server", "files"));
    }

    /** Serves the files of another folder (an empty one answers every GET with 404). */
    public static StubServer start(int port, Path files) throws IOException {
        StubServer s = new StubServer(port, files);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/files"));
        s.log = true;
        s.server.start();
        System.out.println("StubServer on 127.0.0.1:" + s.port() + ", files from " + s.files);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = uri.getPath();
        String line = ex.getRequestMethod() + " " + host + " " + path;
        requests.add(line);
        if (log) {
            System.out.println(line);
        }
        try {
            if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/tools/imh.php")) {
                versionCheck(ex);
            } else if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/tools/update.php")) {
                firstRunUpdate(ex);
            } else if ("GET".equals(ex.getRequestMethod())) {
                file(ex, host, path);
            } else {
                send(ex, 405, "");
            }
        } finally {
            ex.close();
        }
    }

    private String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private synchronized int count(String key) {
        return counts.merge(key, 1, Integer::sum);
    }

    /** The check's keys are blank but the last one: it reads the channel after "OPT=". */
    private void versionCheck(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = body(ex);
        int opt = body.lastIndexOf("OPT=");
        if (type == null || !type.startsWith("application/x-www-form-urlencoded") || opt < 0) {
            send(ex, 400, "bad check request");
            return;
        }
        String channel = URLDecoder.decode(body.substring(opt + 4), StandardCharsets.UTF_8);
        send(ex, 200, "{\"channel\":\"" + channel + "\",\"checks\":" + count("imh " + channel) + "}");
    }

    private void firstRunUpdate(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(ex).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String type = form.get("type");
        String label = form.get("label");
        if (!("data".equals(type) || "shortcut".equals(type)) || label == null || !label.startsWith("el-")) {
            send(ex, 400, "bad update request");
            return;
        }
        send(ex, 200, "type=" + type + "&label=" + label + "&count=" + count(type + " " + label));
    }

    private void file(HttpExchange ex, String host, String path) throws IOException {
        Path f = files.resolve(host).resolve(path.replaceFirst("^/+", "")).normalize();
        if (!f.startsWith(files.resolve(host)) || !Files.isRegularFile(f)) {
            send(ex, 404, "no such file");
            return;
        }
        long length = Files.size(f);
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
            if (from >= length) {
                send(ex, 416, "");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        String mime = URLConnection.guessContentTypeFromName(f.getFileName().toString());
        ex.getResponseHeaders().set("Content-Type", mime != null ? mime : "application/octet-stream");
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length == from ? -1 : length - from);
        try (RandomAccessFile in = new RandomAccessFile(f.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    private void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
