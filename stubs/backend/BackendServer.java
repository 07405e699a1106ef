// Stand-in for the app's backend at api.example (API) and h5.example (pages): one HTTP server on
// loopback, started in-process by tests and runs. Point the app at it with the system properties
// flycn.api.base and flycn.h5.base (see ApiEndpoints.buildUrl and WebPageUrls.buildUrl). Accounts,
// devices and orders live in memory; banners, apps, domains, share text, lines, products, the newest
// version and the page texts come from /backend/backend-data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    /** Codes the app reacts to (SessionCallback): 107/108 log out, 199 maintenance. */
    public static final int OK = 0, FAIL = 1, NOT_LOGGED_IN = 107, TOKEN_INVALID = 108, MAINTENANCE = 199;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Fields as LoginUserInfo names them; the password and membership are not sent. */
    static class Account {
        long id, uid;
        String openid, sp, token, name, iconurl, secKey, platform = "android", lastUpdated, dateCreated, regType;
        Boolean enabled = true, activate = true;
        transient String passwd, googleId;
    }

    /** Fields as BillingAndOrderEntity names them. */
    static class Order {
        long id, orderId, uid, cid, prodId, paidTime, dateCreated, lastUpdated;
        int outOrderId, origOrderId, payState, type;
        String platform = "android", payChn;
        double fee, origPrice;
    }

    private final ServerSocket socket;
    private final Thread acceptor;
    private final JsonObject data;
    private final Map<String, Long> cids = new HashMap<>();              // imei -> cid
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<Long, Order> orders = new HashMap<>();
    private final Map<String, Long> memberUntil = new HashMap<>();       // "uid:1" or "cid:2" -> millis
    private final Set<String> guestCids = new HashSet<>();               // devices that connected as guest
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private long nextCid = 100001, nextUid = 1001, nextOrder = 20000001;
    private boolean maintenance, errorPage;
    private String notice;

    private BackendServer(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/backend-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    client.setSoTimeout(5000);
                    handle(client);
                } catch (IOException | RuntimeException e) {
                    // a closed server socket ends the loop; a broken request is dropped
                }
            }
        }, "backend-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server on loopback; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend at " + server.baseUrl()
                + "  (-Dflycn.api.base=" + server.baseUrl() + " -Dflycn.h5.base=" + server.baseUrl() + ")");
        server.acceptor.join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** Test hook: while set, every API call answers 199 (maintenance). */
    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** Test hook: while set, every API call answers an HTML error page, as a failing proxy does. */
    public synchronized void setErrorPage(boolean on) {
        errorPage = on;
    }

    /** Test hook: while set, successful API answers carry this msg and an extra (the app shows a hint). */
    public synchronized void setNotice(String msg) {
        notice = msg;
    }

    /** Test hook: the query params of the last request on a path (without leading slashes), or null. */
    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    /** One GET per connection. Read by hand: the app asks for "//tuwiakgu", which URI parsers take for a host. */
    private synchronized void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String[] target = in.readLine().split(" ")[1].split("\\?", 2);
        String host = null;
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            if (header.toLowerCase().startsWith("host:")) host = header.substring(5).trim();
        }
        try {
            String path = target[0].replaceFirst("^/+", "");
            Map<String, String> q = query(target.length > 1 ? target[1] : null);
            lastParams.put(path, q);
            String base = "http://" + host + "/";
            Account me = tokens.get(q.get("token"));
            if ("h5/axhqmnomax".equals(path)) {
                send(client, 200, "text/html", memberPage(base, me, q.get("cid")));
            } else if (data.getAsJsonObject("pages").has(path)) {
                send(client, 200, "text/html", page(data.getAsJsonObject("pages").getAsJsonObject(path)));
            } else if (errorPage) {
                send(client, 502, "text/html", html("502 Bad Gateway", ""));
            } else if (maintenance) {
                send(client, 200, "application/json", envelope(MAINTENANCE, "系统升级维护中，暂停服务", null));
            } else if (q.get("token") != null && !q.get("token").isEmpty() && me == null) {
                send(client, 200, "application/json", envelope(TOKEN_INVALID, "登录已失效，请重新登录", null));
            } else {
                Object[] answer = api(path, q, me, base, client.getLocalAddress().getHostAddress());
                if (answer == null) {
                    send(client, 404, "application/json", envelope(404, "接口不存在", null));
                } else {
                    send(client, 200, "application/json", envelope((Integer) answer[0], (String) answer[1], answer[2]));
                }
            }
        } catch (RuntimeException e) {
            send(client, 500, "application/json", envelope(500, "服务器错误", null));
        }
    }

    /** Answers {error, msg, data}; null for an unknown path. */
    private Object[] api(String path, Map<String, String> q, Account me, String base, String host) {
        String cid = q.get("cid");
        long now = System.currentTimeMillis();
        switch (path) {
            case "androidInstall": {
                Map<String, String> meta = installMeta(q.get("s"), q.get("t"));
                String imei = meta == null ? null : meta.get("imei");
                if (imei == null || imei.isEmpty()) return fail("设备信息无效");
                if (!cids.containsKey(imei)) cids.put(imei, nextCid++);
                return ok(mapOf("cid", cids.get(imei)));
            }
            case "guestCap":
                return ok(data.get("guestMode").getAsBoolean());
            case "hasGuestAcc":
                return ok(guestCids.contains(cid));
            case "packageList":
                return ok(mapOf("packageInfos", enabled(data.getAsJsonArray("packageInfos"))));
            case "domainList":
                return ok(mapOf("domainInfos", data.getAsJsonArray("domainInfos")));
            case "xvaslwwd": {
                JsonObject share = data.getAsJsonObject("share").deepCopy();
                share.addProperty("url", resolve(base, share.get("url").getAsString()));
                return ok(share);
            }
            case "xgwallj": {
                JsonArray banners = new JsonArray();
                String today = date(now);
                for (JsonElement e : enabled(data.getAsJsonArray("banners"))) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    if (today.compareTo(b.get("startTime").getAsString()) < 0 || today.compareTo(b.get("endTime").getAsString()) > 0) continue;
                    b.addProperty("href", resolve(base, b.get("href").getAsString()));
                    banners.add(b);
                }
                return ok(banners);
            }
            case "conninfo": {
                JsonObject line = find(data.getAsJsonArray("lines"), "lineCode", q.get("lineCode"));
                if (line == null) return fail("线路不存在");
                if (me == null) {
                    if (!data.get("guestMode").getAsBoolean()) return new Object[]{NOT_LOGGED_IN, "请先登录", null};
                    guestCids.add(cid);
                }
                line = line.deepCopy();
                line.addProperty("host", host);
                return ok(line);
            }
            case "loginV2": {
                Account a = byOpenid(q.get("openid"));
                if (a == null || a.passwd == null) return fail("账号不存在");
                if (!a.passwd.equals(q.get("passwd"))) return fail("密码错误");
                return ok(login(a, now));
            }
            case "reg": {
                String email = q.get("openid"), passwd = q.get("passwd");
                String wrong = checkEmailAndPassword(email, passwd, passwd);
                if (wrong != null) return fail(wrong);
                if (byOpenid(email) != null) return fail("该邮箱已注册");
                Account a = newAccount(email, "email", q.get("name"), q.get("iconurl"), now);
                a.passwd = passwd;
                guestCids.remove(cid);
                return ok(login(a, now));
            }
            case "googleLogin": {
                String googleId = q.get("identityToken");
                if (googleId == null || googleId.isEmpty()) return fail("Google登录失败");
                Account a = null;
                for (Account each : accounts) if (googleId.equals(each.googleId)) a = each;
                if (a == null) {
                    a = newAccount(googleId, "google", "", "", now);
                    a.googleId = googleId;
                }
                return ok(login(a, now));
            }
            case "appleEmailBind": {
                if (me == null) return new Object[]{NOT_LOGGED_IN, "请先登录", null};
                String email = q.get("email");
                String wrong = checkEmailAndPassword(email, q.get("password"), q.get("passWordAgain"));
                if (wrong != null) return fail(wrong);
                Account owner = byOpenid(email);
                if (owner != null && owner != me) return fail("该邮箱已被绑定");
                me.openid = email;
                me.passwd = q.get("password");
                me.lastUpdated = date(now);
                return ok(me);
            }
            case "tuwiakgu": {
                JsonObject product = find(data.getAsJsonArray("products"), "id", q.get("prodId"));
                if (product == null) return fail("商品不存在");
                Order o = new Order();
                o.id = o.orderId = nextOrder++;
                o.uid = me == null ? 0 : me.uid;
                o.cid = cid == null || cid.isEmpty() ? 0 : Long.parseLong(cid);
                o.prodId = product.get("id").getAsLong();
                o.fee = product.get("price").getAsDouble();
                o.origPrice = product.get("origPrice").getAsDouble();
                o.type = product.get("sub").getAsBoolean() ? 1 : 0;
                o.payChn = q.get("payChn");
                o.dateCreated = o.lastUpdated = now;
                orders.put(o.orderId, o);
                return ok(o);
            }
            case "googleCallback": {
                Order o = orders.get(parseLong(q.get("id")));
                if (o == null) return fail("订单不存在");
                if (!"1".equals(q.get("purchaseState"))) return fail("支付未完成");
                if (o.payState != 1) {
                    o.payState = 1;
                    o.paidTime = o.lastUpdated = now;
                    String member = o.uid != 0 ? "uid:" + o.uid : "cid:" + o.cid;
                    long from = Math.max(now, memberUntil.getOrDefault(member, 0L));
                    long days = find(data.getAsJsonArray("products"), "id", String.valueOf(o.prodId)).get("days").getAsLong();
                    memberUntil.put(member, from + days * 24 * 3600 * 1000);
                }
                return ok(o);
            }
            case "updatechk": {
                JsonObject version = data.getAsJsonObject("version").deepCopy();
                if (version.remove("versionCode").getAsLong() <= parseLong(q.get("v"))) return ok(null);
                version.addProperty("downloadUrl", resolve(base, version.get("downloadUrl").getAsString()));
                return ok(version);
            }
            default:
                return null;
        }
    }

    private Account newAccount(String openid, String regType, String name, String iconurl, long now) {
        Account a = new Account();
        a.id = a.uid = nextUid++;
        a.openid = openid;
        a.sp = a.regType = regType;
        a.name = name == null ? "" : name;
        a.iconurl = iconurl == null ? "" : iconurl;
        a.dateCreated = a.lastUpdated = date(now);
        accounts.add(a);
        return a;
    }

    /** Each login issues a new token and key; the account's earlier token stops working. */
    private Account login(Account a, long now) {
        tokens.remove(a.token);
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.secKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        a.lastUpdated = date(now);
        tokens.put(a.token, a);
        return a;
    }

    private Account byOpenid(String openid) {
        for (Account a : accounts) if (a.openid != null && a.openid.equalsIgnoreCase(openid)) return a;
        return null;
    }

    private static String checkEmailAndPassword(String email, String passwd, String again) {
        if (email == null || !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return "邮箱格式不正确";
        if (passwd == null || passwd.length() < 6) return "密码不能少于6位";
        if (!passwd.equals(again)) return "两次密码输入不一致";
        return null;
    }

    /** The meta of LaunchActivity.registerInstall: hex of AES/CBC/PKCS5, key = first 16 chars of "KEY_HERE"+t. */
    private static Map<String, String> installMeta(String hex, String t) {
        if (hex == null || t == null) return null;
        try {
            String key = ("KEY_HERE" + t).substring(0, 16);
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("0000000000000000".getBytes(StandardCharsets.UTF_8)));
            Map<String, String> meta = new HashMap<>();
            for (String pair : new String(cipher.doFinal(bytes), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) meta.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            return meta;
        } catch (Exception e) {
            return null;
        }
    }

    private String memberPage(String base, Account me, String cid) {
        Long until = memberUntil.get(me != null ? "uid:" + me.uid : "cid:" + cid);
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(me != null ? "账号：" + esc(me.openid) : "未登录（游客）").append("</p><p>")
                .append(until != null && until > System.currentTimeMillis() ? "会员有效期至 " + date(until) : "未开通会员").append("</p>");
        if (me == null) body.append(button("登录", "flycn.androidToPage('login')"));
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            body.append(button(p.get("name").getAsString() + " $" + p.get("price").getAsString(), "flycn.callGPlayPay('"
                    + p.get("id").getAsString() + "," + p.get("sku").getAsString() + "," + p.get("sub").getAsBoolean() + "')"));
        }
        body.append(button("恢复购买", "flycn.callConsume('restore')"))
                .append(button("自动续费说明", "flycn.androidToPage('" + base + "flycn/renew.html')"))
                .append(button("分享给好友", "flycn.androidToPage('flycn://share')"));
        return html("VIP会员", body.toString());
    }

    private static String page(JsonObject page) {
        return html(page.get("title").getAsString(), "<p>" + page.get("body").getAsString() + "</p>"
                + (page.has("upload") ? "<p><input type=\"file\" accept=\"image/*\"/></p>" : "") + button("返回", "flycn.androidToPage('back')"));
    }

    private static String button(String text, String js) {
        return "<p><button onclick=\"window.flycn && " + js + "\">" + text + "</button></p>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String envelope(int error, String msg, Object payload) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", error);
        out.put("msg", error == OK && notice != null ? notice : msg);
        out.put("data", payload);
        if (error == OK && notice != null) out.put("extra", "notice");
        return GSON.toJson(out);
    }

    private static Object[] ok(Object payload) {
        return new Object[]{OK, "成功", payload};
    }

    private static Object[] fail(String msg) {
        return new Object[]{FAIL, msg, null};
    }

    private static JsonArray enabled(JsonArray items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) if (e.getAsJsonObject().get("enabled").getAsBoolean()) out.add(e);
        return out;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** Links in the data file without a scheme are pages of this server. */
    private static String resolve(String base, String link) {
        return link.isEmpty() || link.contains("://") ? link : base + link;
    }

    private static Map<String, Object> mapOf(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static void send(Socket client, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }
}
