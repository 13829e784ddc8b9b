package stub.server;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the app's own backend (https://api.example, http/HttpConstant.java), which can't be
 * had here. Written from the app's calls in http/RequestService.java: every path is a POST,
 * form-encoded or multipart, the token in the "token" header (or part, for uploadImg), and every
 * answer is HTTP 200 with the envelope {errcode, errmsg, data}; -10000 means the token is unknown.
 * State lives in memory and every answer is computed from it. Verification codes are random per
 * phone and written to this server's log, the stand-in for the SMS; {@link #code} reads them.
 * Uploaded images and audio, the app release and the firmware are served back under /files/.
 * Listens on 127.0.0.1 only; {@link #main} starts it on a given port.
 */
public class BackendServer {
    private static final String P = "/App/v1_0/";
    /** The paths that are called without a token. */
    private static final List<String> OPEN = Arrays.asList(P + "User/regiest", P + "User/Login",
            P + "User/sendValidCode", P + "User/checkValidCode", P + "User/resetPwd");
    /** What "data" holds when a call fails, where the app reads it without checking errcode. */
    private static final Map<String, String> EMPTY = new HashMap<>();

    static {
        EMPTY.put(P + "Common/uploadImg", "{\"url\":\"\"}");
        EMPTY.put(P + "Common/uploadAudio", "{\"url\":\"\"}");
        EMPTY.put(P + "Temperature/getMemberLastTemper", "{\"temperature\":\"\"}");
        EMPTY.put(P + "Common/checkVersion", "{\"release\":{\"id\":0,\"version\":\"\",\"desc\":\"\",\"force\":0,\"apk_url\":\"\"}}");
        EMPTY.put(P + "Temperature/getHistoryByDay", "{\"list\":[]}");
        EMPTY.put(P + "Temperature/getAlarm", "{\"alarm_list\":[]}");
        EMPTY.put(P + "Temperature/getMemberTemperList", "{\"temper_list\":[]}");
        EMPTY.put(P + "MedicalRecord/getRecordList", "{\"record_list\":[]}");
        EMPTY.put(P + "NursingRecord/getRecordList", "{\"record_list\":[]}");
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();   // mobile -> {code, expiry ms}
    private final Map<Long, JsonObject> members = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> alarms = new LinkedHashMap<>();
    private final Map<String, JsonObject> temps = new TreeMap<>();     // "member:time" -> reading
    private final Map<String, JsonObject> records = new LinkedHashMap<>(); // "M|N:id" -> record
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();   // path -> HTTP status, 0: no answer
    private JsonObject release = JsonParser.parseString(EMPTY.get(P + "Common/checkVersion"))
            .getAsJsonObject().getAsJsonObject("release");
    private JsonObject ota = obj("ota_version", "0", "ota_file", "");
    private int nextUser = 1, nextAlarm = 1, nextRecord = 1;
    private long nextMember = 1;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[server] listening on " + server.url() + " (set -Dcsb.server=" + server.url() + ")");
    }

    /** The base address, e.g. http://127.0.0.1:8080/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last verification code sent to this phone, as the log shows it, or null. */
    public synchronized String code(String mobile) {
        String[] c = codes.get(mobile);
        return c == null ? null : c[0];
    }

    /** The app release that checkVersion offers; the apk is served at apk_url. */
    public synchronized void setRelease(int id, String version, String desc, int force, byte[] apk) {
        release = obj("id", id, "version", version, "desc", desc, "force", force,
                "apk_url", store("app.apk", apk));
    }

    /** The firmware that checkOTAVersion offers. */
    public synchronized void setOta(String version, byte[] bin) {
        ota = obj("ota_version", version, "ota_file", store("firmware.bin", bin));
    }

    /**
     * Makes every later request to path fail as a broken server or network would: status 0 closes
     * the connection unanswered, another status is sent with no body; null answers normally again.
     */
    public synchronized void setFailure(String path, Integer status) {
        if (status == null) failures.remove(path); else failures.put(path, status);
    }

    /** Runs one API call in-process, as if it came over HTTP; returns the envelope as JSON text. */
    public synchronized String call(String path, String token, Map<String, String> form) {
        return handle(path, token, form, new HashMap<>()).toString();
    }

    private synchronized JsonObject handle(String path, String token, Map<String, String> form, Map<String, byte[]> upload) {
        try {
            Integer user = token == null ? null : tokens.get(token);
            if (user == null && !OPEN.contains(path))
                throw new Fail(-10000, "登录已失效，请重新登录");
            return envelope(0, "ok", answer(path, user, form, upload));
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), JsonParser.parseString(EMPTY.getOrDefault(path, "{}")));
        } catch (RuntimeException e) {
            return envelope(-1, "参数错误", JsonParser.parseString(EMPTY.getOrDefault(path, "{}")));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        byte[] body = readAll(ex.getRequestBody());
        Integer failure;
        synchronized (this) {
            failure = failures.get(path);
        }
        if (failure != null) {
            if (failure > 0) ex.sendResponseHeaders(failure, -1);
            ex.close();
            return;
        }
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/files/")) {
            synchronized (this) {
                out = files.get(path.substring(7));
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            type = "application/octet-stream";
        } else {
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> upload = new HashMap<>();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("multipart/"))
                multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), form, upload);
            else
                urlEncoded(new String(body, StandardCharsets.UTF_8), form);
            String token = ex.getRequestHeaders().getFirst("token");
            if (token == null)
                token = form.get("token");
            JsonObject answer = handle(path, token, form, upload);
            System.out.println("[server] " + path + " " + form.keySet() + " -> " + answer.get("errcode"));
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement answer(String path, Integer user, Map<String, String> f, Map<String, byte[]> upload) {
        switch (path.startsWith(P) ? path.substring(P.length() - 1) : path) {
            case "/User/sendValidCode": {
                String mobile = need(f, "mobile", "手机号码不可为空");
                boolean known = userByMobile(mobile) != null;
                if ("1".equals(f.get("type")) && known) throw new Fail(1002, "该手机号已注册");
                if ("2".equals(f.get("type")) && !known) throw new Fail(1003, "该手机号未注册");
                String code = String.format(Locale.US, "%04d", random.nextInt(10000));
                codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + 600000)});
                System.out.println("[sms] " + mobile + " -> " + code);
                return new JsonObject();
            }
            case "/User/checkValidCode":
                checkCode(f);
                return new JsonObject();
            case "/User/regiest": {
                String mobile = checkCode(f);
                if (userByMobile(mobile) != null) throw new Fail(1002, "该手机号已注册");
                int id = nextUser++;
                users.put(id, obj("user_id", id, "user_name", mobile, "user_mobile", mobile, "user_nick_name", "",
                        "user_logo", "", "user_email", "", "user_sign", "", "user_province", "", "user_city", "", "user_area", ""));
                passwords.put(id, need(f, "password", "密码不可为空"));
                codes.remove(mobile);
                return login(id, newToken(id));
            }
            case "/User/Login": {
                Integer id = userByMobile(need(f, "mobile", "手机号码不可为空"));
                if (id == null) throw new Fail(1004, "账号不存在");
                if (!passwords.get(id).equals(f.get("password"))) throw new Fail(1005, "密码错误");
                return login(id, newToken(id));
            }
            case "/User/resetPwd": {
                String mobile = need(f, "mobile", "手机号码不可为空");
                Integer id = userByMobile(mobile);
                if (f.containsKey("old_password")) {
                    if (id == null || !passwords.get(id).equals(f.get("old_password")))
                        throw new Fail(1006, "原密码错误");
                } else {
                    checkCode(f);
                    if (id == null) throw new Fail(1003, "该手机号未注册");
                    codes.remove(mobile);
                }
                passwords.put(id, need(f, "password", "密码不可为空"));
                return new JsonObject();
            }
            case "/User/syncUserInfo":
                return login(user, tokenOf(user));
            case "/User/editUser": {
                JsonObject u = users.get(user);
                for (String k : new String[]{"user_nick_name", "user_logo", "user_email", "user_sign", "user_province", "user_city", "user_area"})
                    if (f.containsKey(k)) u.addProperty(k, f.get(k));
                return new JsonObject();
            }
            case "/User/editMember": {
                long id = Long.parseLong(f.getOrDefault("member_id", "0"));
                JsonObject m = members.get(id);
                if (m != null && m.get("owner").getAsInt() != user) throw new Fail(1010, "成员不存在");
                if (m == null) {
                    id = nextMember++;
                    m = obj("member_id", id, "owner", user);
                    members.put(id, m);
                }
                m.addProperty("member_name", f.getOrDefault("member_name", ""));
                m.addProperty("member_logo", f.getOrDefault("member_logo", ""));
                m.addProperty("member_sex", Integer.parseInt(f.getOrDefault("member_sex", "0")));
                m.addProperty("member_birth", Long.parseLong(f.getOrDefault("member_birth", "0")));
                return obj("member_id", String.valueOf(id));
            }
            case "/User/delMember": {
                long id = Long.parseLong(need(f, "member_id", "成员不存在"));
                JsonObject m = members.get(id);
                if (m != null && m.get("owner").getAsInt() == user) {
                    members.remove(id);
                    alarms.values().removeIf(a -> a.get("member_id").getAsLong() == id);
                }
                return new JsonObject();
            }
            case "/Temperature/reportTemp": {
                for (JsonElement e : JsonParser.parseString(need(f, "data_list", "数据为空")).getAsJsonArray()) {
                    JsonObject t = e.getAsJsonObject();
                    if (!t.has("temperature") || !t.has("member_id") || !t.has("local_time")) continue;
                    JsonObject m = members.get(t.get("member_id").getAsLong());
                    if (m == null || m.get("owner").getAsInt() != user) continue;
                    long time = t.get("local_time").getAsLong();
                    temps.put(String.format(Locale.US, "%d:%012d", m.get("member_id").getAsLong(), time),
                            obj("member_id", m.get("member_id").getAsLong(), "local_time", time,
                                    "temperature", t.get("temperature").getAsDouble(),
                                    "device_id", t.has("device_id") ? t.get("device_id").getAsString() : ""));
                }
                return new JsonObject();
            }
            case "/Temperature/getHistoryByDay": {
                long member = member(user, f).get("member_id").getAsLong();
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                TreeMap<String, JsonObject> days = new TreeMap<>();
                for (JsonObject t : temps.values()) {
                    if (t.get("member_id").getAsLong() != member) continue;
                    JsonObject d = dayOf(days, day.format(new Date(t.get("local_time").getAsLong() * 1000)));
                    double max = d.get("max").getAsDouble();
                    d.addProperty("max", Math.max(max, t.get("temperature").getAsDouble()));
                }
                for (JsonObject r : records.values()) {
                    if (r.get("member_id").getAsLong() != member) continue;
                    JsonObject d = dayOf(days, day.format(new Date(r.get("local_time").getAsLong() * 1000)));
                    String k = r.has("nursing_type") ? "n_count" : "m_count";
                    d.addProperty(k, d.get(k).getAsInt() + 1);
                }
                JsonArray list = new JsonArray();
                for (JsonObject d : days.descendingMap().values()) {
                    double max = d.remove("max").getAsDouble();
                    d.addProperty("max_temper", max > 0 ? two(max) : "");
                    list.add(d);
                }
                return obj("list", list);
            }
            case "/Temperature/getMemberLastTemper": {
                long member = member(user, f).get("member_id").getAsLong();
                JsonObject last = null;
                for (JsonObject t : temps.values())
                    if (t.get("member_id").getAsLong() == member) last = t;
                boolean recent = last != null && last.get("local_time").getAsLong() * 1000 > System.currentTimeMillis() - 300000;
                return obj("temperature", recent ? two(last.get("temperature").getAsDouble()) : "");
            }
            case "/Temperature/getMemberTemperList": {
                long member = member(user, f).get("member_id").getAsLong();
                long start = Long.parseLong(f.get("start_time")), end = Long.parseLong(f.get("end_time"));
                JsonArray list = new JsonArray();
                for (JsonObject t : temps.values()) {
                    long time = t.get("local_time").getAsLong();
                    if (t.get("member_id").getAsLong() == member && time >= start && time <= end)
                        list.add(obj("temperature", two(t.get("temperature").getAsDouble()), "local_time", time));
                }
                return obj("temper_list", list);
            }
            case "/Temperature/editAlarm": {
                long member = member(user, f).get("member_id").getAsLong();
                int id = Integer.parseInt(f.getOrDefault("alarm_id", "0"));
                if (!alarms.containsKey(id)) id = nextAlarm++;
                alarms.put(id, obj("alarm_id", id, "member_id", member, "phone_id", f.getOrDefault("phone_id", ""),
                        "temperature", f.getOrDefault("temperature", ""), "interval", Integer.parseInt(f.getOrDefault("interval", "0")),
                        "alarm_tag", f.getOrDefault("alram_tag", "1")));
                return obj("alarm_id", id);
            }
            case "/Temperature/getAlarm": {
                long member = member(user, f).get("member_id").getAsLong();
                JsonArray list = new JsonArray();
                for (JsonObject a : alarms.values())
                    if (a.get("member_id").getAsLong() == member) list.add(a.deepCopy());
                return obj("alarm_list", list);
            }
            case "/Temperature/delAlarm":
                member(user, f);
                alarms.remove(Integer.parseInt(f.getOrDefault("alarm_id", "0")));
                return new JsonObject();
            case "/Common/uploadImg":
            case "/Common/uploadAudio": {
                String part = path.endsWith("Img") ? "img" : "audio";
                byte[] file = upload.get(part);
                if (file == null) throw new Fail(1020, "文件为空");
                String name = f.getOrDefault(part, part);
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
                return obj("url", store(UUID.randomUUID() + ext, file));
            }
            case "/MedicalRecord/editRecord":
            case "/NursingRecord/editRecord": {
                boolean nurse = path.contains("Nursing");
                JsonObject r = record(user, f, nurse);
                if (nurse) {
                    r.addProperty("nursing_type", Integer.parseInt(f.getOrDefault("nursing_type", "0")));
                    r.add("nursing_detail", json(f.get("nursing_detail"), "{}"));
                } else {
                    r.addProperty("symptom", Integer.parseInt(f.getOrDefault("symptom", "0")));
                    for (String k : new String[]{"hospital", "department", "doctor", "result"})
                        r.addProperty(k, f.getOrDefault(k, ""));
                }
                return obj("record_id", r.get("record_id").getAsString());
            }
            case "/MedicalRecord/getRecordList":
            case "/NursingRecord/getRecordList": {
                long member = member(user, f).get("member_id").getAsLong();
                long start = Long.parseLong(f.get("start_time")), end = Long.parseLong(f.get("end_time"));
                String kind = path.contains("Nursing") ? "N:" : "M:";
                List<JsonObject> list = new ArrayList<>();
                for (Map.Entry<String, JsonObject> e : records.entrySet()) {
                    JsonObject r = e.getValue();
                    long time = r.get("local_time").getAsLong();
                    if (e.getKey().startsWith(kind) && r.get("member_id").getAsLong() == member && time >= start && time <= end)
                        list.add(r);
                }
                list.sort((a, b) -> Long.compare(a.get("local_time").getAsLong(), b.get("local_time").getAsLong()));
                JsonArray out = new JsonArray();
                list.forEach(out::add);
                return obj("record_list", out);
            }
            case "/Common/checkVersion":
                return obj("release", release.deepCopy());
            case "/Device/checkOTAVersion":
                return obj("ota", ota.deepCopy());
            case "/Device/reportDevice": {
                JsonObject d = device(need(f, "device_id", "设备号不能为空"));
                for (String k : new String[]{"phone_id", "member_id", "lat", "lon", "ota_v", "hard_v"})
                    d.addProperty(k, f.getOrDefault(k, ""));
                return new JsonObject();
            }
            case "/Device/getDeviceGuarantee":
                return obj("date", device(need(f, "device_id", "设备号不能为空")).get("guarantee").getAsString());
            case "/Common/feedback":
                need(f, "content", "反馈内容不能为空");
                feedback.add(obj("user_id", user, "content", f.get("content"),
                        "mobile", f.getOrDefault("mobile", ""), "email", f.getOrDefault("email", "")));
                return new JsonObject();
            default:
                throw new Fail(1404, "接口不存在");
        }
    }

    private JsonObject login(int id, String token) {
        JsonObject info = users.get(id).deepCopy();
        info.addProperty("upload", true);
        JsonArray list = new JsonArray();
        for (JsonObject m : members.values()) {
            if (m.get("owner").getAsInt() != id) continue;
            JsonObject c = m.deepCopy();
            c.remove("owner");
            c.addProperty("upload", true);
            list.add(c);
        }
        info.add("user_members", list);
        return obj("token", token, "user_info", info);
    }

    private String newToken(int id) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        return token;
    }

    private String tokenOf(int id) {
        for (Map.Entry<String, Integer> e : tokens.entrySet())
            if (e.getValue() == id) return e.getKey();
        return "";
    }

    private Integer userByMobile(String mobile) {
        for (JsonObject u : users.values())
            if (u.get("user_mobile").getAsString().equals(mobile)) return u.get("user_id").getAsInt();
        return null;
    }

    /** Checks the phone's code without using it up; returns the phone. */
    private String checkCode(Map<String, String> f) {
        String mobile = need(f, "mobile", "手机号码不可为空");
        String[] c = codes.get(mobile);
        if (c == null || !c[0].equals(f.get("code"))) throw new Fail(1007, "验证码错误");
        if (Long.parseLong(c[1]) < System.currentTimeMillis()) throw new Fail(1008, "验证码已过期");
        return mobile;
    }

    private JsonObject member(Integer user, Map<String, String> f) {
        JsonObject m = members.get(Long.parseLong(f.getOrDefault("member_id", "0")));
        if (m == null || m.get("owner").getAsInt() != user) throw new Fail(1010, "成员不存在");
        return m;
    }

    private JsonObject record(Integer user, Map<String, String> f, boolean nurse) {
        long member = member(user, f).get("member_id").getAsLong();
        String kind = nurse ? "N:" : "M:";
        JsonObject r = records.get(kind + f.getOrDefault("record_id", "0"));
        if (r == null) {
            int id = nextRecord++;
            r = obj("record_id", String.valueOf(id));
            records.put(kind + id, r);
        }
        r.addProperty("member_id", member);
        r.addProperty("temperature", two(Double.parseDouble(f.getOrDefault("temperature", "0"))));
        r.addProperty("local_time", Long.parseLong(f.getOrDefault("local_time", "0")));
        JsonObject remark = json(f.get("remark"), "{}").getAsJsonObject();
        if (!remark.has("text")) remark.addProperty("text", "");
        if (!remark.has("img")) remark.addProperty("img", "[]");
        if (!remark.has("audio")) remark.add("audio", new JsonArray());
        r.add("remark", remark);
        return r;
    }

    private JsonObject device(String id) {
        return devices.computeIfAbsent(id, k -> obj("device_id", k, "guarantee",
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 365L * 86400000))));
    }

    private static JsonObject dayOf(Map<String, JsonObject> days, String date) {
        return days.computeIfAbsent(date, k -> obj("date", k, "m_count", 0, "n_count", 0, "max", 0.0));
    }

    private String store(String name, byte[] bytes) {
        files.put(name, bytes);
        return url() + "files/" + name;
    }

    private static JsonElement json(String text, String otherwise) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e;
        } catch (RuntimeException ignored) {
        }
        return JsonParser.parseString(otherwise);
    }

    private static String need(Map<String, String> f, String key, String message) {
        String v = f.get(key);
        if (v == null || v.isEmpty()) throw new Fail(1001, message);
        return v;
    }

    private static String two(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        return obj("errcode", code, "errmsg", msg, "data", data);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void urlEncoded(String body, Map<String, String> form) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts go to form; file parts go to files, their file name to form under the part's name. */
    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String file = attribute(headers, "filename");
            if (name == null) continue;
            if (file == null) {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                form.put(name, file);
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
