/*
 * Answers on the loopback address with a version reply, a zip and CDN files, each computed from
 * one game folder at request time: version() reads version.json again for every request and feeds
 * zipName() and the zip and CDN path checks, while desJson() lists files() with an MD5 for
 * matching names under resource/ and js/. The public fields update, hot and zipMode are volatile,
 * so a test thread can change them while the executor's handler threads answer. zipMode can also
 * make the zip arrive cut short, garbled or stalled.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement for the game's backend (the version API at api.vendor.example/romareq/) and its CDN,
 * which can't be had here. The app reaches it through the JVM's HTTP proxy setting, so it answers
 * absolute-URI requests too. Every answer is computed from the game folder it serves:
 * <ul>
 * <li>/romareq/?pstr=..&oinfo=..: logs oinfo (Base64 JSON) and answers the Base64 of
 * {"data":{data1 update, data2 hot, data3 version, data4 zip url, data5 zip name, data6 cdn url}}</li>
 * <li>/zip/game&lt;version&gt;.zip: the folder zipped, with the computed des.json</li>
 * <li>/cdn/game&lt;version&gt;/des.json and /cdn/game&lt;version&gt;/&lt;path&gt;&lt;file&gt;</li>
 * </ul>
 * Start on its own: java stubs/backend/BackendServer.java PORT GAME_FOLDER
 */
public class BackendServer {

    /** How the zip is served: whole, cut short of its Content-Length, with its first entry's data garbled, or not at all. */
    public enum ZipMode { OK, SHORT, BROKEN, STALL }

    private static final Pattern RESOURCE_NAME = Pattern.compile("([^.]+)\\.(.+)\\.([^.]+)");
    private static final Pattern JS_NAME = Pattern.compile("(.+)_([^_.]+)\\.([^.]+)");

    public volatile int update = 1;
    public volatile int hot = 1;
    public volatile ZipMode zipMode = ZipMode.OK;
    /** The decoded oinfo of the last version request. */
    public volatile String lastOinfo;

    private final Path gameDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public BackendServer(Path gameDir, int port) throws IOException {
        this.gameDir = gameDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/romareq/", this::versionRequest);
        server.createContext("/zip/", this::zip);
        server.createContext("/cdn/", this::cdn);
        server.setExecutor(executor);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(Paths.get(args.length > 1 ? args[1] : "stubs/backend/game"),
                Integer.parseInt(args.length > 0 ? args[0] : "8080"));
        log("serving " + s.gameDir + " on " + s.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private static void log(String s) {
        System.err.println("[backend] " + s);
    }

    public String version() throws IOException {
        Matcher m = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(gameDir.resolve("version.json")), StandardCharsets.UTF_8));
        if (!m.find()) throw new IOException("no version in version.json");
        return m.group(1);
    }

    private String zipName() throws IOException {
        return "game" + version().replace(".", "") + ".zip";
    }

    private void versionRequest(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String oinfo = null;
        boolean pstr = false;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals("pstr")) pstr = true;
            if (key.equals("oinfo") && eq >= 0) {
                oinfo = new String(Base64.getMimeDecoder().decode(URLDecoder.decode(pair.substring(eq + 1), "UTF-8")),
                        StandardCharsets.UTF_8);
            }
        }
        if (!pstr || oinfo == null) {
            send(ex, 400, "pstr and oinfo are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        log("version request " + oinfo);
        lastOinfo = oinfo;
        String zipName = zipName();
        String json = "{\"data\":{\"data1\":" + update + ",\"data2\":" + hot + ",\"data3\":\"" + version()
                + "\",\"data4\":\"" + baseUrl() + "zip/" + zipName + "\",\"data5\":\"" + zipName
                + "\",\"data6\":\"" + baseUrl() + "cdn/\"}}";
        send(ex, 200, Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8)));
    }

    private void zip(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/zip/" + zipName())) {
            send(ex, 404, new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files()) {
                zip.putNextEntry(new ZipEntry(relative(file)));
                zip.write(Files.readAllBytes(file));
            }
            zip.putNextEntry(new ZipEntry("des.json"));
            zip.write(desJson().getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = bytes.toByteArray();
        log("zip " + zipMode + " " + body.length + " bytes");
        switch (zipMode) {
            case SHORT:
                ex.sendResponseHeaders(200, body.length);
                try {
                    ex.getResponseBody().write(body, 0, body.length / 2);
                    ex.getResponseBody().flush();
                } finally {
                    ex.close();
                }
                return;
            case BROKEN:
                for (int i = 40; i < 60; i++) body[i] ^= 0x5a;
                send(ex, 200, body);
                return;
            case STALL:
                ex.sendResponseHeaders(200, body.length);
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                ex.close();
                return;
            default:
                send(ex, 200, body);
        }
    }

    private void cdn(HttpExchange ex) throws IOException {
        String prefix = "/cdn/game" + version().replace(".", "") + "/";
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(prefix)) {
            send(ex, 404, new byte[0]);
            return;
        }
        String name = path.substring(prefix.length());
        if (name.equals("des.json")) {
            send(ex, 200, desJson().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = gameDir.resolve(name).normalize();
        if (!file.startsWith(gameDir.normalize()) || !Files.isRegularFile(file)) {
            send(ex, 404, new byte[0]);
            return;
        }
        send(ex, 200, Files.readAllBytes(file));
    }

    /** des.json of the folder: resource and js entries with their MD5, json entries for the rest. */
    public String desJson() throws IOException {
        List<String> resource = new ArrayList<>(), js = new ArrayList<>(), json = new ArrayList<>();
        for (Path file : files()) {
            String rel = relative(file);
            String dir = rel.substring(0, rel.lastIndexOf('/') + 1);
            String fileName = rel.substring(dir.length());
            Matcher res = RESOURCE_NAME.matcher(fileName), jsm = JS_NAME.matcher(fileName);
            if (rel.startsWith("resource/") && res.matches()) {
                resource.add(entry(dir, res, file));
            } else if (rel.startsWith("js/") && jsm.matches()) {
                js.add(entry(dir, jsm, file));
            } else {
                json.add("{\"path\":\"" + dir + "\",\"name\":\"" + fileName + "\"}");
            }
        }
        json.add("{\"path\":\"\",\"name\":\"des.json\"}");
        return "{\"resource\":[" + String.join(",", resource) + "],\"js\":[" + String.join(",", js)
                + "],\"json\":[" + String.join(",", json) + "]}";
    }

    private static String entry(String dir, Matcher name, Path file) throws IOException {
        return "{\"path\":\"" + dir + "\",\"name\":\"" + name.group(1) + "\",\"name1\":\"" + name.group(2)
                + "\",\"name2\":\"" + name.group(3) + "\",\"md5Code\":\"" + md5(file) + "\"}";
    }

    private static String md5(Path file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The folder's files, without a des.json of its own: the served one is computed. */
    private List<Path> files() throws IOException {
        try (Stream<Path> walk = Files.walk(gameDir)) {
            return walk.filter(Files::isRegularFile).filter(p -> !relative(p).equals("des.json"))
                    .sorted().collect(Collectors.toList());
        }
    }

    private String relative(Path file) {
        return gameDir.relativize(file).toString().replace('\\', '/');
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
