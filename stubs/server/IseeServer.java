/*
 * IseeServer: the stand-in for the dance school's JSP backend that the isee1 app talks to (Cons.domain),
 * for tests and local runs. It is NOT the real server; it only answers the calls described in
 * stubs/server/README.md, from seed data in this folder.
 *
 * - Serves GET/POST /isee/appneed/NAME.jsp and the media files under /isee/files/ (from files/ beside this
 *   source, plus uploaded recordings, which are kept in memory).
 * - Data: one tab-separated file per table (NAME.tsv, a header line, lines starting with # are comments),
 *   loaded at start into memory; every call is answered from that data and writes change it. Nothing is
 *   written back to disk; reset() reloads the seed files.
 * - SMS codes, forgot-password requests and e-mail requests are only recorded (tables sms_codes,
 *   password_resets, email_requests); no SMS or e-mail is ever sent.
 * - Media URLs in the data are relative ("files/x.png") and are answered as absolute URLs built from the
 *   request's Host header, so they point at this server whatever its port.
 *
 * Run alone from the project root:  java stubs/server/IseeServer.java [port] [data folder]
 * In tests:  IseeServer s = IseeServer.start(0, new File("stubs/server")); ... s.port(); s.reset(); s.stop();
 */
package isee.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IseeServer {

    private final File dir;
    private final HttpServer http;
    private final ExecutorService pool;
    /** table name -> rows; every row maps column -> value ("" when empty). Guarded by this. */
    private final Map<String, List<Map<String, String>>> db = new HashMap<>();
    /** uploaded recordings, served under /isee/files/NAME */
    private final Map<String, byte[]> uploaded = new ConcurrentHashMap<>();
    private boolean verbose;

    private IseeServer(int port, File dir) throws IOException {
        this.dir = dir;
        reset();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "isee-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/isee/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0 = a free one) with the seed data of dir (the folder of this file). */
    public static IseeServer start(int port, File dir) throws IOException {
        return new IseeServer(port, dir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads every seed table and forgets uploaded files. */
    public synchronized void reset() {
        db.clear();
        uploaded.clear();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".tsv"));
        if (files == null) throw new UncheckedIOException(new IOException("no seed folder: " + dir.getAbsolutePath()));
        try {
            for (File f : files) db.put(f.getName().replace(".tsv", ""), readTable(f));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The rows of a table as they are now (an empty list when unknown); the rows themselves are the live ones. */
    public synchronized List<Map<String, String>> rows(String table) {
        return new ArrayList<>(t(table));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server");
        IseeServer s = start(port, dir);
        s.verbose = true;
        System.out.println("isee stand-in server: http://127.0.0.1:" + s.port() + "/isee/appneed/ (data "
                + dir.getPath() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ data

    private static List<Map<String, String>> readTable(File f) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] head = null;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] v = line.split("\t", -1);
            if (head == null) { head = v; continue; }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i], i < v.length ? v[i].trim() : "");
            rows.add(row);
        }
        return rows;
    }

    private List<Map<String, String>> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private static String g(Map<String, String> row, String col) {
        String v = row == null ? null : row.get(col);
        return v == null ? "" : v;
    }

    /** First row whose columns equal the given values (pairs col, value), or null. */
    private Map<String, String> find(String table, String... kv) {
        for (Map<String, String> r : t(table)) if (matches(r, kv)) return r;
        return null;
    }

    private List<Map<String, String>> all(String table, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : t(table)) if (matches(r, kv)) out.add(r);
        return out;
    }

    private static boolean matches(Map<String, String> r, String[] kv) {
        for (int i = 0; i < kv.length; i += 2) if (!g(r, kv[i]).equals(kv[i + 1])) return false;
        return true;
    }

    private Map<String, String> add(String table, String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
        t(table).add(row);
        return row;
    }

    private String nextIdx(String table) {
        int max = 0;
        for (Map<String, String> r : t(table)) max = Math.max(max, num(g(r, "idx")));
        return String.valueOf(max + 1);
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** Sorted by time sj, then idx, newest first. */
    private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        rows.sort(Comparator.comparing((Map<String, String> r) -> g(r, "sj"))
                .thenComparingInt(r -> num(g(r, "idx"))).reversed());
        return rows;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Map<String, String> user(String usernamex) {
        return usernamex.isEmpty() ? null : find("users", "usernamex", usernamex);
    }

    private boolean isTeacher(Map<String, String> u) {
        return u != null && g(u, "type").equals("teacher");
    }

    private String setting(String key) {
        return g(find("settings", "key", key), "value");
    }

    private String teacherName(String banjiidx) {
        return g(user(g(find("classes", "idx", banjiidx), "teacher")), "truename");
    }

    private List<Map<String, String>> classesOf(String teacher) {
        return teacher.isEmpty() ? new ArrayList<>() : all("classes", "teacher", teacher);
    }

    private boolean inClass(String usernamex, String banjiidx) {
        return find("class_students", "banjiidx", banjiidx, "usernamex", usernamex) != null;
    }

    /** Homework a student sees: of a class of theirs and, when limited to some students, including them. */
    private boolean seesHomework(String usernamex, Map<String, String> hw) {
        if (!inClass(usernamex, g(hw, "banjiidx"))) return false;
        String only = g(hw, "students");
        return only.isEmpty() || List.of(only.split(",")).contains(usernamex);
    }

    /** Submissions of the homework of one class. */
    private List<Map<String, String>> submissionsOfClass(String banjiidx) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> s : t("submissions"))
            if (g(find("homework", "idx", g(s, "zyidx")), "banjiidx").equals(banjiidx)) out.add(s);
        return out;
    }

    private int ungraded(String banjiidx) {
        int n = 0;
        for (Map<String, String> s : submissionsOfClass(banjiidx)) if (!g(s, "graded").equals("是")) n++;
        return n;
    }

    /** Albums: ding = likes and kan = views of all photos below; zi = number of sub-albums. */
    private int[] albumCounts(String albumIdx) {
        int ding = 0, kan = 0;
        for (Map<String, String> p : all("photos", "album", albumIdx)) {
            ding += all("photo_likes", "idx", g(p, "idx")).size();
            kan += num(g(p, "kan"));
        }
        for (Map<String, String> c : all("albums", "parentx", albumIdx)) {
            int[] sub = albumCounts(g(c, "idx"));
            ding += sub[0];
            kan += sub[1];
        }
        return new int[] {ding, kan};
    }

    // ------------------------------------------------------------------ http

    /** One call: its parameters (query and form body), raw body and the URL base for media. */
    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] body = new byte[0];
        String base;

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        /** One field: {name-begin}value{name-end}; relative media paths become absolute URLs. */
        String f(String name, String value) {
            if (value == null) value = "";
            if (value.startsWith("files/")) value = base + value;
            value = value.replace("\r", "").replace("\n", "<br>");
            return "{" + name + "-begin}" + value + "{" + name + "-end}";
        }

        /** Fields copied from a data row. */
        String fields(Map<String, String> row, String... cols) {
            StringBuilder sb = new StringBuilder();
            for (String c : cols) sb.append(f(c, g(row, c)));
            return sb.toString();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Url.bm on the client: URL-encoded UTF-8 with every "%" written as "bfh". */
    private static String bmDecode(String s) {
        return s.contains("bfh") ? decode(s.replace("bfh", "%")) : s;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.startsWith("/isee/files/")) {
                serveFile(ex, decode(path.substring("/isee/files/".length())));
                return;
            }
            if (!path.startsWith("/isee/appneed/") || !path.endsWith(".jsp")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring("/isee/appneed/".length(), path.length() - 4);
            Req r = new Req();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host) + "/isee/";
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            try (InputStream in = ex.getRequestBody()) {
                r.body = in.readAllBytes();
            }
            if (!name.equals("upload")) parseForm(new String(r.body, StandardCharsets.UTF_8), r.p);

            int status = 200;
            String reply;
            synchronized (this) {
                switch (name) {
                    case "editinfo", "liuyan", "pl" -> {
                        boolean ok = name.equals("editinfo") ? editinfo(r) : name.equals("liuyan") ? liuyan(r) : pl(r);
                        status = ok ? 200 : 400;
                        reply = ok ? "success" : "fail";
                    }
                    default -> reply = call(name, r);
                }
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("unknown call " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, status, "text/html; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = uploaded.get(name);
        File f = new File(dir, "files/" + name);
        if (data == null && name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".") && f.isFile())
            data = Files.readAllBytes(f.toPath());
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "mp4" -> "video/mp4";
            case "mp3" -> "audio/mpeg";
            case "ppt", "pptx" -> "application/vnd.ms-powerpoint";
            case "doc", "docx" -> "application/msword";
            case "xls", "xlsx" -> "application/vnd.ms-excel";
            case "pdf" -> "application/pdf";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ab = range.substring(6).trim().split("-", -1);
            int len = data.length, from, to;
            if (ab[0].isEmpty()) { // last N bytes
                from = Math.max(0, len - num(ab.length > 1 ? ab[1] : "0"));
                to = len - 1;
            } else {
                from = num(ab[0]);
                to = ab.length > 1 && !ab[1].isEmpty() ? Math.min(num(ab[1]), len - 1) : len - 1;
            }
            if (from >= len || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, data);
    }

    // ------------------------------------------------------------------ calls

    /** Answers a GET call; null for an unknown call. Runs under the lock. */
    private String call(String name, Req r) {
        String usernamex = r.p("usernamex");
        Map<String, String> u = user(usernamex);
        String idx = r.p("idx_canshu");
        switch (name) {
            // ---- session / account
            case "chkloginwhenpagebegin": {
                if (u == null || g(u, "deviceid").isEmpty()) return "CheckLogin_Fail_Wrong";
                return g(u, "deviceid").equals(r.p("deviceId")) ? "ok" : "CheckLogin_Fail_Other";
            }
            case "userlogin": {
                if (u == null) return "fail";
                if (!r.p("yzm").equals("1") && !g(u, "password").equals(r.p("passwordx"))) return "fail";
                String device = r.p("deviceId");
                for (Map<String, String> o : t("users")) // one device holds one logged-in user
                    if (!device.isEmpty() && g(o, "deviceid").equals(device)) o.put("deviceid", "");
                u.put("deviceid", device);
                return isTeacher(u) ? "teachersuc" : "success";
            }
            case "chkuserlogin": {
                String device = r.p("deviceId");
                Map<String, String> o = device.isEmpty() ? null : find("users", "deviceid", device);
                return o == null ? "none" : "{" + g(o, "usernamex") + "}";
            }
            case "gettzm": {
                if (r.p("phone").isEmpty() || r.p("yzm").isEmpty()) return "fail";
                add("sms_codes", "phone", r.p("phone"), "yzm", r.p("yzm"), "sj", now());
                return "ok";
            }
            case "wjmm": {
                if (u == null) return "fail";
                add("password_resets", "usernamex", usernamex, "sj", now());
                return "wjmmsuccess";
            }
            case "editpwd": {
                if (u == null || r.p("passwordx").isEmpty()) return "fail";
                u.put("password", r.p("passwordx"));
                return "success";
            }
            case "logout": {
                if (u == null) return "fail";
                u.put("deviceid", "");
                return "success";
            }

            // ---- profile, fixed pages, splash
            case "hychakan": {
                if (u == null) return "fail";
                return r.fields(u, "touxiang", "truename", "email") + r.f("g1webpage", setting("g1webpage"))
                        + r.f("g2webpage", setting("g2webpage")) + r.f("g3webpage", setting("g3webpage"));
            }
            case "guding": {
                if (!Set.of("g1", "g2", "g3").contains(idx)) return "fail";
                return r.f("jianjie", setting("guding_" + idx));
            }
            case "gudingflash":
                return r.f("pic", setting("flash_pic")) + r.f("jianjie", setting("flash_idx"));
            case "update":
                return r.f("version", setting("update_version")) + r.f("apk", setting("update_apk"));

            // ---- headlines, teacher home
            case "homet": return homet(r, usernamex);
            case "homenoticelist": {
                StringBuilder sb = new StringBuilder("{begin}");
                for (Map<String, String> n : newestFirst(new ArrayList<>(t("notices"))))
                    sb.append("{record-begin}").append(r.fields(n, "namex", "pic", "sj", "idx", "webpage")).append("{record-end}");
                return sb.append("{end}").toString();
            }
            case "noticechakan": {
                Map<String, String> n = find("notices", "idx", idx);
                if (n == null) return "fail";
                if (u != null && find("notice_reads", "usernamex", usernamex, "idx", idx) == null)
                    add("notice_reads", "usernamex", usernamex, "idx", idx);
                return r.fields(n, "idx", "namex", "sj", "pic", "jianjie", "webpage", "sfbm", "sffx");
            }
            case "noticebaoming": {
                Map<String, String> n = find("notices", "idx", idx);
                if (u == null || n == null || !g(n, "sfbm").equals("是")) return "fail";
                if (find("notice_signups", "usernamex", usernamex, "idx", idx) != null) return "Baoming_has";
                add("notice_signups", "usernamex", usernamex, "idx", idx, "sj", now());
                return "Baoming_success";
            }

            // ---- student homework
            case "homeworklist", "homeworklist-x": {
                String past = name.equals("homeworklist-x") ? "是" : "否";
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> hw : t("homework"))
                    if (g(hw, "past").equals(past) && u != null && seesHomework(usernamex, hw)) list.add(hw);
                return homeworkList(r, list);
            }
            case "noticehomework", "noticehomework-t": {
                Map<String, String> hw = find("homework", "idx", idx);
                if (hw == null) return "fail";
                return r.fields(hw, "idx", "namex", "pic", "sj", "video", "music", "chang", "ppt", "ppt1", "word",
                        "word1", "excel", "excel1") + r.f("teacher", teacherName(g(hw, "banjiidx")));
            }
            case "gkcs": {
                String zy = r.p("banjizuoyeidx");
                if (u == null || find("homework", "idx", zy) == null) return "fail";
                Map<String, String> v = find("homework_views", "usernamex", usernamex, "zyidx", zy);
                if (v == null) add("homework_views", "usernamex", usernamex, "zyidx", zy, "n", "1");
                else v.put("n", String.valueOf(num(g(v, "n")) + 1));
                return "ok";
            }
            case "uphomework1-x":
                return submissionList(r, all("submissions", "zyidx", r.p("zyidx")));
            case "uphomework1", "uphomework":
                return submissionList(r, all("submissions", "youxiu1", "是"));

            // ---- teacher: classes, assignment, grading
            case "appoin12": {
                String xingqi = bmDecode(r.p("xingqi"));
                StringBuilder sb = new StringBuilder("{begin}");
                for (Map<String, String> c : classesOf(isTeacher(u) ? usernamex : ""))
                    if (xingqi.isEmpty() || g(c, "xingqi").equals(xingqi))
                        sb.append("{record-begin}").append(classFields(r, c)).append("{record-end}");
                return sb.append("{end}").toString();
            }
            case "appoin13": {
                StringBuilder sb = new StringBuilder("{begin}");
                for (Map<String, String> cs : all("class_students", "banjiidx", r.p("banjiidx"))) {
                    Map<String, String> st = user(g(cs, "usernamex"));
                    if (st != null)
                        sb.append("{record-begin}").append(r.f("namex", g(st, "truename"))).append(r.f("sj", ""))
                                .append(r.fields(st, "idx", "usernamex")).append("{record-end}");
                }
                return sb.append("{end}").toString();
            }
            case "gappoin12-1", "gappoin12-2": { // classes with submissions to grade / graded
                StringBuilder sb = new StringBuilder("{begin}");
                for (Map<String, String> c : classesOf(isTeacher(u) ? usernamex : "")) {
                    int open = ungraded(g(c, "idx")), graded = submissionsOfClass(g(c, "idx")).size() - open;
                    if (name.equals("gappoin12-1") ? open > 0 : graded > 0)
                        sb.append("{record-begin}").append(classFields(r, c))
                                .append(r.f("jiaobiao", String.valueOf(open))).append("{record-end}");
                }
                return sb.append("{end}").toString();
            }
            case "uphomework-g1", "uphomework-g2": {
                String graded = name.equals("uphomework-g2") ? "是" : "否";
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> s : submissionsOfClass(r.p("banjiidx")))
                    if (g(s, "graded").equals("是") == graded.equals("是")) list.add(s);
                return submissionList(r, list);
            }
            case "homeworklist-t": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> c : classesOf(isTeacher(u) ? usernamex : ""))
                    list.addAll(all("homework", "banjiidx", g(c, "idx")));
                return homeworkList(r, list);
            }
            case "uphomework-t": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> c : classesOf(isTeacher(u) ? usernamex : ""))
                    for (Map<String, String> s : submissionsOfClass(g(c, "idx")))
                        if (g(s, "youxiu1").equals("是")) list.add(s);
                return submissionList(r, list);
            }
            case "appoin3": {
                StringBuilder sb = new StringBuilder("{begin}");
                for (Map<String, String> l : t("lessons"))
                    sb.append("{record-begin}").append(r.fields(l, "namex", "pic", "sj", "idx", "video")).append("{record-end}");
                return sb.append("{end}").toString();
            }
            case "fazuoye": return fazuoye(r, u);
            case "upload": return upload(r, u);

            // ---- submissions
            case "dcc": {
                Map<String, String> s = find("submissions", "idx", idx);
                if (u == null || s == null) return "fail";
                switch (r.p("fortype")) {
                    case "1":
                    case "3": {
                        String type = r.p("fortype");
                        if (find("reactions", "usernamex", usernamex, "idx", idx, "fortype", type) != null)
                            return type.equals("1") ? "DingCai_has" : "Cang_has";
                        add("reactions", "usernamex", usernamex, "idx", idx, "fortype", type);
                        return type.equals("1") ? "Ding_success" : "Cang_success";
                    }
                    case "2":
                        s.put("cai", String.valueOf(num(g(s, "cai")) + 1));
                        return "Cai_success";
                    default:
                        return "fail";
                }
            }

            // ---- videos
            case "pxsplist", "jcspsxlist": {
                StringBuilder sb = new StringBuilder("{begin}");
                for (Map<String, String> v : newestFirst(all("videos", "kind", name.replace("list", ""))))
                    sb.append("{record-begin}").append(r.fields(v, "namex", "pic", "sj", "idx", "video")).append("{record-end}");
                return sb.append("{end}").toString();
            }
            case "pxspchakan", "jcspsxchakan": {
                Map<String, String> v = find("videos", "idx", idx, "kind", name.replace("chakan", ""));
                if (v == null) return "fail";
                if (u != null && find("video_views", "usernamex", usernamex, "idx", idx) == null)
                    add("video_views", "usernamex", usernamex, "idx", idx);
                return r.fields(v, "idx", "namex", "sj", "pic", "video", "ppt", "ppt1", "word", "word1", "excel", "excel1");
            }

            // ---- wonderful moments
            case "woderfulmomentlist":
                return albumList(r, "", false);
            case "woderfulmomentlist1":
                return albumList(r, r.p("parentx"), true);
            case "woderfulmomentlist2": {
                StringBuilder sb = new StringBuilder("{begin}");
                for (Map<String, String> p : all("photos", "album", r.p("parentx")))
                    sb.append("{record-begin}").append(r.fields(p, "namex", "pic", "idx"))
                            .append(r.f("ding", String.valueOf(all("photo_likes", "idx", g(p, "idx")).size())))
                            .append(r.f("kan", g(p, "kan"))).append("{record-end}");
                return sb.append("{end}").toString();
            }
            case "woderfulmomentchakan": {
                Map<String, String> p = find("photos", "idx", idx);
                if (p == null) return "fail";
                p.put("kan", String.valueOf(num(g(p, "kan")) + 1));
                if (u != null && find("photo_views", "usernamex", usernamex, "idx", idx) == null)
                    add("photo_views", "usernamex", usernamex, "idx", idx);
                return r.fields(p, "idx", "namex", "pic", "pic1", "picsy", "kan")
                        + r.f("ding", String.valueOf(all("photo_likes", "idx", idx).size())) + r.f("email", g(u, "email"));
            }
            case "dingjcsj": {
                if (u == null || find("photos", "idx", idx) == null) return "fail";
                if (find("photo_likes", "usernamex", usernamex, "idx", idx) != null) return "DingCai_has";
                add("photo_likes", "usernamex", usernamex, "idx", idx);
                return "Ding_success";
            }
            case "email": {
                Map<String, String> p = find("photos", "idx", r.p("idx"));
                if (u == null || p == null || g(u, "email").isEmpty()) return "fail";
                add("email_requests", "usernamex", usernamex, "idx1", r.p("idx1"), "idx", r.p("idx"),
                        "email", g(u, "email"), "sj", now());
                return "ok";
            }
            default:
                return null;
        }
    }

    private String classFields(Req r, Map<String, String> c) {
        return r.fields(c, "namex", "sj", "idx", "riqi", "xingqi", "shijian", "jiaoshi");
    }

    private String homeworkList(Req r, List<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder("{begin}");
        for (Map<String, String> hw : newestFirst(list))
            sb.append("{record-begin}").append(r.fields(hw, "namex", "pic", "sj", "idx"))
                    .append(r.f("teacher", teacherName(g(hw, "banjiidx")))).append("{record-end}");
        return sb.append("{end}").toString();
    }

    /** A homework submission as a record (its homework name, media, student, likes and scores), newest first. */
    private String submissionList(Req r, List<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder("{begin}");
        for (Map<String, String> s : newestFirst(list)) {
            sb.append("{record-begin}")
                    .append(r.f("namex", g(find("homework", "idx", g(s, "zyidx")), "namex")))
                    .append(r.fields(s, "pic", "sj", "idx", "jietu", "lspy"))
                    .append(r.f("truename", g(user(g(s, "usernamex")), "truename")))
                    .append(r.f("ding", String.valueOf(all("reactions", "idx", g(s, "idx"), "fortype", "1").size())))
                    .append(r.fields(s, "cai", "a1", "a2", "a3", "a4", "a5", "a6", "youxiu1"))
                    .append("{record-end}");
        }
        return sb.append("{end}").toString();
    }

    /** Albums under parent ("" = top level); with withParent the parent of parent comes first (idx1, namex1). */
    private String albumList(Req r, String parent, boolean withParent) {
        StringBuilder sb = new StringBuilder("{begin}");
        if (withParent) {
            Map<String, String> up = find("albums", "idx", g(find("albums", "idx", parent), "parentx"));
            sb.append(r.f("idx1", g(up, "idx"))).append(r.f("namex1", g(up, "namex")));
        }
        for (Map<String, String> a : all("albums", "parentx", parent)) {
            int[] c = albumCounts(g(a, "idx"));
            sb.append("{record-begin}").append(r.fields(a, "namex", "pic", "idx"))
                    .append(r.f("ding", String.valueOf(c[0]))).append(r.f("kan", String.valueOf(c[1])))
                    .append(r.f("zi", String.valueOf(all("albums", "parentx", g(a, "idx")).size())))
                    .append("{record-end}");
        }
        return sb.append("{end}").toString();
    }

    private String homet(Req r, String usernamex) {
        int toutiao = 0, jcsj = 0, jcspsx = 0, pxsp = 0, zuoyet = 0, yaogai = 0;
        for (Map<String, String> n : t("notices"))
            if (find("notice_reads", "usernamex", usernamex, "idx", g(n, "idx")) == null) toutiao++;
        for (Map<String, String> p : t("photos"))
            if (find("photo_views", "usernamex", usernamex, "idx", g(p, "idx")) == null) jcsj++;
        for (Map<String, String> v : t("videos")) {
            if (find("video_views", "usernamex", usernamex, "idx", g(v, "idx")) != null) continue;
            if (g(v, "kind").equals("jcspsx")) jcspsx++;
            if (g(v, "kind").equals("pxsp")) pxsp++;
        }
        for (Map<String, String> c : classesOf(isTeacher(user(usernamex)) ? usernamex : "")) {
            zuoyet += all("homework", "banjiidx", g(c, "idx"), "past", "否").size();
            yaogai += ungraded(g(c, "idx"));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(r.f("toutiao", "" + toutiao)).append(r.f("jcsj", "" + jcsj)).append(r.f("jcspsx", "" + jcspsx))
                .append(r.f("pxsp", "" + pxsp)).append(r.f("zuoyet", "" + zuoyet)).append(r.f("yaogai", "" + yaogai));
        for (int i = 1; i <= 4; i++)
            sb.append(r.f("qihuantu" + i, setting("qihuantu" + i))).append(r.f("qihuanweb" + i, setting("qihuanweb" + i)));
        return sb.toString();
    }

    /** Teacher assigns lessons (idx2 "3,5,") to a class, or to some of its students (idx1 "u1,u2,"). */
    private String fazuoye(Req r, Map<String, String> u) {
        String banjiidx = r.p("banjiidx");
        Map<String, String> c = find("classes", "idx", banjiidx);
        if (c == null || u == null || !g(c, "teacher").equals(g(u, "usernamex"))) return "fail";
        StringBuilder students = new StringBuilder();
        if (!r.p("idx1").isEmpty()) {
            for (String s : r.p("idx1").split(","))
                if (!s.isBlank() && inClass(s.trim(), banjiidx) && students.indexOf(s.trim() + ",") < 0)
                    students.append(s.trim()).append(',');
            if (students.length() == 0) return "fail";
        }
        List<Map<String, String>> lessons = new ArrayList<>();
        for (String l : r.p("idx2").split(",")) {
            Map<String, String> lesson = l.isBlank() ? null : find("lessons", "idx", l.trim());
            if (lesson != null && !lessons.contains(lesson)) lessons.add(lesson);
        }
        if (lessons.isEmpty()) return "fail";
        String xingqi = bmDecode(r.p("xingqi"));
        for (Map<String, String> l : lessons) {
            Map<String, String> hw = add("homework", "idx", nextIdx("homework"), "banjiidx", banjiidx, "sj", now());
            for (String col : List.of("namex", "pic", "video", "music", "chang", "ppt", "ppt1", "word", "word1", "excel", "excel1"))
                hw.put(col, g(l, col));
            hw.put("past", "否");
            hw.put("students", students.toString());
            hw.put("lesson", g(l, "idx"));
            hw.put("xingqi", xingqi);
        }
        return "success";
    }

    /** A recording: a student's becomes a new ungraded submission, a teacher's the homework's demo video. */
    private String upload(Req r, Map<String, String> u) {
        String zyidx = r.p("zyidx");
        Map<String, String> hw = find("homework", "idx", zyidx);
        if (u == null || hw == null || r.body.length == 0) return "fail";
        String file = "upload-" + (t("uploads").size() + 1) + ".mp4";
        uploaded.put(file, r.body);
        add("uploads", "name", file, "usernamex", g(u, "usernamex"), "zyidx", zyidx,
                "size", String.valueOf(r.body.length), "sj", now());
        if (isTeacher(u)) {
            hw.put("video", "files/" + file);
        } else {
            Map<String, String> s = add("submissions", "idx", nextIdx("submissions"), "zyidx", zyidx,
                    "usernamex", g(u, "usernamex"), "pic", "files/" + file, "jietu", "files/gray.png", "sj", now(),
                    "lspy", "", "cai", "0");
            for (int i = 1; i <= 6; i++) s.put("a" + i, "0");
            s.put("youxiu1", "否");
            s.put("graded", "否");
        }
        return "success";
    }

    private boolean editinfo(Req r) {
        Map<String, String> u = user(r.p("usernamex"));
        if (u == null || r.p("truename").isBlank() || r.p("email").isBlank()) return false;
        u.put("truename", r.p("truename").trim());
        u.put("email", r.p("email").trim());
        return true;
    }

    private boolean liuyan(Req r) {
        if (user(r.p("hy")) == null || r.p("namex").isBlank() || r.p("jianjie").isBlank()) return false;
        add("feedback", "hy", r.p("hy"), "namex", r.p("namex"), "jianjie", r.p("jianjie"), "sj", now());
        return true;
    }

    /** Grades a submission: a1..a6 must be 1-5; youxiu1 是/否 ("" keeps the row's flag). */
    private boolean pl(Req r) {
        Map<String, String> s = find("submissions", "idx", r.p("idx"));
        if (s == null) return false;
        for (int i = 1; i <= 6; i++) {
            int a = num(r.p("a" + i));
            if (a < 1 || a > 5) return false;
        }
        String youxiu = r.p("youxiu1");
        if (!youxiu.isEmpty() && !youxiu.equals("是") && !youxiu.equals("否")) return false;
        for (int i = 1; i <= 6; i++) s.put("a" + i, String.valueOf(num(r.p("a" + i))));
        if (!youxiu.isEmpty()) s.put("youxiu1", youxiu);
        else if (g(s, "youxiu1").isEmpty()) s.put("youxiu1", "否");
        s.put("graded", "是");
        return true;
    }
}
