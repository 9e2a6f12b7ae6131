/*
 * Runs a JDK HttpServer on the loopback address at a free port and returns its base URL; start()
 * builds one shared instance per class loader, while start(File) builds a new one on each call.
 * For non-GET requests, form fields from the query and body, plus the fields of business_data
 * (JSON as given, otherwise Base64 AES/ECB decrypted with AesUtils.KEY), go to Game.handle with
 * the trimmed path and a did taken from bd_did, the did header or "anonymous". A null reply gives
 * 404 and a RuntimeException gives 400, both as Game.fail JSON. GET requests get a generated MP4,
 * PNG, byte download or HTML page, chosen by path.
 */
package stubserver;

import com.appbox.baseutils.AesUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Server stand-in for the app's quiz server (which can't be had): a JDK HttpServer on 127.0.0.1
 * that answers every endpoint the app posts to (rules in {@link Game}, data in
 * stubs/server-data.json), serves the web pages the app opens, tiny media files and a download.
 * Callers set the system property api.base to the returned base URL.
 */
public final class StubServer {
    private static String shared;

    private final Game game;

    private StubServer(Game game) {
        this.game = game;
    }

    /** Starts one instance on a free port from stubs/server-data.json (once per class loader); returns its base URL. */
    public static synchronized String start() {
        if (shared == null) shared = start(new File("stubs/server-data.json"));
        return shared;
    }

    /** Starts a new, separate instance from the given data file; returns its base URL. */
    public static String start(File dataFile) {
        try {
            JsonObject cfg;
            try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
                cfg = JsonParser.parseReader(r).getAsJsonObject();
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            StubServer stub = new StubServer(new Game(cfg, base));
            server.createContext("/", stub::serve);
            server.setExecutor(Executors.newCachedThreadPool(run -> {
                Thread t = new Thread(run, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so that the server's dispatcher thread is a daemon too
            // and never keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return base;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            JsonObject params = new JsonObject();
            readForm(ex.getRequestURI().getRawQuery(), params);
            readForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            String biz = Game.str(params, "business_data");
            if (!biz.isEmpty()) {
                JsonElement data = JsonParser.parseString(biz.trim().startsWith("{") ? biz : decrypt(biz.trim()));
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) params.add(e.getKey(), e.getValue());
            }
            String did = Game.str(params, "bd_did");
            if (did.isEmpty()) did = ex.getRequestHeaders().getFirst("did");
            if (did == null || did.isEmpty()) did = "anonymous";
            JsonObject reply = game.handle(path.replaceAll("^/+|/+$", ""), did, params);
            if (reply == null) send(ex, 404, "application/json; charset=utf-8", Game.fail(-1, "unknown path " + path).toString().getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, "application/json; charset=utf-8", Game.fail(-1, "bad request: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void readForm(String form, JsonObject into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AesUtils.KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("business_data is neither JSON nor decryptable", e);
        }
    }

    private static void serveGet(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/media/") && path.endsWith(".mp4")) {
            send(ex, 200, "video/mp4", mp4());
        } else if (path.startsWith("/media/")) {
            send(ex, 200, "image/png", png(path));
        } else if (path.startsWith("/download/")) {
            byte[] file = new byte[32 * 1024];
            for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 31);
            send(ex, 200, "application/octet-stream", file);
        } else {
            String name = path.substring(path.lastIndexOf('/') + 1);
            String title = "user_agreement".equals(name) ? "用户协议" : "privacy_policy".equals(name) ? "隐私政策"
                    : "withdraw_rule".equals(name) ? "提现规则" : "页面";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + title + "（示例页面，由本地服务替身提供）。</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A structurally valid, track-less MP4 (ftyp + moov/mvhd) of one second. */
    private static byte[] mp4() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(24);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isommp41");
        out.writeInt(116);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt(1000);
        out.writeInt(0x00010000);
        out.writeShort(0x0100);
        out.write(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) out.writeInt(m);
        out.write(new byte[24]);
        out.writeInt(1);
        return buf.toByteArray();
    }

    /** A small solid image whose colour follows the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, "png", buf);
        return buf.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
