// Stand-in replacement of the app's server and of WeChat's two sign-in calls (written from the app's calls).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FlowerServer {
    /** Credit granted when the personal data is accepted (the app says 5000 yuan). */
    static final long GRANT = 500000;
    private static FlowerServer app;

    public final String base, wechat;
    public Store store;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Random rnd = new Random();
    final JsonObject catalogue, seed;
    final JsonArray areas;
    final Shop shop;
    final Money money;
    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();

    /** One server per JVM (per class loader), on 127.0.0.1 at a free port; sets flower.server and flower.wechat. */
    public static synchronized FlowerServer startForApp() {
        if (app == null) {
            try {
                app = new FlowerServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("flower.server", app.base);
            System.setProperty("flower.wechat", app.wechat);
        }
        return app;
    }

    public FlowerServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        wechat = "http://127.0.0.1:" + http.getAddress().getPort();
        base = wechat + "/api";
        catalogue = load("catalogue.json").getAsJsonObject();
        seed = load("seed.json").getAsJsonObject();
        areas = load("areas.json").getAsJsonArray();
        shop = new Shop(this);
        money = new Money(this);
        reset();
        userRoutes();
        shop.routes();
        money.routes();
        otherRoutes();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "flower-server");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(http::start);
        starter.setDaemon(true); // its daemon flag passes to the server's own thread, so the JVM may end
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        System.out.println("[flower-server] listening on " + base);
    }

    /** The last SMS code "sent" to this phone. */
    public synchronized String smsCode(String phone) {
        return store.codes.get(phone);
    }

    /** Forgets users, orders, payments; the data files stay. */
    public synchronized void reset() {
        store = new Store();
    }

    /** The warehouse stand-in: a paid order is shipped (also done by itself after flower.shipDelay ms, default 60 s). */
    public synchronized boolean ship(String orderId) {
        Store.Order o = store.orders.get(orderId);
        if (o == null || !"WAIT_DELIVER".equals(o.status)) {
            return false;
        }
        o.status = "WAIT_RECEIVE";
        return true;
    }

    // ---- routing ----

    interface H {
        Object go(Req r) throws Exception;
    }

    static class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static Fail fail(String code, String message) {
        return new Fail(400, code, message);
    }

    static class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    class Req {
        Matcher m;
        Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();
        Store.User user;
        String token, newToken;

        String q(String k) {
            String v = q.get(k);
            if (v == null || v.trim().isEmpty() || v.equals("null")) {
                throw fail("10001", "缺少参数: " + k);
            }
            return v;
        }

        String opt(String k) {
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        String s(String k) {
            String v = opt(k);
            if (v == null || v.trim().isEmpty()) {
                throw fail("10001", "缺少参数: " + k);
            }
            return v;
        }

        long fen(String v) {
            try {
                long f = Math.round(Double.parseDouble(v));
                if (f > 0) {
                    return f;
                }
            } catch (NumberFormatException e) {
                // falls through
            }
            throw fail("10070", "金额不正确");
        }

        int i(String k) {
            try {
                return Integer.parseInt(q(k));
            } catch (NumberFormatException e) {
                throw fail("10001", "参数错误: " + k);
            }
        }
    }

    void route(String method, String pattern, boolean auth, H h) {
        routes.add(new Object[]{method, Pattern.compile(pattern), auth, h});
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object res;
        String path = ex.getRequestURI().getPath();
        try {
            Req r = new Req();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) {
                        r.q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                    }
                }
            }
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    r.body = gson.fromJson(text, JsonObject.class);
                } catch (RuntimeException e) {
                    throw fail("10002", "请求格式错误");
                }
            }
            r.token = ex.getRequestHeaders().getFirst("x-auth-token");
            Object[] found = null;
            for (Object[] rt : routes) {
                Matcher m = ((Pattern) rt[1]).matcher(path);
                if (rt[0].equals(ex.getRequestMethod()) && m.matches()) {
                    r.m = m;
                    found = rt;
                    break;
                }
            }
            if (found == null) {
                throw new Fail(404, "404", "接口不存在");
            }
            synchronized (this) {
                r.user = r.token == null ? null : store.users.get(store.tokens.get(r.token));
                if ((Boolean) found[2] && r.user == null) {
                    throw new Fail(401, "401", "您还未登录,请先登录");
                }
                res = ((H) found[3]).go(r);
            }
            if (r.newToken != null) {
                ex.getResponseHeaders().set("x-auth-token", r.newToken);
            }
        } catch (Fail f) {
            status = f.status;
            res = map("code", f.code, "message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            res = map("code", "500", "message", "服务器内部错误");
        }
        Raw raw = res instanceof Raw ? (Raw) res : new Raw((res == null ? "" : res instanceof String ? (String) res
                : gson.toJson(res)).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        System.out.println("[flower-server] " + ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    // ---- users ----

    private void userRoutes() {
        route("POST", "/api/user/sms", false, r -> {
            String phone = phone(r.q("phone"));
            boolean register = "true".equals(r.q.get("register"));
            if (register && store.byPhone(phone) != null) {
                throw fail("10010", "该手机号已注册");
            }
            if (!register && store.byPhone(phone) == null) {
                throw fail("10011", "该手机号未注册");
            }
            String code = String.format("%06d", rnd.nextInt(1000000));
            store.codes.put(phone, code);
            System.out.println("[flower-server] 短信: 发送验证码 " + code + " 到 " + phone);
            return quote("验证码已发送");
        });
        route("POST", "/api/user/sms/check", false, r -> {
            code(r.q("phone"), r.q("code"));
            return "true";
        });
        route("POST", "/api/user/register", false, r -> {
            String phone = phone(r.q("phone")), password = r.q("password");
            code(phone, r.q("code"));
            if (store.byPhone(phone) != null) {
                throw fail("10010", "该手机号已注册");
            }
            store.codes.remove(phone);
            Store.User u = new Store.User();
            u.id = store.next("U");
            u.phone = phone;
            u.password = password;
            u.created = System.currentTimeMillis();
            u.inviteCode = "YQ" + u.id.substring(1);
            shop.givePrizes(u);
            store.users.put(u.id, u);
            return signIn(r, u);
        });
        route("POST", "/api/user/login", false, r -> {
            Store.User u = store.byPhone(r.q("phone"));
            if (u == null || !u.password.equals(r.q("password"))) {
                throw fail("10020", "手机号或密码错误");
            }
            return signIn(r, u);
        });
        route("POST", "/api/user/logout", true, r -> {
            store.tokens.remove(r.token);
            return quote("已退出登录");
        });
        route("POST", "/api/user/password/reset", false, r -> {
            String phone = r.q("phone");
            code(phone, r.q("code"));
            Store.User u = store.byPhone(phone);
            if (u == null) {
                throw fail("10011", "该手机号未注册");
            }
            u.password = r.q("password");
            store.codes.remove(phone);
            return quote("密码已重置");
        });
        route("POST", "/api/user/password", true, r -> {
            if (!r.user.password.equals(r.q("oldPassword"))) {
                throw fail("10021", "原密码错误");
            }
            r.user.password = r.q("newPassword");
            return quote("密码修改成功");
        });
        route("GET", "/api/user/current", true, r -> userInfo(r.user));
        route("POST", "/api/user/feedback", true, r -> {
            store.feedback.add(new String[]{r.user.id, r.s("content")});
            return quote("提交成功");
        });
        route("POST", "/api/user/invite", true, r -> {
            String code = r.q("code");
            if (r.user.invitedBy != null) {
                throw fail("10040", "您已填写过邀请码");
            }
            boolean known = shop.seller(code) != null;
            for (Store.User u : store.users.values()) {
                known |= u != r.user && code.equals(u.inviteCode);
            }
            if (!known) {
                throw fail("10041", "邀请码不存在");
            }
            r.user.invitedBy = code;
            return quote("邀请码已保存");
        });
        route("GET", "/api/user/name", true, r -> {
            String key = r.q.containsKey("phone") ? r.q("phone") : r.q("account");
            Store.User u = store.byPhone(key) != null ? store.byPhone(key) : store.users.get(key);
            if (u == null) {
                throw new Fail(404, "10012", "该用户不存在");
            }
            return quote(displayName(u));
        });
        route("POST", "/api/user/auth", true, r -> {
            Store.User u = r.user;
            if (u.authed) {
                throw fail("10030", "您已完成认证");
            }
            JsonObject province = area(r.s("province"), 0), city = area(r.s("city"), province.get("id").getAsInt());
            JsonObject school = area(r.s("school"), city.get("id").getAsInt());
            u.userName = r.s("userName");
            u.authOffline = map("actualName", u.userName, "idNo", r.s("idNo"), "provinceItem", province, "cityItem", city,
                    "schoolItem", school, "campus", r.s("campus"), "room", r.s("room"), "level", r.opt("level"));
            u.authed = true;
            u.total = GRANT;
            u.current = GRANT;
            return quote("认证成功");
        });
        route("GET", "/api/user/address", true, r -> r.user.addresses);
        route("POST", "/api/user/address", true, r -> {
            Store.Address a = gson.fromJson(r.body, Store.Address.class);
            r.s("consigneeName");
            phone(r.s("consigneeMobile"));
            r.s("address");
            area(r.s("province"), 0);
            area(r.s("city"), a.province);
            List<Store.Address> list = r.user.addresses;
            if (a.id == null || a.id.isEmpty()) {
                a.id = store.next("A");
                list.add(a);
            } else {
                list.set(list.indexOf(address(r.user, a.id)), a);
            }
            if (a.defaultAddress) {
                for (Store.Address o : list) {
                    o.defaultAddress = o == a;
                }
            }
            return a;
        });
        route("POST", "/api/user/address/([^/]+)/delete", true, r -> {
            Store.Address a = address(r.user, r.m.group(1));
            if (a.defaultAddress) {
                throw fail("10091", "默认地址不能删除");
            }
            r.user.addresses.remove(a);
            return quote("删除成功");
        });
        route("GET", "/api/area/province", false, r -> children(0));
        route("GET", "/api/area/(\\d+)", false, r -> children(Integer.parseInt(r.m.group(1))));
    }

    private Object signIn(Req r, Store.User u) {
        r.newToken = java.util.UUID.randomUUID().toString();
        store.tokens.put(r.newToken, u.id);
        return userInfo(u);
    }

    Map<String, Object> userInfo(Store.User u) {
        return map("id", u.id, "userName", u.userName, "telNo", u.phone, "displayUrl", img("avatar-" + u.id),
                "qrcodeUrl", img("qrcode-" + u.id), "authenticate", u.authed ? status("AUTHED", "认证成功") : status("TO_AUTH", "立即认证"),
                "userAuthOffline", u.authOffline, "userCredit", map("totalCredit", u.total, "currentCredit", u.current),
                "walletBalance", u.balance, "inviteCode", u.inviteCode);
    }

    String displayName(Store.User u) {
        return u.userName.isEmpty() ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.userName;
    }

    private String phone(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw fail("10003", "手机号格式不正确");
        }
        return phone;
    }

    private void code(String phone, String code) {
        if (!code.equals(store.codes.get(phone))) {
            throw fail("10013", "验证码错误");
        }
    }

    Store.Address address(Store.User u, String id) {
        for (Store.Address a : u.addresses) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        throw new Fail(404, "10090", "收货地址不存在");
    }

    private JsonObject area(String id, int pid) {
        for (JsonElement e : areas) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("id").getAsString().equals(id) && a.get("pid").getAsInt() == pid) {
                return a;
            }
        }
        throw fail("10031", "所选地区或学校不存在");
    }

    private List<JsonObject> children(int pid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : areas) {
            if (e.getAsJsonObject().get("pid").getAsInt() == pid) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    // ---- app versions, files, WeChat ----

    private void otherRoutes() {
        route("GET", "/api/app/check", false, r -> {
            String[] a = latest(r.q("app"), r.q("platform")).get("version").getAsString().split("\\."), b = r.q("version").split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int d = num(a, i) - num(b, i);
                if (d != 0) {
                    return d > 0 ? "true" : "false";
                }
            }
            return "false";
        });
        route("GET", "/api/app/latest", false, r -> {
            JsonObject a = latest(r.q("app"), r.q("platform"));
            return map("app", a.get("app").getAsString(), "platform", a.get("platform").getAsString(), "version", a.get("version").getAsString(),
                    "description", a.get("description").getAsString(), "url", base + "/app/download/" + a.get("file").getAsString());
        });
        route("GET", "/api/app/download/([^/]+)", false, r -> {
            for (JsonElement e : seed.getAsJsonArray("apps")) {
                if (e.getAsJsonObject().get("file").getAsString().equals(r.m.group(1))) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(out)) {
                        zip.putNextEntry(new ZipEntry("README.txt"));
                        zip.write(("stand-in package " + r.m.group(1) + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                    return new Raw(out.toByteArray(), "application/vnd.android.package-archive");
                }
            }
            throw new Fail(404, "404", "文件不存在");
        });
        route("GET", "/api/file/img/([^/]+)", false, r -> new Raw(png(r.m.group(1)), "image/png"));
        // Any non-empty code is accepted, as often as it is sent, and appid, secret and grant_type
        // are never read. WeChat's endpoint requires those three parameters and takes each code
        // only once.
        route("GET", "/sns/oauth2/access_token", false, r -> {
            String code = r.q.get("code");
            if (code == null || code.isEmpty() || code.equals("null")) {
                return map("errcode", 40029, "errmsg", "invalid code");
            }
            // The openid comes from the code alone, so each sign-in gets a new openid for the same
            // person; WeChat keeps one openid per user and app.
            String openid = "o" + Integer.toHexString(code.hashCode() & 0x7fffffff), token = "wxat_" + code;
            store.wxTokens.put(token, openid);
            // The token is stored with no expiry even though it announces 7200 seconds; WeChat's
            // access token lapses after that time.
            return map("access_token", token, "expires_in", 7200, "refresh_token", "wxrt_" + code, "openid", openid, "scope", "snsapi_userinfo");
        });
        route("GET", "/sns/userinfo", false, r -> {
            String openid = r.q.get("openid");
            if (openid == null || !openid.equals(store.wxTokens.get(r.q.get("access_token")))) {
                return map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
            }
            // Sex, province, city and country are fixed, and the nickname comes from the openid.
            // WeChat returns the signed-in user's own profile.
            return map("openid", openid, "nickname", "微信用户" + openid.substring(Math.max(1, openid.length() - 4)), "sex", 1,
                    "province", "湖北", "city", "武汉", "country", "中国", "headimgurl", img("wx-" + openid), "privilege", new ArrayList<>());
        });
    }

    private JsonObject latest(String app, String platform) {
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("app").getAsString().equals(app) && a.get("platform").getAsString().equalsIgnoreCase(platform)) {
                return a;
            }
        }
        throw new Fail(404, "10100", "没有该应用");
    }

    private static int num(String[] parts, int i) {
        String d = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    /** A small one-colour PNG, its colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int size = 32, rgb = name.hashCode() | 0x303030;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(head);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", head.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    // ---- helpers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> status(String value, String title) {
        return map("value", value, "title", title);
    }

    /** A page of a list, newest first when newestFirst. */
    static Map<String, Object> page(List<?> list, int page, int size, boolean newestFirst) {
        List<Object> all = new ArrayList<>(list);
        if (newestFirst) {
            Collections.reverse(all);
        }
        int from = Math.min(all.size(), Math.max(0, page) * Math.max(0, size));
        return map("content", all.subList(from, Math.min(all.size(), from + Math.max(0, size))), "page", page, "size", size,
                "totalElements", all.size());
    }

    String quote(String s) {
        return gson.toJson(s);
    }

    String img(String name) {
        return base + "/file/img/" + name + ".png";
    }

    private JsonElement load(String name) throws IOException {
        try (InputStream in = FlowerServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing data file stubserver/" + name);
            }
            return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonElement.class);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
