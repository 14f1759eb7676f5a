/*
 * Stand-in for the app's backend server, which can't be had (the real one sat at 203.0.113.x).
 * It is written from the app's own calls (HLNetworkUtils and the screens that read the answers):
 * plain JDK com.sun.net.httpserver plus Gson, no framework. All state is kept in memory, seeded from
 * seed.json (a classpath resource next to this class); every answer is computed from the request and
 * that state. One loopback port serves both roots the app uses: the API root url() and the image root
 * imageUrl() (= url() + "hnrlsb/"). The seed people's modeling photos and the APK are generated at
 * startup (javax.imageio / java.util.zip); nothing binary is shipped.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.MonthDay;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendStub {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String PASSED = "认证通过";
    private static final String[] LEVELS = {"city", "county", "town", "community"};

    // ---- seed.json shapes (also the live state) ----
    static final class Seed { Window window; Detect detect; Version version; List<Person> people; List<Area> areas; }
    static final class Window { String from, to; }                     // "MM-dd", inclusive, may wrap the new year
    static final class Version { int code; String name; }
    static final class Action { String action, explain; int isUse; }
    static final class Detect { String number, time, safe; int htjcxs, sfcfrz; List<Action> actions; }
    static final class Check { String rznd, rzjg; }
    static final class Area { String code, name; List<Area> children = new ArrayList<>(); }
    static final class Person {
        String xm = "", sfzh = "", dwmc = "", sjh = "", dzyx = "", lxdz = "", yb = "";
        String citycode = "", countycode = "", towncode = "", communitycode = "";
        boolean photos;                                    // seed only: generate the three modeling photos
        int sfjm, shzt, status;                            // modeled; review state 0/1/-1; modeling status
        boolean checking;                                  // modeling photos wait for review
        String rzShzt = "", xgjmzp = "0";                  // auth state: "" / "0", "11" passed, "1" appealing
        String jmzp = "", sfzzm = "", sfzfm = "";          // paths under the image root
        List<Check> history = new ArrayList<>();
    }
    private record Reply(int code, String type, byte[] body) { }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, String> sessions = new HashMap<>();   // SESSION cookie -> sfzh
    private final Map<String, Person> people = new LinkedHashMap<>(); // upper-case sfzh -> person
    private final Map<String, byte[]> files = new HashMap<>();       // image-root path -> bytes
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private Seed seed;

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        reset();
    }

    public static BackendStub start() { return start(0); }

    private static BackendStub start(int port) {
        try {
            BackendStub stub = new BackendStub(port);
            stub.server.start();
            return stub;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }
    public String imageUrl() { return url() + "hnrlsb/"; }
    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** How many sign-ins hold a session now (tests check that nothing was sent). */
    public synchronized int sessionCount() { return sessions.size(); }

    public synchronized void setVersion(int code, String name) { seed.version.code = code; seed.version.name = name; }

    /** Reloads seed.json (people, areas, settings, version), regenerates the photos, drops sessions and reports. */
    public synchronized void reset() {
        try (Reader in = new InputStreamReader(Objects.requireNonNull(
                BackendStub.class.getResourceAsStream("seed.json"), "seed.json not on the classpath"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        sessions.clear(); people.clear(); files.clear(); reports.clear();
        for (Person p : seed.people) {
            people.put(p.sfzh.toUpperCase(), p);
            if (p.photos) {
                int tint = p.sfzh.hashCode() & 0x3F3F3F;
                p.jmzp = store(p, "jmzp", jpeg(120, 160, tint, 0));
                p.sfzzm = store(p, "sfzzm", jpeg(171, 108, tint, 1));
                p.sfzfm = store(p, "sfzfm", jpeg(171, 108, tint, 2));
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API root:   " + stub.url());
        System.out.println("image root: " + stub.imageUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----
    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> form = form(ex.getRequestURI().getRawQuery());
            form.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Reply r;
            synchronized (this) { r = route(ex, path, "POST".equalsIgnoreCase(ex.getRequestMethod()), form); }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Reply json(int code, Object body) {
        return new Reply(code, "application/json;charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(Object body) { return json(200, body); }

    private Reply route(HttpExchange ex, String path, boolean post, Map<String, String> f) {
        if (path.startsWith("hnrlsb/")) {
            byte[] bytes = files.get(path.substring("hnrlsb/".length()));
            return bytes == null ? json(404, obj("error", "图片不存在：" + path)) : new Reply(200, "image/jpeg", bytes);
        }
        switch (path) {
            case "resource/version.xml": return versionXml(ex.getRequestHeaders().getFirst("Host"));
            case "resource/app.apk": return new Reply(200, "application/vnd.android.package-archive", apk());
            case "sign-in-phone.html": return signIn(ex, f);
            default: break;
        }
        if (!path.startsWith("phone/")) return json(404, obj("error", "未知的地址：" + path));
        String token = cookie(ex);
        Person p = token == null ? null : people.get(sessions.getOrDefault(token, ""));
        if (p == null) return json(obj("login-status", token == null ? "未登录，请先登录" : "登录已失效，请重新登录"));
        switch ((post ? "POST " : "GET ") + path) {
            case "GET phone/yhinfo-phone.html": return json(personKeys(p));
            case "GET phone/modeling-phone.html": return json(modelingInfo(p));
            case "POST phone/modeling-phone.html": return json(uploadModeling(p, f));
            case "GET phone/identify-phone.html": return json(authInfo(p));
            case "POST phone/identify-phone.html": return json(appeal(p, f.getOrDefault("pass", "")));
            case "POST phone/identify-phone-newV2.html": return json(detect(p, f.getOrDefault("images", "")));
            case "GET phone/identifyRzndHistroy-phone.html": return json(history(p));
            case "POST phone/getAdministrativeArea-phone.html": return json(areas(f.getOrDefault("dataflag", ""), f.getOrDefault("code", "")));
            case "POST phone/modifyInfo-phone.html": return json(modifyArea(p, f));
            case "POST phone/info-phone.html": return json(changeInfo(p, f));
            case "POST phone/report-phone.html": return json(report(p, f));
            default: return json(404, obj("error", "未知的请求：" + ex.getRequestMethod() + " " + path));
        }
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : header.split(";"))
                if (c.trim().startsWith("SESSION=")) return c.trim().substring("SESSION=".length());
        return null;
    }

    // ---- the calls ----
    private Reply signIn(HttpExchange ex, Map<String, String> f) {
        String name = f.getOrDefault("name", "").trim(), ids = f.getOrDefault("ids", "").trim().toUpperCase();
        if (name.isEmpty() || ids.isEmpty()) return json(obj("error", "请输入姓名和证件号码"));
        Person p = people.get(ids);
        if (p == null || !p.xm.equals(name)) return json(obj("error", "姓名或证件号码不正确，请核对后重新登录"));
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, ids);
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/");
        return json(personKeys(p));
    }

    private Map<String, Object> personKeys(Person p) {
        Area[] at = areaPath(p.citycode, p.countycode, p.towncode, p.communitycode);
        Map<String, Object> m = obj("xm", p.xm, "sfzh", p.sfzh, "dwmc", p.dwmc, "sjh", p.sjh, "dzyx", p.dzyx,
                "lxdz", p.lxdz, "yb", p.yb, "bzzplj", files.containsKey(p.jmzp) ? p.jmzp : "",
                "area", Arrays.stream(at).filter(Objects::nonNull).map(a -> a.name).collect(Collectors.joining(" ")));
        String[] codes = {p.citycode, p.countycode, p.towncode, p.communitycode};
        for (int i = 0; i < 4; i++) {
            m.put(LEVELS[i] + "name", at[i] == null ? "" : at[i].name);
            m.put(LEVELS[i] + "code", at[i] == null ? "" : codes[i]);
        }
        return m;
    }

    private Map<String, Object> modelingInfo(Person p) {
        return obj("sfjm", p.sfjm, "shzt", p.shzt, "status", p.status,
                "isjmzp", files.containsKey(p.jmzp) ? 1 : 0, "issfzzm", files.containsKey(p.sfzzm) ? 1 : 0,
                "issfzfm", files.containsKey(p.sfzfm) ? 1 : 0, "jmzp", p.jmzp, "sfzzm", p.sfzzm, "sfzfm", p.sfzfm);
    }

    private Map<String, Object> uploadModeling(Person p, Map<String, String> f) {
        String[][] parts = {{"photo", "人像照片"}, {"sfzzm", "身份证正面照片"}, {"sfzfm", "身份证反面照片"}};
        byte[][] images = new byte[3][];
        for (int i = 0; i < 3; i++) {
            String b64 = f.getOrDefault(parts[i][0], "");
            images[i] = decodeImage(b64);
            if (images[i] == null)
                return obj("status", "fail", "message", parts[i][1] + (b64.isEmpty() ? "未上传" : "无法识别，请重新拍摄"));
        }
        p.jmzp = store(p, "jmzp", images[0]);
        p.sfzzm = store(p, "sfzzm", images[1]);
        p.sfzfm = store(p, "sfzfm", images[2]);
        p.sfjm = 1; p.shzt = 0; p.status = 0; p.checking = true; p.xgjmzp = "1";
        return obj("status", "success", "message", "建模照片上传成功，请耐心等待审核");
    }

    private Map<String, Object> authInfo(Person p) {
        Detect d = seed.detect;
        MonthDay today = MonthDay.now(), from = MonthDay.parse("--" + seed.window.from), to = MonthDay.parse("--" + seed.window.to);
        boolean inWindow = from.isAfter(to) ? !today.isBefore(from) || !today.isAfter(to)
                                            : !today.isBefore(from) && !today.isAfter(to);
        return obj("isrz", passedThisYear(p) ? "ok" : "", "rzShzt", p.rzShzt, "rzsj", inWindow ? "ok" : "no",
                "htjcxs", d.htjcxs, "sfcfrz", d.sfcfrz, "checking", String.valueOf(p.checking), "xgjmzp", p.xgjmzp,
                "number", d.number, "time", d.time, "safe", d.safe, "actions", d.actions);
    }

    private Map<String, Object> appeal(Person p, String pass) {
        if (!"2".equals(pass)) return obj("status", "fail", "message", "不支持的操作：pass=" + pass);
        p.rzShzt = "1";
        return obj("status", "success", "message", p.xm + "的申诉已提交，请耐心等待结果");
    }

    /** images: the engine's detection string, base64 (no line breaks) JPEGs joined with ",". */
    private Map<String, Object> detect(Person p, String images) {
        String year = String.valueOf(LocalDate.now().getYear());
        if (p.sfjm == 0) return obj("results", "113", "message", "您还未建模，请先拍摄建模照片");
        if (p.shzt == 0 || p.checking) return obj("results", "108", "message", "您的建模信息正在审核中，请耐心等待");
        if (passedThisYear(p)) return obj("results", "102", "message", year + "年度已认证，请勿重复认证！");
        String[] frames = images.isEmpty() ? new String[0] : images.split(",", -1);
        if (frames.length == 0 || Arrays.stream(frames).anyMatch(s -> decodeImage(s) == null))
            return obj("results", "103", "message", "上传的照片数据出错！（共" + frames.length + "张）");
        Check c = new Check();
        c.rznd = year; c.rzjg = PASSED;
        p.history.add(c);
        p.rzShzt = "11";
        return obj("results", "100", "message", year + "年度认证成功（" + frames.length + "张照片）");
    }

    private Map<String, Object> history(Person p) {
        List<Map<String, Object>> info = new ArrayList<>();
        for (Check c : p.history) info.add(obj("num", String.valueOf(info.size() + 1), "rznd", c.rznd, "rzjg", c.rzjg));
        return obj("status", "success", "info", info);
    }

    private Map<String, Object> areas(String dataflag, String code) {
        int level = "1234".contains(dataflag) && dataflag.length() == 1 ? dataflag.charAt(0) - '0' : 0;
        List<Area> list = List.of();
        if (level == 1) list = seed.areas;
        else if (level > 1) {
            Area parent = find(atLevel(level - 1), code);
            if (parent != null) list = parent.children;
        }
        String kind = level == 0 ? "" : LEVELS[level - 1];
        return obj("areaList", list.stream().map(a -> obj(kind + "Name", a.name, kind + "Code", a.code)).collect(Collectors.toList()));
    }

    private Map<String, Object> modifyArea(Person p, Map<String, String> f) {
        String[] codes = new String[4];
        for (int i = 0; i < 4; i++) codes[i] = f.getOrDefault(LEVELS[i] + "code", "").trim();
        if (Arrays.stream(codes).anyMatch(String::isEmpty)) return obj("status", "103");
        if (Arrays.stream(areaPath(codes)).anyMatch(Objects::isNull)) return obj("status", "101");
        p.citycode = codes[0]; p.countycode = codes[1]; p.towncode = codes[2]; p.communitycode = codes[3];
        return obj("status", "100");
    }

    private Map<String, Object> changeInfo(Person p, Map<String, String> f) {
        String v;
        if (!(v = f.getOrDefault("sjh", "").trim()).isEmpty()) p.sjh = v;
        if (!(v = f.getOrDefault("dzyx", "").trim()).isEmpty()) p.dzyx = v;
        if (!(v = f.getOrDefault("lxdz", "").trim()).isEmpty()) p.lxdz = v;
        if (!(v = f.getOrDefault("yb", "").trim()).isEmpty()) p.yb = v;
        return obj("status", "个人信息修改成功。");
    }

    private Map<String, Object> report(Person p, Map<String, String> f) {
        String type = f.getOrDefault("tsjblxid", ""), reason = f.getOrDefault("jbnr", "").trim();
        String name = f.getOrDefault("bjbrxm", "").trim(), id = f.getOrDefault("bjbrsfzh", "").trim();
        if (!type.matches("100[1-5]")) return obj("status", "举报类型不正确，请重新选择");
        if (reason.isEmpty()) return obj("status", "请输入举报事由");
        if (name.isEmpty()) return obj("status", "请输入被举报人姓名");
        reports.add(obj("by", p.sfzh, "tsjblxid", type, "jbnr", reason, "bjbrxm", name, "bjbrsfzh", id));
        long mine = reports.stream().filter(r -> p.sfzh.equals(r.get("by"))).count();
        return obj("status", "举报成功，您已提交" + mine + "条举报");
    }

    private Reply versionXml(String host) {
        if (host == null || host.isEmpty()) host = url().substring("http://".length(), url().length() - 1);
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><versionCode>" + seed.version.code
                + "</versionCode><versionName>" + seed.version.name.replace("&", "&amp;").replace("<", "&lt;")
                + "</versionName><url>http://" + host + "/resource/app.apk</url></update>\n";
        return new Reply(200, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----
    private boolean passedThisYear(Person p) {
        String year = String.valueOf(LocalDate.now().getYear());
        return p.history.stream().anyMatch(c -> year.equals(c.rznd) && PASSED.equals(c.rzjg));
    }

    /** The areas for city/county/town/community codes; null from the first code not found under its parent. */
    private Area[] areaPath(String... codes) {
        Area[] at = new Area[4];
        List<Area> level = seed.areas;
        for (int i = 0; i < 4 && level != null; i++) {
            at[i] = find(level, codes[i]);
            level = at[i] == null ? null : at[i].children;
        }
        return at;
    }

    private List<Area> atLevel(int n) {
        List<Area> list = seed.areas;
        for (int i = 1; i < n; i++) list = list.stream().flatMap(a -> a.children.stream()).collect(Collectors.toList());
        return list;
    }

    private static Area find(List<Area> list, String code) {
        return list.stream().filter(a -> a.code.equals(code)).findFirst().orElse(null);
    }

    private String store(Person p, String kind, byte[] bytes) {
        String path = "photos/" + p.sfzh + "/" + kind + ".jpg";
        files.put(path, bytes);
        return path;
    }

    /** The bytes of a base64 image (whitespace ignored) that ImageIO can read, else null. */
    private static byte[] decodeImage(String b64) {
        if (b64 == null || b64.isBlank()) return null;
        try {
            byte[] bytes = Base64.getDecoder().decode(b64.replaceAll("\\s", ""));
            return ImageIO.read(new ByteArrayInputStream(bytes)) != null ? bytes : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A small generated JPEG: 0 a face (oval on blue), 1 an ID card front, 2 an ID card back. */
    static byte[] jpeg(int w, int h, int tint, int kind) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double cx = kind == 1 ? 0.78 : 0.5, dx = (x - w * cx) / (w * (kind == 0 ? 0.32 : 0.13)), dy = (y - h * 0.45) / (h * 0.3);
                boolean inside = dx * dx + dy * dy < 1;
                int rgb = kind == 0 ? (inside ? 0xF0C8A0 : 0x3868B0) : (inside ? (kind == 1 ? 0x8090A0 : 0xD03030) : 0xE8ECF4);
                img.setRGB(x, y, rgb ^ tint);
            }
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** A zip (an APK is one) naming the offered version; no real Android package. */
    private byte[] apk() {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(); ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("stand-in APK, version " + seed.version.name + " (" + seed.version.code + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.finish();
            return out.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
