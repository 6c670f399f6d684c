/*
 * AdServer: a stand-in for the ad network's HTTP servers, so that the SDK's jobs can run
 * on this machine (host names mapped to 127.0.0.1 by stubs/hosts). It is not the real
 * service: every answer is computed from the request and this server's own state
 * (ads read from a TSV file, balances, activations and pending awards kept in memory).
 *
 * JDK only. Run from the project root:  java stubs/server/adserver/AdServer.java [port] [wallDir]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AdServer {
    static final String WALL_KEY = "YOUR_ENCRYPTION_KEY";
    static final String FEEDBACK_KEY = "YOUR_FEEDBACK_KEY";
    static final String FILE_HOST = "http://api.adhost.example";
    /** Requests that are only recorded (and those that also change state) end like this. */
    static final Pattern RECORDED = Pattern.compile(".*/(clickedandroid/(clicked|downloadbefore|downloaded"
            + "|installed|pakagemodify|open|actived)|cloud/stat/(clicked|installed|actived)"
            + "|feedback/feedback|point/setstep|point/awardpoint)");
    static final Set<String> QUERIES = Set.of("/index.php/androidwall/wall/adlist", "/api/sdk/cloud/get",
            "/api/sdk/wallboard/point/get", "/api/sdk/wallboard/point/award", "/api/sdk/wallboard/point/spend",
            "/index.php/androidwall/point/getaward");
    static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** One entry per recorded request: "last-path-segment?k=v&k=v" with decoded params. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Map<String, String>> ads = new LinkedHashMap<>();
    private final Path wallDir;
    private final Map<String, Integer> balances = new HashMap<>();
    private final Set<String> done = new HashSet<>();                     // "act|key|ad", "step|key|ad"
    private final Map<String, String[]> awards = new LinkedHashMap<>();   // log_id -> {user key, points}
    private long nextLogId = 1000;
    private HttpServer http;
    private ExecutorService pool;

    private AdServer(Path dataFile, Path wallDir) throws IOException {
        this.wallDir = wallDir;
        List<String> lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
        String[] head = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> ad = new HashMap<>();
            for (int i = 0; i < head.length; i++) ad.put(head[i].trim(), i < cells.length ? cells[i].trim() : "");
            ads.put(ad.get("ad_id"), ad);
        }
    }

    public static AdServer start(int port, Path dataFile, Path wallDir) throws IOException {
        AdServer s = new AdServer(dataFile, wallDir);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The key balances and rewards are kept under: appid|user|imei. */
    public static String userKey(String appid, String user, String imei) {
        return nz(appid) + "|" + nz(user) + "|" + nz(imei);
    }

    public synchronized int balance(String user) {
        return balances.getOrDefault(user, 0);
    }

    public synchronized void setBalance(String user, int points) {
        balances.put(user, points);
    }

    /** Number of trial awards queued by setstep and not yet credited by awardpoint. */
    public synchronized int pendingAwards(String user) {
        int n = 0;
        for (String[] a : awards.values()) if (a[0].equals(user)) n++;
        return n;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        Path wall = Path.of(args.length > 1 ? args[1] : "src/main/wall");
        start(port, Path.of("stubs/server/ads.tsv"), wall);
        System.out.println("AdServer listening on 127.0.0.1:" + port + " (wall dir " + wall + ")");
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/apk/") && path.endsWith(".apk")) {
                apk(ex, path.substring(5, path.length() - 4));
            } else if (path.equals("/Androidwall/android01.zip")) {
                zip(ex);
            } else {
                String reply = api(path, ex);
                if (reply == null) send(ex, 404, "text/plain", bytes("not found: " + path));
                else send(ex, 200, "application/json; charset=utf-8", bytes(reply));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", bytes("server error: " + e));
        } finally {
            ex.close();
        }
    }

    private String api(String path, HttpExchange ex) throws IOException {
        boolean recorded = RECORDED.matcher(path).matches();
        if (!recorded && !QUERIES.contains(path)) return null;
        Map<String, String> p = params(ex);
        if (p == null) return err("request could not be decoded", "{}");
        if (recorded) reports.add(path.substring(path.lastIndexOf('/') + 1) + "?" + join(p));
        String key = userKey(p.get("appid"), p.get("user"), p.get("imei"));
        synchronized (this) {
            switch (path) {
                case "/index.php/androidwall/wall/adlist": return adList(key);
                case "/api/sdk/cloud/get": return customList();
                case "/api/sdk/wallboard/point/get": return ok(pointData(key));
                case "/api/sdk/wallboard/point/award": return award(key, p.get("point"));
                case "/api/sdk/wallboard/point/spend": return spend(key, p.get("point"));
                case "/index.php/api/sdk/clickedandroid/actived": return activate(key, p.get("ad_id"));
                case "/index.php/androidwall/point/setstep": return setStep(key, p.get("ad_id"));
                case "/index.php/androidwall/point/getaward": return getAward(key);
                case "/api/sdk/wallboard/point/awardpoint": return awardPoint(key, p.get("log_id"));
                default: return ok("{}");
            }
        }
    }

    // ---- request decoding ----

    /** Query params, with a "data" param replaced by what it decodes to; POST form fields added. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = parseQuery(ex.getRequestURI().getRawQuery());
        String data = p.remove("data");
        if (data != null) {
            String plain = decrypt(data, WALL_KEY);
            if (plain == null) plain = decrypt(data, ex.getRequestHeaders().getFirst("imei"));
            if (plain == null) return null;
            p.putAll(parseQuery(plain));
        }
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseQuery(body).forEach((k, v) -> {
                String plain = k.startsWith("feedback_") ? decrypt(v, FEEDBACK_KEY) : null;
                p.put(k, plain != null ? plain : v);
            });
        }
        return p;
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        for (String piece : q.split("&")) {
            if (piece.isEmpty()) continue;
            int eq = piece.indexOf('=');
            String k = eq < 0 ? piece : piece.substring(0, eq);
            m.put(urlDecode(k), eq < 0 ? "" : urlDecode(piece.substring(eq + 1)));
        }
        return m;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Inverse of the SDK's encoder: base64 -> RC4 -> GBK text "0000000000" + check(16) + plain,
     * where check = md5hex(plain + tmp1)[0,16). Returns null when the check fails.
     */
    static String decrypt(String enc, String key) {
        if (key == null || key.isEmpty()) return null;
        try {
            String h = md5(key);
            String tmp = md5(h.substring(0, 16));
            String tmp1 = md5(h.substring(16));
            byte[] raw = Base64.getDecoder().decode(enc.replaceAll("\\s", ""));
            String text = new String(rc4(raw, tmp + md5(tmp)), Charset.forName("GBK"));
            if (text.length() < 26) return null;
            String plain = text.substring(26);
            return text.substring(10, 26).equals(md5(plain + tmp1).substring(0, 16)) ? plain : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static byte[] rc4(byte[] in, String pass) {
        byte[] k = pass.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 255)) & 255;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[in.length];
        for (int n = 0, i = 0, j = 0; n < in.length; n++) {
            i = (i + 1) & 255;
            j = (j + s[i]) & 255;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (in[n] ^ s[(s[i] + s[j]) & 255]);
        }
        return out;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 255));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- API answers (called with the lock held) ----

    private String adList(String key) {
        List<String> items = new ArrayList<>();
        int done = 0;
        for (Map<String, String> ad : ads.values()) {
            if (!"wall".equals(ad.get("kind"))) continue;
            if (this.done.contains("act|" + key + "|" + ad.get("ad_id"))) done++;
            items.add(obj("ad_id", ad.get("ad_id"), "ad_subject", ad.get("ad_subject"),
                    "package_name", ad.get("package_name"), "download_url", downloadUrl(ad),
                    "tips_text", ad.get("tips_text"), "track_id", ad.get("track_id"),
                    "time_need", ad.get("time_need"), "web_jump", ad.get("web_jump"), "point", ad.get("point")));
        }
        String msg = items.size() + " offers for you, " + done + " already completed";
        return obj("state", "success", "successCode", "7111", "successMessage", msg, "data", array(items));
    }

    private String customList() {
        List<String> items = new ArrayList<>();
        for (Map<String, String> ad : ads.values()) {
            if (!"custom".equals(ad.get("kind"))) continue;
            String id = ad.get("ad_id");
            List<String> shots = List.of(q(FILE_HOST + "/shot/" + id + "_1.png"), q(FILE_HOST + "/shot/" + id + "_2.png"));
            items.add(obj("ad_id", id, "ad_subject", ad.get("ad_subject"), "ad_summary", ad.get("tips_text"),
                    "copyright", "Example Studio", "cpa_term", ad.get("cpa_term"),
                    "description", ad.get("description"), "download_url", downloadUrl(ad),
                    "file_size", (Integer.parseInt(ad.get("size")) / 1024) + " KB",
                    "icon_url", FILE_HOST + "/icon/" + id + ".png", "package_name", ad.get("package_name"),
                    "point", ad.get("point"), "point_unit", "points", "track_id", ad.get("track_id"),
                    "screenshots", array(shots)));
        }
        return ok(array(items));
    }

    private static String downloadUrl(Map<String, String> ad) {
        String url = ad.getOrDefault("url", "-");
        if ("1".equals(ad.get("web_jump")) && url.startsWith("http")) return url;
        return FILE_HOST + "/apk/" + ad.get("ad_id") + ".apk";
    }

    private String pointData(String key) {
        return obj("point", String.valueOf(balance(key)));
    }

    private String award(String key, String point) {
        int n = points(point);
        if (n <= 0) return err("point must be a positive number", pointData(key));
        setBalance(key, balance(key) + n);
        return ok(pointData(key));
    }

    private String spend(String key, String point) {
        int n = points(point);
        if (n <= 0) return err("point must be a positive number", pointData(key));
        if (n > balance(key)) return err("not enough points: balance is " + balance(key) + ", asked " + n, pointData(key));
        setBalance(key, balance(key) - n);
        return ok(pointData(key));
    }

    private static int points(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private String activate(String key, String adId) {
        Map<String, String> ad = ads.get(adId);
        if (ad == null) return err("unknown ad " + adId, "{}");
        boolean first = done.add("act|" + key + "|" + adId);
        int pts = first ? Integer.parseInt(ad.get("point")) : 0;
        setBalance(key, balance(key) + pts);
        return ok(obj("return_point", first ? "true" : "false", "balance_point", balance(key), "point", pts,
                "verifycode", md5(key + "|" + adId)));
    }

    private String setStep(String key, String adId) {
        Map<String, String> ad = ads.get(adId);
        if (ad == null) return err("unknown ad " + adId, "{}");
        if (!done.add("step|" + key + "|" + adId)) return ok("{}");
        String logId = String.valueOf(nextLogId++);
        awards.put(logId, new String[] {key, ad.get("point")});
        return ok(obj("log_id", logId));
    }

    private String getAward(String key) {
        List<String> items = new ArrayList<>();
        awards.forEach((id, a) -> { if (a[0].equals(key)) items.add(obj("log_id", id, "point", a[1])); });
        return ok(array(items));
    }

    private String awardPoint(String key, String logId) {
        String[] a = logId == null ? null : awards.get(logId);
        if (a == null || !a[0].equals(key)) return err("unknown log_id " + logId, "{}");
        awards.remove(logId);
        setBalance(key, balance(key) + Integer.parseInt(a[1]));
        return ok(pointData(key));
    }

    // ---- files ----

    private void apk(HttpExchange ex, String adId) throws IOException {
        Map<String, String> ad = ads.get(adId);
        int size = ad == null ? 0 : Integer.parseInt(ad.get("size"));
        if (size <= 0) {
            send(ex, 404, "text/plain", bytes("no such apk: " + adId));
            return;
        }
        int from = 0, to = size - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, size - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(ex, 416, "text/plain", bytes("bad range"));
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            code = 206;
        }
        byte[] body = new byte[to - from + 1];
        int seed = adId.hashCode();
        for (int i = from; i <= to; i++) body[i - from] = (byte) (i * 31 + seed * 7 + (i >> 10));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, code, "application/vnd.android.package-archive", body);
    }

    private void zip(HttpExchange ex) throws IOException {
        if (!Files.isDirectory(wallDir)) {
            send(ex, 404, "text/plain", bytes("no wall folder"));
            return;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf); Stream<Path> files = Files.walk(wallDir)) {
            Iterator<Path> it = files.filter(Files::isRegularFile).sorted().iterator();
            while (it.hasNext()) {
                Path f = it.next();
                zip.putNextEntry(new ZipEntry(wallDir.relativize(f).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        send(ex, 200, "application/zip", buf.toByteArray());
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String ok(String data) {
        return obj("state", "success", "data", data);
    }

    private static String err(String message, String data) {
        return obj("state", "error", "errorMessage", message, "data", data);
    }

    /** JSON object from name/value pairs; Integer values are written bare, everything else as strings. */
    static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            Object v = kv[i + 1];
            sb.append(q(String.valueOf(kv[i]))).append(':').append(v instanceof Integer ? v.toString() : q(nz((String) v)));
        }
        return sb.append('}').toString();
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    /** Quotes and escapes a JSON string. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String join(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        p.forEach((k, v) -> sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(v));
        return sb.toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
