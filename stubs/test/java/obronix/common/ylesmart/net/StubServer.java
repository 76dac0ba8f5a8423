/*
 * Stand-in for the app's own REST server (NetConfig.requestHost: .../healthy/rest/user/...) and for the firmware and
 * app-version hosts (getfirmware?name=, NetConfig.firmwareHost and UpgService.upgUrl) with the downloads they point
 * to, which can't be had here. A loopback HTTP server (com.sun.net.httpserver) started in-process; start() binds the
 * port named by the system property ylesmart.requestHost when it is a loopback URL (the pom sets one for tests),
 * else a free port, and sets ylesmart.requestHost, ylesmart.firmwareHost and ylesmart.upgHost so the app points
 * at it. It keeps what the app sends (accounts, profile, picture, sport, blood and heart-rate/oxygen rows, SMS
 * codes, feedback) and answers from that in the JSON the app parses.
 */
package obronix.common.ylesmart.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Every request goes to one synchronized handler. The handler merges query and form fields into a
 * single map, then routes by path to the user calls, the firmware listing, stored downloads or
 * account pictures. It answers 404 when the route yields nothing. The stores are read and written
 * under the same instance lock as clear, addAccount and putFirmware. stop drops the single
 * instance, so a later start creates and binds a new server.
 */
public class StubServer {
    public static final String REST = "/healthy/rest", FIRMWARE = "/app_upload/index.php/home/index/getfirmware";
    private static StubServer server;

    /** A registered user and what the app has sent for it. */
    public static class Account {
        public String regionCode, mobile, pwd, userId;
        public JsonObject user = new JsonObject();              // last strUserInfo
        public byte[] pic;                                       // last UploadPicOfUser
        public final List<String[]> blood = new ArrayList<>();  // {detectTime, detectData}
        public final List<String[]> rateOx = new ArrayList<>(); // {detectTime, detectData}
        public final TreeMap<String, JsonObject> sport = new TreeMap<>(); // yyyyMMdd -> strSport
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by bare mobile
    private final Map<String, String> codes = new HashMap<>();           // region code + mobile -> code
    private final List<String[]> feedback = new ArrayList<>();           // {strMobile, userId, content}
    private final Map<String, String> firmwareVersions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        HttpServer h;
        try {
            h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        }
        http = h;
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server once (later calls give the same one) and points the app's hosts at it. */
    public static synchronized StubServer start() {
        if (server == null) {
            int port = 0;
            String host = System.getProperty("ylesmart.requestHost");
            if (host != null && host.startsWith("http://127.0.0.1:")) port = URI.create(host).getPort();
            try {
                server = new StubServer(port);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ylesmart.requestHost", server.url() + REST);
            System.setProperty("ylesmart.firmwareHost", server.url());
            System.setProperty("ylesmart.upgHost", server.url());
        }
        return server;
    }

    public static void main(String[] args) {
        System.out.println("stand-in server at " + start().url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port (the REST API is under url() + REST). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        synchronized (StubServer.class) {
            server = null;
        }
    }

    /** Forgets everything stored. */
    public synchronized void clear() {
        accounts.clear();
        codes.clear();
        feedback.clear();
        firmwareVersions.clear();
        files.clear();
    }

    /** Registers an account as UserRegister does; null when the mobile is taken. */
    public synchronized Account addAccount(String regionCode, String mobile, String pwd) {
        if (accounts.containsKey(mobile)) return null;
        Account a = new Account();
        a.regionCode = regionCode;
        a.mobile = mobile;
        a.pwd = pwd;
        a.userId = String.valueOf(10000 + accounts.size() + 1);
        accounts.put(mobile, a);
        return a;
    }

    public synchronized Account account(String mobile) {
        return accounts.get(mobile);
    }

    /** The last code "sent" by sendSms to this number (region code + mobile). */
    public synchronized String code(String strMobile) {
        return codes.get(bare(strMobile));
    }

    /** Each feedback as {strMobile, userId, content}. */
    public synchronized List<String[]> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Firmware (or, under the name YLsmart, the app) that getfirmware?name= offers, version and file. */
    public synchronized void putFirmware(String name, String version, byte[] file) {
        firmwareVersions.put(name.replace(" ", ""), version);
        files.put(name.replace(" ", ""), file);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = read(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), p);
        Object answer;
        if (path.startsWith(REST + "/user/")) {
            answer = user(path.substring(REST.length() + 6), p, type, body);
        } else if (path.equals(FIRMWARE)) {
            answer = firmware(p.get("name"));
        } else if (path.startsWith("/download/")) {
            answer = files.get(path.substring(10));
        } else if (path.startsWith(REST + "/pic/") && accounts.containsKey(path.substring(REST.length() + 5))) {
            answer = accounts.get(path.substring(REST.length() + 5)).pic;
        } else {
            answer = null;
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer
                : answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream"
                : "application/json; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    private Object user(String call, Map<String, String> p, String type, byte[] body) {
        Account a = accounts.get(p.get("strMobile"));
        JsonObject r = new JsonObject();
        switch (call) {
            case "Login":
                r.addProperty("status", a != null && a.pwd.equals(p.get("strPW")));
                if (a != null && a.pwd.equals(p.get("strPW"))) r.add("user", userJson(a));
                return r;
            case "UserRegister":
                r.addProperty("status", addAccount(p.get("regionCode"), p.get("strMobile"), p.get("strPW")) != null);
                return r;
            case "CheckMobileRegister":
                return String.valueOf(a != null);
            case "sendSms": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(bare(p.get("strMobile")), code);
                System.out.println("SMS to " + p.get("strMobile") + ": " + p.get("content").replace("$@$", code));
                r.addProperty("status", byRegion(p.get("strMobile")) != null);
                return r;
            }
            case "ChangePasswordByMobile": {
                a = byRegion(p.get("strMobile"));
                String code = codes.get(bare(p.get("strMobile")));
                boolean ok = a != null && code != null && code.equals(p.get("validationCode"));
                if (ok) {
                    a.pwd = p.get("newPassword");
                    codes.remove(bare(p.get("strMobile")));
                }
                r.addProperty("status", ok);
                return r;
            }
            case "AppendFeedback":
                feedback.add(new String[]{p.get("strMobile"), p.get("userId"), p.get("content")});
                r.addProperty("status", true);
                return r;
        }
        r.addProperty("status", a != null);
        if (a == null) return r;
        switch (call) {
            case "AppendUserInfoWithJsonResult":
                a.user = JsonParser.parseString(p.get("strUserInfo")).getAsJsonObject();
                return r;
            case "UploadPicOfUser":
                a.pic = part(type, body, "pic");
                r.addProperty("picUrl", url() + REST + "/pic/" + a.mobile);
                return r;
            case "AppendBloodOxUserHeartRateInfo":
                a.rateOx.add(new String[]{p.get("detectTime"), p.get("detectData")});
                return r;
            case "AppendPressureInfo":
                a.blood.add(new String[]{p.get("detectTime"), p.get("detectData")});
                return r;
            case "AppendUserSportInfoWithJsonResult":
                a.sport.put(p.get("dataStr"), JsonParser.parseString(p.get("strSport")).getAsJsonObject());
                return r;
            case "GetUserHeartRateBloodOxInfoByTime":
                return measures(a.rateOx, p);
            case "GetUserPressureInfoByTime":
                return measures(a.blood, p);
            case "GetUserSportDataByMobileTelephoneAndTime": {
                SimpleDateFormat day = format("yyyyMMdd", p);
                List<Object[]> rows = new ArrayList<>();
                for (Map.Entry<String, JsonObject> e : a.sport.entrySet()) {
                    JsonObject item = e.getValue().deepCopy();
                    long t = time(day, e.getKey());
                    item.addProperty("sportDate", t);
                    rows.add(new Object[]{t, item});
                }
                return page("userSportData", rows, p);
            }
        }
        return null;
    }

    /** Blood or heart-rate/oxygen rows: each posted value becomes {"avg", "plot"}. */
    private JsonObject measures(List<String[]> stored, Map<String, String> p) {
        SimpleDateFormat minute = format("yyyy-MM-dd HH:mm", p);
        List<Object[]> rows = new ArrayList<>();
        for (String[] row : stored) {
            JsonObject data = new JsonObject();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(row[1]).getAsJsonObject().entrySet()) {
                String plot = e.getValue().getAsString();
                int sum = 0, n = 0;
                for (String v : plot.split(",")) {
                    if (!v.trim().isEmpty()) {
                        sum += Integer.parseInt(v.trim());
                        n++;
                    }
                }
                JsonObject value = new JsonObject();
                value.addProperty("avg", n == 0 ? 0 : sum / n);
                value.addProperty("plot", plot);
                data.add(e.getKey(), value);
            }
            JsonObject item = new JsonObject();
            item.addProperty("detectTime", row[0]);
            item.add("data", data);
            rows.add(new Object[]{time(minute, row[0]), item});
        }
        return page("userData", rows, p);
    }

    /** The rows in (startTime, endTime], and whether any row lies at or before startTime. */
    private static JsonObject page(String key, List<Object[]> rows, Map<String, String> p) {
        long start = Long.parseLong(p.get("startTime")), end = Long.parseLong(p.get("endTime"));
        JsonArray list = new JsonArray();
        boolean before = false;
        for (Object[] row : rows) {
            long t = (Long) row[0];
            if (t > start && t <= end) list.add((JsonObject) row[1]);
            before |= t <= start;
        }
        JsonObject r = new JsonObject();
        r.add(key, list);
        r.addProperty("haveDataBeforeTime", before);
        return r;
    }

    private JsonObject firmware(String name) {
        JsonArray data = new JsonArray();
        String version = firmwareVersions.get(name);
        if (version != null) {
            JsonObject item = new JsonObject();
            if (version.matches("\\d+")) item.addProperty("version", Integer.parseInt(version));
            else item.addProperty("version", version);
            item.addProperty("download_url", url() + "/download/" + name);
            item.addProperty("size", String.valueOf(files.get(name).length));
            data.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("data", data);
        return r;
    }

    private JsonObject userJson(Account a) {
        JsonObject u = a.user.deepCopy();
        u.addProperty("userId", a.userId);
        u.addProperty("mobileTelephone", a.mobile);
        u.addProperty("regionCode", a.regionCode);
        if (a.pic != null) u.addProperty("picUrl", url() + REST + "/pic/" + a.mobile);
        return u;
    }

    /** The account whose region code + mobile is this number (reset sends it so). */
    private Account byRegion(String strMobile) {
        for (Account a : accounts.values()) {
            if ((bare(a.regionCode) + a.mobile).equals(bare(strMobile))) return a;
        }
        return null;
    }

    private static String bare(String number) {
        return number == null ? "" : number.replaceFirst("^(\\+|00)", "");
    }

    private static SimpleDateFormat format(String pattern, Map<String, String> p) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        if (p.get("timeZone") != null) f.setTimeZone(TimeZone.getTimeZone(p.get("timeZone")));
        return f;
    }

    private static long time(SimpleDateFormat f, String text) {
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of one part of a multipart/form-data body. */
    private static byte[] part(String type, byte[] body, String name) {
        String boundary = "--" + type.replaceFirst(".*boundary=", "").replace("\"", "").split(";")[0];
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
                return part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
