// Stand-in for the app's API server (https://api.shop.example/ and the http URLs of ref/api.md §5.1),
// its image hosts (image.shop.example, image.mall.example, img.mall.example) and the H5 pages its
// link_url values point to. That server cannot be had; this one is written from ref/api.md and the
// app's callers: plain Java on the JDK's HttpServer (http, 127.0.0.1:80) and HttpsServer (https,
// 127.0.0.1:443), state in memory on top of stubs/server/seed.json (see Store, and Api for the
// endpoints). Verification codes are logged as "[sms] <mobile> <code>", as an SMS gateway would
// deliver them.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<Integer, byte[]> PNGS = new ConcurrentHashMap<>();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;
    private static Api api;

    private ApiServer() {
    }

    /**
     * Starts both listeners, once. The key store comes from -Debp.keystore (PKCS12, default
     * target/server.p12) with password -Debp.storepass (default changeit); the seed from -Debp.seed
     * (default stubs/server/seed.json). The seed's user has mobile 13800138000 and password 123456.
     */
    public static synchronized void start() {
        if (api != null) {
            return;
        }
        try {
            Store store = new Store(Paths.get(System.getProperty("ebp.seed", "stubs/server/seed.json")));
            SSLContext tls = tls(Paths.get(System.getProperty("ebp.keystore", "target/server.p12")),
                    System.getProperty("ebp.storepass", "changeit").toCharArray());
            executor = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            });
            Api created = new Api(store);
            String host = System.getProperty("ebp.bind", "127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(host, 80), 0);
            https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            tls.createSSLEngine(); // loads the JDK's TLS classes now, before a test's sandbox adds its own providers
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", exchange -> handle(created, exchange));
                server.setExecutor(executor);
                server.start();
            }
            api = created;
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("API server did not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        for (HttpServer server : new HttpServer[] {http, https}) {
            if (server != null) {
                server.stop(0);
            }
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        http = null;
        https = null;
        executor = null;
        api = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(ApiServer::stop));
        System.out.println("[server] listening on ports 80 and 443");
        Thread.currentThread().join();
    }

    private static SSLContext tls(Path keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- one request ----

    private static void handle(Api api, HttpExchange ex) throws IOException {
        try {
            // The raw target, not getPath(): "//payment/x" would parse as an authority "payment".
            String target = ex.getRequestURI().toString();
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            String rawPath = clean(q < 0 ? target : target.substring(0, q));
            String path = rawPath.toLowerCase(Locale.ROOT);
            Api.Params params = new Api.Params();
            params.parse(q < 0 ? "" : target.substring(q + 1));
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/"))) {
                params.parse(new String(body, StandardCharsets.UTF_8));
            }

            if (path.startsWith("h5/")) {
                page(api, ex, rawPath);
            } else if (isImage(path)) {
                send(ex, 200, "image/png", png(path));
            } else {
                Api.Reply reply = api.call(path, params);
                if (reply == null) {
                    reply = Api.fail(404, "没有这个接口: /" + path);
                }
                sendJson(ex, reply);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            sendJson(ex, Api.fail(500, "服务器错误: " + t));
        } finally {
            ex.close();
        }
    }

    /** No "//", no trailing "?" or "/", no leading "/"; routes then compare it in lower case. */
    static String clean(String path) {
        String p = path.replaceAll("/{2,}", "/");
        while (p.endsWith("?") || p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    private static boolean isImage(String path) {
        // Any path under upload/ or ending in an image extension is answered here with status 200
        // and an image, whether or not such a file was ever stored. A real image host would answer
        // a missing file with an error.
        return path.startsWith("upload/") || path.matches(".*\\.(png|jpe?g|gif|webp|bmp)$");
    }

    private static void sendJson(HttpExchange ex, Api.Reply reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8",
                GSON.toJson(reply.toJson()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- images and H5 pages ----

    /** A 64×64 PNG in one colour picked from the path, made in memory. */
    private static byte[] png(String path) {
        // Each image request gets a 64×64 PNG of one colour, taken from the low byte of the path's
        // hash, unlike a real image host, which returns the stored picture. PNGS caches by colour,
        // so two paths whose hashes share that byte get the same bytes.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f) & 0xffffff;
        return PNGS.computeIfAbsent(rgb, colour -> {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    img.setRGB(x, y, colour);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    /** h5/<kind>/<id>: a title, a paragraph and, where the item has one, an ebpapp link. */
    private static void page(Api api, HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        String kind = parts.length > 1 ? parts[1].toLowerCase(Locale.ROOT) : "";
        String id = parts.length > 2 ? URLDecoder.decode(parts[2], StandardCharsets.UTF_8) : "";
        String[] text = api.pageText(kind, id);
        int status = 200;
        if (text == null) {
            status = 404;
            text = new String[] {"页面不存在", "没有找到 /" + path + "。", "ebpapp://back", "返回"};
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(text[0])).append("</title></head>\n<body>\n")
                .append("<h1>").append(escape(text[0])).append("</h1>\n")
                .append("<p>").append(escape(text[1])).append("</p>\n");
        if (!text[2].isEmpty()) {
            html.append("<p><a href=\"").append(escape(text[2])).append("\">")
                    .append(escape(text[3].isEmpty() ? text[2] : text[3])).append("</a></p>\n");
        }
        html.append("</body></html>\n");
        send(ex, status, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
