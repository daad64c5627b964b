/*
 * Stub backend: a stand-in for the app's PHP backend (https://cases.example/weekly/app/*.php and
 * the case, COVID and banner files under /weekly/files/, /weekly/covid_files/, /weekly/banner/,
 * the web pages under /weekly/mobile/html/),
 * the sponsor banner service (get_banner.php and its images on society.example and
 * kstr.radiology.or.kr) and the version service (http://version.example/app/android_version_check.php).
 *
 * It does the server's work from the JSON files in stubs/data (see start), copied to a temp folder
 * that every request reads and writes, so tests may change that copy (dataDir()) and never touch
 * the repo's files. HTTPS on 127.0.0.1:443 (keystore: System property "stub.keystore", default
 * target/stub-keystore.p12, password "changeit"), HTTP on 127.0.0.1:80; stubs/hosts points the
 * app's host names at 127.0.0.1. Alone: java -cp <android-all jar>:<classes> com.veltanor.stub.StubServer [dataDir]
 * (or mvn -B test-compile exec:java).
 */
package com.veltanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {

    /** Requests run one at a time against the data files. */
    private static final Object LOCK = new Object();

    private static final String[] ROW = {"sid", "case_no", "age", "sex", "dates", "chief", "deadline",
            "diagnosis", "name", "institution", "hit"};
    private static final String[] PROFILE = {"first_name", "middle_name", "last_name", "title", "country",
            "phone", "affiliation", "email"};
    private static final String[] EDITABLE = {"email_agree", "first_name", "middle_name", "last_name", "email",
            "title", "country", "phone", "affiliation", "affiliation_etc"};
    private static final String[] CONFERENCE = {"case_no", "case_title", "answer_title", "age", "sex", "name",
            "institution", "history", "chief", "lab", "definitive", "differential", "review", "discussion",
            "reference"};
    private static final String[] ANSWER = {"answers1", "answers2", "answers3", "answers4", "answers5", "diagnosis"};

    /** categories.json of the request being served (requests are serialised by LOCK). */
    private JSONArray cats;

    /**
     * Starts the server once per JVM (Robolectric may load this class in several class loaders, so
     * the guard is a System property). dataDir is copied to a temp folder that serves as the
     * working data; if a port is already taken by an earlier instance, that one is used.
     */
    public static synchronized void start(File dataDir) {
        if (System.getProperty("stub.server.started") != null) return;
        try {
            File copy = Files.createTempDirectory("stub-data").toFile();
            System.setProperty("stub.server.source", dataDir.getAbsolutePath());
            System.setProperty("stub.server.data", copy.getAbsolutePath());
            copyData();
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer handler = new StubServer();
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", handler);
                https.setExecutor(pool);
                https.start();
            } catch (BindException e) {
                System.err.println("stub server: port 443 in use, using the running instance");
            }
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                http.createContext("/", handler);
                http.setExecutor(pool);
                http.start();
            } catch (BindException e) {
                System.err.println("stub server: port 80 in use, using the running instance");
            }
            System.setProperty("stub.server.started", "true");
        } catch (Exception e) {
            throw new RuntimeException("stub server did not start", e);
        }
    }

    /** The working copy of the data that the server reads on each request (null before start). */
    public static File dataDir() {
        String d = System.getProperty("stub.server.data");
        return d == null ? null : new File(d);
    }

    /** Copies the original data over the working copy again, undoing what requests and tests changed. */
    public static void reset() {
        synchronized (LOCK) {
            try {
                copyData();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the server alone on args[0], else System property "stub.data", else stubs/data. */
    public static void main(String[] args) throws InterruptedException {
        start(new File(args.length > 0 ? args[0] : System.getProperty("stub.data", "stubs/data")));
        System.out.println("stub server on 127.0.0.1:443 and :80, data copy in " + dataDir());
        Thread.currentThread().join();
    }

    private static void copyData() throws IOException {
        Path from = new File(System.getProperty("stub.server.source")).toPath();
        Path to = dataDir().toPath();
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
            ks.load(in, pw);
        }
        // The JDK's own provider, whatever providers the test sandbox installs.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            Map<String, String> p = params(ex);
            Object reply;
            synchronized (LOCK) {
                reply = route(host, ex.getRequestURI().getPath(), p);
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof File) {
                send(ex, 200, type(((File) reply).getName()), Files.readAllBytes(((File) reply).toPath()));
            } else {
                String s = (String) reply;
                boolean json = s.startsWith("{") || s.startsWith("[");
                send(ex, 200, (json ? "application/json" : "text/plain") + "; charset=UTF-8",
                        s.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".html") || name.endsWith(".php")) return "text/html; charset=UTF-8";
        return "application/octet-stream";
    }

    /** Query string and form body (x-www-form-urlencoded, UTF-8); a key without "=" counts as "". */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (s == null || s.isEmpty()) continue;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                m.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private Object route(String host, String path, Map<String, String> p) throws Exception {
        switch (host) {
            case "society.example":
            case "kstr.radiology.or.kr":
                if (path.equals("/weekly/app/get_banner.php")) return sponsors(host);
                return file("sponsor", path, "/weekly/sponsor/");
            case "version.example":
                // The latest versionCode for the app name, digits only, no newline.
                if (path.equals("/app/android_version_check.php")) {
                    return obj("versions.json").optString(p.getOrDefault("code", ""), "");
                }
                return null;
            case "cases.example":
            case "localhost":
            case "127.0.0.1":
                if (path.startsWith("/weekly/app/") && path.endsWith(".php")) {
                    cats = arr("categories.json");
                    return api(path.substring("/weekly/app/".length()), p);
                }
                Object f = file("weekly", path, "/weekly/files/");
                if (f == null) f = file("covid", path, "/weekly/covid_files/");
                if (f == null) f = file("banner", path, "/weekly/banner/");
                if (f == null) f = file("web", path, "/weekly/mobile/html/");
                return f;
            default:
                return null;
        }
    }

    private static File file(String dir, String path, String prefix) throws IOException {
        if (!path.startsWith(prefix)) return null;
        File base = new File(dataDir(), "files/" + dir);
        File f = new File(base, path.substring(prefix.length()));
        return f.isFile() && f.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator) ? f : null;
    }

    /** The sponsor banners, with image names turned into addresses on the host asked. */
    private static String sponsors(String host) throws Exception {
        JSONObject s = obj("sponsors.json");
        JSONArray d = s.getJSONArray("data");
        for (int i = 0; i < d.length(); i++) {
            for (String k : new String[]{"android_img", "sub_android_img"}) {
                String v = d.getJSONObject(i).optString(k, "");
                if (!v.isEmpty() && !v.startsWith("http")) {
                    d.getJSONObject(i).put(k, "https://" + host + "/weekly/sponsor/" + v);
                }
            }
        }
        return s.toString();
    }

    // ---------------------------------------------------------------- the PHP endpoints

    private String api(String name, Map<String, String> p) throws Exception {
        String id = p.getOrDefault("id", "");
        String token = p.getOrDefault("token", "");
        switch (name) {
            case "banner.php": {
                // banners.json: "show" names the list served ("video", "image"; anything else: none).
                JSONObject b = obj("banners.json");
                JSONArray a = b.optJSONArray(b.optString("show"));
                return a == null ? "[]" : a.toString();
            }
            case "login.php": {
                JSONObject u = user(arr("users.json"), id);
                if (u == null) return "The ID does not exist.";
                if (!u.optString("passwd").equals(p.get("passwd"))) return "The password is incorrect.";
                register(token);
                return new JSONObject().put("resultList", pick(u, PROFILE)).toString();
            }
            case "token.php":
                register(token);
                return "OK";
            case "user_info.php": {
                JSONObject u = user(arr("users.json"), id);
                JSONObject r = pick(u == null ? new JSONObject() : u, PROFILE);
                r.put("affiliation_etc", u == null ? "" : u.optString("affiliation_etc"));
                r.put("email_agree", u == null ? "" : u.optString("email_agree"));
                return new JSONObject().put("resultList", r).toString();
            }
            case "user_update.php": {
                JSONArray users = arr("users.json");
                JSONObject u = user(users, id);
                if (u == null) return "The ID does not exist.";
                if (!u.optString("passwd").equals(p.get("passwd"))) return "The current password is incorrect.";
                for (String k : EDITABLE) u.put(k, p.getOrDefault(k, ""));
                // Outside country 115 the affiliation is typed in; the profile form shows a name
                // missing from affiliation_list.php as "Other" with affiliation_etc, so keep it there too.
                if (!u.optString("country").equals("115")) u.put("affiliation_etc", u.optString("affiliation"));
                if (!p.getOrDefault("newpasswd", "").isEmpty()) u.put("passwd", p.get("newpasswd"));
                save("users.json", users);
                return "Your information has been modified.";
            }
            case "country_list.php":
                return new JSONObject().put("resultList", arr("countries.json")).toString();
            case "affiliation_list.php": {
                JSONArray a = arr("affiliations.json"), r = new JSONArray();
                for (int i = 0; i < a.length(); i++) r.put(new JSONObject().put("office", a.getString(i)));
                return new JSONObject().put("resultList", r).toString();
            }
            case "get_alram.php": {
                JSONObject a = obj("alarms.json").optJSONObject(token);
                return alarm(a).toString();
            }
            case "set_alram.php": {
                String key = p.getOrDefault("alram", ""), v = p.getOrDefault("result", "");
                if (!key.matches("alram[12]") || !v.matches("[YN]")) return "N";
                JSONObject all = obj("alarms.json");
                all.put(token, alarm(all.optJSONObject(token)).put(key, v));
                save("alarms.json", all);
                return "Y";
            }
            case "new_case_list.php": {
                JSONArray old = rows(cases(c -> !isNew(c) && !isCovid(c)));
                while (old.length() > 10) old.remove(10);
                return new JSONObject().put("new", rows(cases(c -> isNew(c) && !isCovid(c))))
                        .put("old", old).toString();
            }
            case "weekly_case_list.php": {
                String cat = p.getOrDefault("category", "");
                return list(rows(cases(c -> !isNew(c) && !isCovid(c) && inCategory(c.opt("category"), cat))));
            }
            case "weekly_covid_19_list.php":
                return list(rows(cases(StubServer::isCovid)));
            case "weekly_case_info.php":
            case "weekly_covid_19_info.php": {
                boolean covid = name.startsWith("weekly_covid");
                String no = p.getOrDefault("case_no", "");
                JSONArray all = arr("cases.json"), r = new JSONArray();
                JSONObject c = find(all, no);
                if (c != null && (!covid || isCovid(c))) {
                    c.put("hit", String.valueOf(num(c.optString("hit")) + 1));
                    save("cases.json", all);
                    r.put(info(c, id));
                }
                return list(r);
            }
            case "yearList.php": {
                // Old weekly cases counted per year of their date, newest year first.
                TreeMap<String, int[]> years = new TreeMap<>(Collections.reverseOrder());
                for (JSONObject c : cases(c -> !isNew(c) && !isCovid(c))) {
                    int n = num(c.optString("case_no"));
                    int[] m = years.computeIfAbsent(c.optString("dates").substring(0, 4), k -> new int[]{n, n, 0});
                    m[0] = Math.min(m[0], n);
                    m[1] = Math.max(m[1], n);
                    m[2]++;
                }
                JSONArray r = new JSONArray();
                for (Map.Entry<String, int[]> e : years.entrySet()) {
                    r.put(new JSONObject().put("year", e.getKey()).put("min", e.getValue()[0])
                            .put("max", e.getValue()[1]).put("cnt", e.getValue()[2]));
                }
                return list(r);
            }
            case "categoryList.php":
                return list(cats);
            case "keyword.php": {
                TreeSet<String> words = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                for (JSONObject c : cases(c -> !isNew(c))) {
                    JSONArray k = c.optJSONArray("keyword");
                    for (int i = 0; k != null && i < k.length(); i++) words.add(k.getString(i));
                }
                JSONArray r = new JSONArray();
                for (String w : words) r.put(new JSONObject().put("keyword", w));
                return list(r);
            }
            case "weekly_case_search.php":
                return search(p);
            case "favor.php":
                return favor(id, p.getOrDefault("gubun", "1").equals("2") ? "image" : "case", p.getOrDefault("case", ""));
            case "favor_list.php": {
                JSONObject f = obj("favors.json").optJSONObject(id);
                JSONArray all = arr("cases.json"), cs = new JSONArray(), im = new JSONArray();
                JSONArray fc = f == null ? null : f.optJSONArray("case");
                for (int i = 0; fc != null && i < fc.length(); i++) {
                    JSONObject c = find(all, fc.getString(i));
                    if (c != null) cs.put(row(c).put("new", isNew(c) ? "Y" : "N"));
                }
                JSONArray fi = f == null ? null : f.optJSONArray("image");
                for (int i = 0; fi != null && i < fi.length(); i++) {
                    JSONObject[] gi = conference(fi.getString(i));
                    if (gi != null) im.put(imageRow(gi[1]));
                }
                return new JSONObject().put("case", cs).put("image", im).toString();
            }
            case "load_answer.php": {
                JSONObject a = answer(arr("answers.json"), id, p.getOrDefault("case", ""));
                return a == null ? "N" : pick(a, ANSWER).toString();
            }
            case "send_answer.php":
                return sendAnswer(id, p);
            case "answer_list.php":
                return answerList(id, p.getOrDefault("year", ""));
            case "point_list.php": {
                // Ranking: each user's stored points summed, highest first.
                JSONArray ans = arr("answers.json"), users = arr("users.json");
                Map<String, Integer> sum = new LinkedHashMap<>();
                for (int i = 0; i < ans.length(); i++) {
                    JSONObject a = ans.getJSONObject(i);
                    if (!a.isNull("point")) sum.merge(a.optString("id"), num(a.optString("point")), Integer::sum);
                }
                List<Map.Entry<String, Integer>> order = new ArrayList<>(sum.entrySet());
                order.sort((x, y) -> y.getValue() - x.getValue());
                JSONArray r = new JSONArray();
                for (Map.Entry<String, Integer> e : order) {
                    JSONObject u = user(users, e.getKey());
                    if (u == null) continue;
                    r.put(pick(u, "first_name", "middle_name", "last_name", "id")
                            .put("country_name", country(u.optString("country")))
                            .put("total_point", String.valueOf(e.getValue())));
                }
                return list(r);
            }
            case "image_conference_list.php": {
                JSONArray groups = arr("conference.json"), r = new JSONArray();
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject g = groups.getJSONObject(i);
                    JSONArray items = g.getJSONArray("items"), sub = new JSONArray();
                    for (int j = 0; j < items.length(); j++) sub.put(imageRow(items.getJSONObject(j)));
                    r.put(new JSONObject().put("sid", g.getInt("sid")).put("name", g.getString("name")).put("sub", sub));
                }
                return list(r);
            }
            case "image_conference_info.php": {
                JSONObject[] gi = conference(p.getOrDefault("sid", ""));
                JSONArray r = new JSONArray();
                if (gi != null) {
                    JSONObject it = gi[1];
                    JSONObject o = new JSONObject().put("file", files(it, "file")).put("file2", files(it, "file2"));
                    JSONObject[] cat = category(it.opt("category"));
                    o.put("cartA", cat == null ? JSONObject.NULL : cat[0].getString("name"));
                    o.put("cartB", cat == null ? JSONObject.NULL : cat[1].getString("name"));
                    o.put("sid", String.valueOf(it.get("sid"))).put("psid", String.valueOf(gi[0].get("sid")));
                    copy(it, o, CONFERENCE);
                    r.put(o);
                }
                return list(r);
            }
            default:
                return null;
        }
    }

    private String search(Map<String, String> p) throws Exception {
        String cat = p.getOrDefault("category", "");
        boolean or = "or".equals(p.get("gubun"));
        List<String> words = new ArrayList<>();
        for (String k : new String[]{"search1", "search2", "search3"}) {
            String w = p.getOrDefault(k, "").trim().toLowerCase();
            if (!w.isEmpty()) words.add(w);
        }
        JSONArray cs = new JSONArray(), im = new JSONArray();
        for (JSONObject c : cases(c -> !isNew(c))) {
            String text = c.optString("diagnosis") + " " + c.optString("chief") + " " + c.optJSONArray("keyword");
            if (inCategory(c.opt("category"), cat) && matches(text, words, or)) cs.put(row(c));
        }
        JSONArray groups = arr("conference.json");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray items = groups.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject it = items.getJSONObject(j);
                String text = it.optString("title") + " " + it.optString("case_title") + " " + it.optString("definitive");
                if (inCategory(it.opt("category"), cat) && matches(text, words, or)) im.put(imageRow(it));
            }
        }
        return new JSONObject().put("case", cs).put("image", im).toString();
    }

    private static boolean matches(String text, List<String> words, boolean or) {
        if (words.isEmpty()) return false;
        text = text.toLowerCase();
        for (String w : words) {
            if (text.contains(w) == or) return or;
        }
        return !or;
    }

    /** Toggles one favourite of a user and answers the state after the toggle. */
    private String favor(String id, String kind, String key) throws Exception {
        boolean known = kind.equals("image") ? conference(key) != null : find(arr("cases.json"), key) != null;
        if (user(arr("users.json"), id) == null || !known) return "N";
        JSONObject all = obj("favors.json");
        JSONObject f = all.optJSONObject(id);
        if (f == null) all.put(id, f = new JSONObject());
        JSONArray l = f.optJSONArray(kind);
        if (l == null) f.put(kind, l = new JSONArray());
        String state = "Y";
        for (int i = 0; i < l.length(); i++) {
            if (l.getString(i).equals(key)) {
                l.remove(i);
                state = "N";
                break;
            }
        }
        if (state.equals("Y")) l.put(key);
        save("favors.json", all);
        return state;
    }

    private String sendAnswer(String id, Map<String, String> p) throws Exception {
        String no = p.getOrDefault("case", "");
        if (user(arr("users.json"), id) == null) return "Please log in first.";
        JSONObject c = find(arr("cases.json"), no);
        if (c == null || !isNew(c)) return "This case is closed for answers.";
        if (p.getOrDefault("answers1", "").isEmpty()) return "You must have at least one answer.";
        JSONArray all = arr("answers.json");
        JSONObject a = answer(all, id, no);
        boolean modify = a != null;
        if (!modify) {
            all.put(a = new JSONObject().put("id", id).put("case_no", no));
            a.put("point", JSONObject.NULL).put("result", JSONObject.NULL);
        }
        for (String k : ANSWER) a.put(k, p.getOrDefault(k, ""));
        a.put("answer_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        save("answers.json", all);
        return modify ? "Your answers have been modified." : "Your answers have been submitted.";
    }

    /** The user's answers given in one year, with points and the C/D/S counts. */
    private String answerList(String id, String year) throws Exception {
        JSONArray ans = arr("answers.json"), cases = arr("cases.json"), r = new JSONArray();
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < ans.length(); i++) {
            JSONObject a = ans.getJSONObject(i);
            if (a.optString("id").equals(id) && !year.isEmpty() && a.optString("answer_date").startsWith(year)) mine.add(a);
        }
        mine.sort((x, y) -> num(y.optString("case_no")) - num(x.optString("case_no")));
        int total = 0;
        Map<String, Integer> count = new HashMap<>();
        for (JSONObject a : mine) {
            JSONObject c = find(cases, a.optString("case_no"));
            if (c == null) continue;
            JSONArray list = new JSONArray();
            for (int k = 1; k <= 5; k++) {
                if (!a.optString("answers" + k).isEmpty()) list.put(new JSONObject().put("answers", a.optString("answers" + k)));
            }
            JSONObject[] cat = category(c.opt("category"));
            String diagnosis = c.optString("diagnosis");
            r.put(new JSONObject().put("answerlist", list).put("case_no", c.optString("case_no"))
                    .put("age", c.optString("age")).put("sex", c.optString("sex"))
                    .put("case_date", c.optString("dates")).put("answer_date", a.optString("answer_date"))
                    .put("cartA", cat == null ? JSONObject.NULL : cat[0].getString("name"))
                    .put("cartB", cat == null ? JSONObject.NULL : cat[1].getString("name"))
                    .put("point", a.isNull("point") ? JSONObject.NULL : a.optString("point"))
                    .put("diagnosis", isNew(c) || diagnosis.isEmpty() ? JSONObject.NULL : diagnosis)
                    .put("newYN", isNew(c) ? "Y" : "N"));
            if (!a.isNull("point")) total += num(a.optString("point"));
            if (!a.isNull("result")) count.merge(a.optString("result"), 1, Integer::sum);
        }
        return new JSONObject().put("total_point", String.valueOf(total))
                .put("c", String.valueOf(count.getOrDefault("C", 0)))
                .put("d", String.valueOf(count.getOrDefault("D", 0)))
                .put("s", String.valueOf(count.getOrDefault("S", 0)))
                .put("resultList", r).toString();
    }

    // ---------------------------------------------------------------- replies built from the data

    /** A case as the list replies carry it. */
    private JSONObject row(JSONObject c) throws JSONException {
        JSONObject r = copy(c, new JSONObject(), ROW);
        JSONObject[] cat = category(c.opt("category"));
        r.put("cartA", cat == null ? "" : cat[0].getString("name"));
        r.put("cartB", cat == null ? "" : cat[1].getString("name"));
        return r.put("file", files(c, "file"));
    }

    /** A case as weekly_case_info.php / weekly_covid_19_info.php carry it, for user id. */
    private JSONObject info(JSONObject c, String id) throws Exception {
        String no = c.optString("case_no");
        JSONObject r = row(c).put("file2", files(c, "file2"));
        JSONArray kw = new JSONArray(), k = c.optJSONArray("keyword");
        for (int i = 0; k != null && i < k.length(); i++) kw.put(new JSONObject().put("key", k.getString(i)));
        r.put("keyword", kw);
        r.put("commentlist", c.optJSONArray("commentlist") == null ? new JSONArray() : c.getJSONArray("commentlist"));
        copy(c, r, "radiologic", "brief", "reference");
        // Applicants: the graded answers to this case (C correct, D different, S semi).
        JSONArray ans = arr("answers.json"), users = arr("users.json"), app = new JSONArray();
        for (int i = 0; i < ans.length(); i++) {
            JSONObject a = ans.getJSONObject(i);
            JSONObject u = user(users, a.optString("id"));
            if (!a.optString("case_no").equals(no) || a.isNull("result") || u == null) continue;
            String name = (u.optString("first_name") + " " + u.optString("middle_name")).trim() + " " + u.optString("last_name");
            String office = u.optString("affiliation").equals("Other") ? u.optString("affiliation_etc") : u.optString("affiliation");
            app.put(new JSONObject().put("applicants", a.optString("result"))
                    .put("country_name", country(u.optString("country"))).put("name", name).put("affiliation", office));
        }
        if (app.length() > 0) r.put("applicants", app);
        JSONObject f = obj("favors.json").optJSONObject(id);
        JSONArray fc = f == null ? null : f.optJSONArray("case");
        boolean fav = false;
        for (int i = 0; fc != null && i < fc.length(); i++) fav |= fc.getString(i).equals(no);
        r.put("favor", fav ? "Y" : "N");
        r.put("answer", answer(ans, id, no) == null ? "N" : "Y");
        return r;
    }

    private static JSONObject imageRow(JSONObject it) throws JSONException {
        return new JSONObject().put("sid", it.getInt("sid")).put("case_no", it.optString("case_no"))
                .put("title", it.optString("title"));
    }

    private static JSONArray files(JSONObject c, String key) {
        JSONArray a = c.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static String list(JSONArray a) throws JSONException {
        return new JSONObject().put("resultList", a).toString();
    }

    private JSONArray rows(List<JSONObject> cases) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject c : cases) r.put(row(c));
        return r;
    }

    // ---------------------------------------------------------------- data helpers

    /** The cases passing f, highest case number first. */
    private static List<JSONObject> cases(Predicate<JSONObject> f) throws Exception {
        JSONArray a = arr("cases.json");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            if (f.test(a.getJSONObject(i))) l.add(a.getJSONObject(i));
        }
        l.sort((x, y) -> num(y.optString("case_no")) - num(x.optString("case_no")));
        return l;
    }

    private static boolean isNew(JSONObject c) {
        return "Y".equals(c.optString("new"));
    }

    private static boolean isCovid(JSONObject c) {
        return "Y".equals(c.optString("covid"));
    }

    private static JSONObject find(JSONArray cases, String no) throws JSONException {
        for (int i = 0; i < cases.length(); i++) {
            if (cases.getJSONObject(i).optString("case_no").equals(no)) return cases.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject user(JSONArray users, String id) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            if (!id.isEmpty() && users.getJSONObject(i).optString("id").equals(id)) return users.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject answer(JSONArray answers, String id, String no) throws JSONException {
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            if (a.optString("id").equals(id) && a.optString("case_no").equals(no)) return a;
        }
        return null;
    }

    /** {group, item} of the image-conference item with that sid, or null. */
    private static JSONObject[] conference(String sid) throws Exception {
        JSONArray groups = arr("conference.json");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray items = groups.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                if (String.valueOf(items.getJSONObject(j).opt("sid")).equals(sid)) {
                    return new JSONObject[]{groups.getJSONObject(i), items.getJSONObject(j)};
                }
            }
        }
        return null;
    }

    /** {category, subcategory} for a subcategory sid, or null. */
    private JSONObject[] category(Object sub) {
        for (int i = 0; sub != null && i < cats.length(); i++) {
            JSONArray s = cats.optJSONObject(i).optJSONArray("cartB");
            for (int j = 0; s != null && j < s.length(); j++) {
                if (String.valueOf(s.optJSONObject(j).opt("sid")).equals(String.valueOf(sub))) {
                    return new JSONObject[]{cats.optJSONObject(i), s.optJSONObject(j)};
                }
            }
        }
        return null;
    }

    /** True when cat is empty, or is the sid of the item's category or subcategory. */
    private boolean inCategory(Object sub, String cat) {
        if (cat.isEmpty()) return true;
        JSONObject[] c = category(sub);
        return c != null && (String.valueOf(c[0].opt("sid")).equals(cat) || String.valueOf(c[1].opt("sid")).equals(cat));
    }

    private static String country(String sid) throws Exception {
        JSONArray a = arr("countries.json");
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString("sid").equals(sid)) return a.getJSONObject(i).optString("country");
        }
        return "";
    }

    /** Alarm settings of one token; a token never set has both on. */
    private static JSONObject alarm(JSONObject a) throws JSONException {
        return new JSONObject().put("alram1", a == null ? "Y" : a.optString("alram1", "Y"))
                .put("alram2", a == null ? "Y" : a.optString("alram2", "Y"));
    }

    /** Registers a push token with both alarms on, unless it is known already. */
    private static void register(String token) throws Exception {
        if (token.isEmpty()) return;
        JSONObject all = obj("alarms.json");
        if (all.has(token)) return;
        all.put(token, alarm(null));
        save("alarms.json", all);
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        return copy(from, new JSONObject(), keys);
    }

    /** Copies keys as they are (JSON null stays null); a missing key becomes "". */
    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String k : keys) to.put(k, from.has(k) ? from.get(k) : "");
        return to;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    private static JSONArray arr(String name) throws Exception {
        return new JSONArray(read(name));
    }

    private static JSONObject obj(String name) throws Exception {
        return new JSONObject(read(name));
    }

    private static void save(String name, Object json) throws Exception {
        String s = json instanceof JSONObject ? ((JSONObject) json).toString(1) : ((JSONArray) json).toString(1);
        Files.write(new File(dataDir(), name).toPath(), s.getBytes(StandardCharsets.UTF_8));
    }
}
