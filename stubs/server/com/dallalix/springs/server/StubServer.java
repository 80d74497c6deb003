// Stand-in for the Springs app's backend server (not the real one), for tests and the start command.
// 内存状态，启动时读取 stubs/server/seed.json（以项目根目录为工作目录）
package com.dallalix.springs.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class StubServer {
    private static final int MAX_ERRORS = 5;
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    // 令牌有效期（毫秒）
    public long accessTimeout = 240000, failureTime = 1000000;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Tok> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;
    private final Seed seed;
    private int nextId = 100;

    static class User {
        String userId, userName, mobile, email, password, partnerEmail, remark;
        String languageType = "zh_CN", fontSize = "standard";
        int multiLogin = 1, bindMultiWechat = 1, currentIdType, pwdErrors;
        List<String> relations = new ArrayList<>();
        List<JsonObject> applyList = new ArrayList<>();
        boolean partnerExpiryFlag, operatingDataProcessing, removed;
        int[][] notices; // relationType 0-3: {msgSwitch, emailSwitch, wechatSwitch}
    }

    static class Device {
        String equipmentId, equipmentCode, userId, equipmentName, equipmentType, headImgUrl, lastLoginTime, aliyunDeviceId;
        String gesture;
        int gestureErrors;
        boolean loggedIn;
    }

    static class Article {
        long articleId;
        int columnId;
        String languageType, title, remark, approvalTime, columnName, appShowUrl, appTopUrl;
        boolean top;
    }

    static class Activity {
        long activityId;
        String languageType, title, remark, approvalTime, columnName, showUrl, topUrl;
        boolean liveBroadcast, top;
    }

    static class Seed {
        Map<String, String> identityNames;
        List<User> users;
        List<Device> devices;
        Map<String, List<JsonObject>> menus;
        List<Integer> showReportColumn;
        List<Article> articles;
        List<Activity> activities;
        List<JsonObject> events;
        Map<String, JsonElement> statics;
    }

    static class Tok {
        String kind, userId, equipmentCode;
        long exp;
    }

    static class Code {
        String code;
        long exp, sent;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    class Req {
        final HttpExchange ex;
        final Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();
        User user;
        Tok tok;
        String msg = "success";

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String query = ex.getRequestURI().getRawQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!text.isBlank()) {
                body = JsonParser.parseString(text).getAsJsonObject();
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        // 查询参数或 JSON 请求体字段
        String p(String k) {
            String v = q.get(k);
            if (v == null && body.has(k) && body.get(k).isJsonPrimitive()) {
                v = body.get(k).getAsString();
            }
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            return p(k).isEmpty() ? def : Integer.parseInt(p(k));
        }

        String lang() {
            String l = header("Accept-Language");
            if ("zh_CN".equals(l) || "en_US".equals(l)) {
                return l;
            }
            return user != null ? user.languageType : "zh_CN";
        }

        String t(String zh, String en) {
            return "en_US".equals(lang()) ? en : zh;
        }

        Fail fail(int code, String zh, String en) {
            return new Fail(code, t(zh, en));
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    public StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        seed = gson.fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8), Seed.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("login", false, this::login);
        route("getIdentityInfo", true, this::getIdentityInfo);
        route("getUserTokens", false, this::getUserTokens);
        route("verifyBindDevice", false, this::verifyBindDevice);
        route("token", false, this::token);
        route("refreshToken", false, this::refreshToken);
        route("logout", true, this::logout);
        route("getUserSettingInfo", true, this::getUserSettingInfo);
        route("sendPartnerAuthEmail", true, this::sendPartnerAuthEmail);
        route("getMsgCode", false, this::getMsgCode);
        route("updateUserAccountInfo", true, this::updateUserAccountInfo);
        route("resetPassword", false, this::resetPassword);
        route("verifyUserPassword", true, this::verifyUserPassword);
        route("verifyGestureCode", true, this::verifyGestureCode);
        route("saveOrUpdateGestureCode", true, this::saveOrUpdateGestureCode);
        route("getUserDeviceInfo", true, this::getUserDeviceInfo);
        route("unboundUserDevice", true, this::unboundUserDevice);
        route("multiDeviceSwitchSetting", true, this::multiDeviceSwitchSetting);
        route("getUserNoticeInfo", true, this::getUserNoticeInfo);
        route("userNoticeSetting", true, this::userNoticeSetting);
        route("removeUser", true, this::removeUser);
        route("updateLanguage", true, this::updateLanguage);
        route("getArticleList", true, this::getArticleList);
        route("getActivityList", true, this::getActivityList);
        route("getSearchResultList", true, this::getSearchResultList);
        route("getLiveBroadcastEvent", true, this::getLiveBroadcastEvent);
        route("getUserBasicInfo", true, this::getUserBasicInfo);
        route("reportCrash", false, this::reportCrash);
        server.createContext("/verifyCodeImage", this::verifyCodeImage);
        server.createContext("/app/", ex -> {
            JsonElement file = seed.statics.get(ex.getRequestURI().getPath().substring(5));
            if (file == null) { // 静态文件：不存在时 404
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            send(ex, file);
        });
        server.createContext("/", ex -> send(ex, envelope(2404, "unknown path", null)));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void route(String name, boolean auth, Handler h) {
        server.createContext("/" + name, ex -> {
            JsonObject out;
            try {
                synchronized (this) {
                    Req r = new Req(ex);
                    if (auth) {
                        authenticate(r);
                    }
                    // data.data 双层嵌套，getLiveBroadcastEvent 除外
                    Object payload = h.handle(r);
                    out = envelope(1000, r.msg, gson.toJsonTree("getLiveBroadcastEvent".equals(name) ? payload : m("data", payload)));
                }
            } catch (Fail f) {
                out = envelope(f.code, f.getMessage(), null);
            } catch (Exception e) {
                out = envelope(2000, String.valueOf(e), null);
            }
            send(ex, out);
        });
    }

    private JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private void send(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void authenticate(Req r) {
        String t = r.header("token");
        if (t.isEmpty()) {
            throw r.fail(3009, "token不能为空", "Token is required");
        }
        Tok k = tokens.get(t);
        if (k == null || !"access".equals(k.kind)) {
            throw r.fail(3010, "token无效", "Invalid token");
        }
        if (k.exp < System.currentTimeMillis()) {
            throw r.fail(3008, "登录超时", "Login timed out");
        }
        r.tok = k;
        r.user = user(k.userId);
    }

    private void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static String label(String zhEn, String lang) {
        String[] p = zhEn.split("\\|");
        return "en_US".equals(lang) && p.length > 1 ? p[1] : p[0];
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private User user(String userId) {
        return seed.users.stream().filter(u -> u.userId.equals(userId)).findFirst().orElse(null);
    }

    private User byAccount(String mobile, String email) {
        return seed.users.stream().filter(u -> !u.removed && (!mobile.isEmpty() && mobile.equals(u.mobile)
                || !email.isEmpty() && email.equalsIgnoreCase(u.email))).findFirst().orElse(null);
    }

    private Device device(String equipmentCode) {
        return seed.devices.stream().filter(d -> d.equipmentCode.equals(equipmentCode)).findFirst().orElse(null);
    }

    // 当前用户的设备：参数 equipmentCode，否则取令牌所属设备
    private Device myDevice(Req r) {
        Device d = device(r.p("equipmentCode").isEmpty() ? r.tok.equipmentCode : r.p("equipmentCode"));
        if (d == null || !d.userId.equals(r.user.userId)) {
            throw r.fail(2012, "设备不存在", "Device not found");
        }
        return d;
    }

    private String issue(String kind, String userId, String equipmentCode, long life) {
        Tok t = new Tok();
        t.kind = kind;
        t.userId = userId;
        t.equipmentCode = equipmentCode;
        t.exp = System.currentTimeMillis() + life;
        String value = UUID.randomUUID().toString().replace("-", "");
        tokens.put(value, t);
        return value;
    }

    private void revoke(Predicate<Tok> which) {
        tokens.values().removeIf(which);
    }

    private void checkCaptcha(Req r) {
        String text = captchas.get(r.p("equipmentCode"));
        if (text == null || !text.equalsIgnoreCase(r.p("verifyCode"))) {
            throw r.fail(2001, "图形验证码错误", "Wrong image code");
        }
    }

    private void checkMsgCode(Req r, String target) {
        Code c = codes.get(target.toLowerCase());
        if (c == null || c.exp < System.currentTimeMillis() || !c.code.equals(r.p("msgCode"))) {
            throw r.fail(2005, "验证码错误或已过期", "Wrong or expired verification code");
        }
        codes.remove(target.toLowerCase());
    }

    private Map<String, Object> identityTypeMap(User u, String lang) {
        List<Object> show = new ArrayList<>();
        for (String rel : u.relations) {
            show.add(m("identityName", label(seed.identityNames.get(rel), lang), "identityValue", Integer.parseInt(rel)));
        }
        return m("currentIdType", u.currentIdType, "userRelationList", u.relations, "partnerExpiryFlag", u.partnerExpiryFlag,
                "operatingDataProcessing", u.operatingDataProcessing, "applyList", u.applyList, "userIdentityShowList", show);
    }

    // 新会话：作废该设备旧令牌，签发 token / refreshToken / onetimeToken
    private Map<String, Object> loginData(User u, Device d, Req r) {
        revoke(t -> t.equipmentCode.equals(d.equipmentCode));
        return m("token", issue("access", u.userId, d.equipmentCode, accessTimeout),
                "refreshToken", issue("refresh", u.userId, d.equipmentCode, failureTime),
                "onetimeToken", issue("onetime", u.userId, d.equipmentCode, failureTime),
                "accessimeout", accessTimeout, "failureTime", failureTime, "userId", u.userId, "userName", u.userName,
                "equipmentId", d.equipmentId, "languageType", u.languageType, "fontSize", u.fontSize,
                "identityTypeMap", identityTypeMap(u, r.lang()), "userAccount", u.mobile);
    }

    private List<JsonObject> menu(String kind, int idType, String lang) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : seed.menus.get(kind)) {
            if (o.getAsJsonArray("ids").contains(new JsonPrimitive(idType))) {
                JsonObject c = o.deepCopy();
                c.remove("ids");
                c.addProperty("title", label(o.get("title").getAsString(), lang));
                list.add(c);
            }
        }
        return list;
    }

    private Map<String, Object> page(List<?> all, Req r) {
        int limit = Math.max(1, r.i("limit", 15)), page = Math.max(1, r.i("page", 1));
        int from = Math.min(all.size(), (page - 1) * limit), to = Math.min(all.size(), from + limit);
        return m("totalCount", all.size(), "pageSize", limit, "totalPage", Math.max(1, (all.size() + limit - 1) / limit),
                "currPage", page, "list", new ArrayList<>(all.subList(from, to)));
    }

    private List<Article> articles(Req r) {
        String col = r.p("columnId"), title = r.p("title").toLowerCase();
        return seed.articles.stream().filter(a -> a.languageType.equals(r.lang())
                && (col.isEmpty() || col.equals(String.valueOf(a.columnId))) && a.title.toLowerCase().contains(title))
                .collect(Collectors.toList());
    }

    private List<Activity> activities(Req r) {
        String title = r.p("title").toLowerCase();
        return seed.activities.stream().filter(a -> a.languageType.equals(r.lang()) && a.title.toLowerCase().contains(title))
                .collect(Collectors.toList());
    }

    private void verifyCodeImage(HttpExchange ex) throws IOException {
        String code = new Req(ex).p("equipmentCode");
        StringBuilder text = new StringBuilder();
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 100, 40);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        synchronized (this) {
            for (int i = 0; i < 6; i++) {
                g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
                g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
            }
            for (int i = 0; i < 4; i++) {
                char c = CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length()));
                text.append(c);
                g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
                g.drawString(String.valueOf(c), 8 + i * 23, 29 + random.nextInt(6) - 3);
            }
            captchas.put(code, text.toString());
            log("captcha " + code + " " + text);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        send(ex, "image/png", png.toByteArray());
    }

    private Object login(Req r) {
        String equipmentCode = r.p("equipmentCode"), captcha = captchas.get(equipmentCode);
        if (captcha != null && !captcha.equalsIgnoreCase(r.p("verifyCode"))) {
            throw r.fail(2001, "图形验证码错误", "Wrong image code");
        }
        User u = byAccount(r.p("mobile"), r.p("email"));
        if (u == null || !u.password.equalsIgnoreCase(r.p("userPassword"))) {
            throw r.fail(2002, "账号或密码错误", "Wrong account or password");
        }
        captchas.remove(equipmentCode);
        Device d = device(equipmentCode);
        if (d == null) {
            d = new Device();
            d.equipmentId = "E" + nextId++;
            d.equipmentCode = equipmentCode;
            d.equipmentType = r.p("side").isEmpty() ? "android" : r.p("side");
            seed.devices.add(d);
        }
        if (!u.userId.equals(d.userId)) {
            d.gesture = null;
        }
        d.userId = u.userId;
        d.equipmentName = r.p("equipmentName");
        d.aliyunDeviceId = r.p("aliyunDeviceId");
        d.lastLoginTime = now();
        d.loggedIn = true;
        u.currentIdType = 0; // 重新登录后由 getIdentityInfo 选定身份
        u.pwdErrors = 0;
        Map<String, Object> data = loginData(u, d, r);
        data.put("userAccount", r.p("mobile").isEmpty() ? r.p("email") : r.p("mobile"));
        return data;
    }

    private Object getIdentityInfo(Req r) {
        User u = r.user;
        String want = r.p("currentIdType");
        if (u.relations.contains(want)) {
            u.currentIdType = Integer.parseInt(want);
        } else if ("0".equals(want) && u.relations.size() == 1) {
            u.currentIdType = Integer.parseInt(u.relations.get(0));
        }
        Device d = device(r.tok.equipmentCode);
        String lang = r.lang();
        return m("userId", u.userId, "userName", u.userName, "fontSize", u.fontSize, "languageType", u.languageType,
                "roleList", new long[0], "appTopColumnList", menu("top", u.currentIdType, lang),
                "appBottomsColumnList", menu("bottom", u.currentIdType, lang), "identityTypeMap", identityTypeMap(u, lang),
                "showReportColumn", seed.showReportColumn.contains(u.currentIdType),
                "gestureCode", d == null || d.gesture == null ? "" : d.gesture, "cmsColumnList", menu("cms", u.currentIdType, lang));
    }

    private Object getUserTokens(Req r) {
        String onetime = r.header("onetimeToken"), equipmentCode = r.p("equipmentCode");
        Tok t = tokens.get(onetime);
        if (t == null || !"onetime".equals(t.kind) || !t.equipmentCode.equals(equipmentCode) || t.exp < System.currentTimeMillis()) {
            throw r.fail(2007, "一次性令牌无效", "Invalid one-time token");
        }
        revoke(k -> k.equipmentCode.equals(equipmentCode));
        return m("token", issue("access", t.userId, equipmentCode, accessTimeout),
                "refreshToken", issue("refresh", t.userId, equipmentCode, failureTime),
                "accessimeout", accessTimeout, "failureTime", failureTime);
    }

    private Object verifyBindDevice(Req r) {
        Device d = device(r.p("equipmentCode"));
        User u = d == null ? null : user(d.userId);
        if (d == null || !d.loggedIn || u == null || u.removed) {
            return m("status", 1, "statusMsg", r.t("设备未绑定，请登录", "Device not bound, please log in"),
                    "userLoginInfoVO", null);
        }
        d.lastLoginTime = now();
        return m("status", 0, "statusMsg", "", "userLoginInfoVO", loginData(u, d, r));
    }

    private Tok refreshTok(Req r) {
        Tok t = tokens.get(r.p("refreshToken"));
        // valid one access-token lifetime past the failureTime announced: the app renews exactly at that age
        if (t == null || !"refresh".equals(t.kind) || t.exp + accessTimeout < System.currentTimeMillis()) {
            throw r.fail(2008, "refreshToken无效", "Invalid refresh token");
        }
        return t;
    }

    private Object token(Req r) {
        Tok t = refreshTok(r);
        return m("token", issue("access", t.userId, t.equipmentCode, accessTimeout), "failureTime", accessTimeout);
    }

    private Object refreshToken(Req r) {
        Tok t = refreshTok(r);
        tokens.remove(r.p("refreshToken"));
        return m("token", issue("refresh", t.userId, t.equipmentCode, failureTime), "failureTime", failureTime);
    }

    private Object logout(Req r) {
        Device d = myDevice(r);
        d.loggedIn = false;
        revoke(t -> t.equipmentCode.equals(d.equipmentCode));
        return true;
    }

    private Object getUserSettingInfo(Req r) {
        User u = r.user;
        return m("userId", u.userId, "userName", u.userName, "languageType", u.languageType, "fontSize", u.fontSize,
                "mobile", u.mobile, "email", u.email, "identityTypeMap", identityTypeMap(u, r.lang()));
    }

    private Object sendPartnerAuthEmail(Req r) {
        if (!r.user.relations.contains("3")) {
            throw r.fail(2009, "非合作伙伴账号", "Not a partner account");
        }
        String address = r.user.partnerEmail != null ? r.user.partnerEmail : r.user.email;
        log("authmail " + address);
        return address;
    }

    private Object getMsgCode(Req r) {
        checkCaptcha(r); // 不消耗图形验证码，resetPassword 会再次提交
        boolean mail = !r.p("email").isEmpty();
        String target = mail ? r.p("email") : r.p("mobile");
        if (target.isEmpty()) {
            throw r.fail(2003, "请输入手机号或邮箱", "Please enter a mobile number or e-mail");
        }
        long now = System.currentTimeMillis();
        Code c = codes.get(target.toLowerCase());
        if (c != null && now - c.sent < 60000) {
            throw r.fail(2004, "请60秒后再获取验证码", "Please wait 60 seconds before requesting a new code");
        }
        c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.sent = now;
        c.exp = now + 300000;
        codes.put(target.toLowerCase(), c);
        log((mail ? "email " : "sms ") + target + " " + c.code);
        return true;
    }

    private Object updateUserAccountInfo(Req r) {
        User u = r.user;
        if (r.body.has("userName")) {
            u.userName = r.p("userName");
            return true;
        }
        boolean mail = r.body.has("email");
        String target = mail ? r.p("email") : r.p("mobile");
        if (target.isEmpty()) {
            throw r.fail(2010, "参数错误", "Invalid parameters");
        }
        if (byAccount(mail ? "" : target, mail ? target : "") != null) {
            throw r.fail(2011, "该账号已被使用", "This account is already in use");
        }
        checkMsgCode(r, target);
        if (mail) {
            u.email = target;
        } else {
            u.mobile = target;
        }
        return true;
    }

    private Object resetPassword(Req r) {
        User u = byAccount(r.p("mobile"), r.p("email"));
        if (u == null) {
            throw r.fail(2006, "账号不存在", "Account not found");
        }
        checkCaptcha(r);
        checkMsgCode(r, r.p("email").isEmpty() ? r.p("mobile") : r.p("email"));
        captchas.remove(r.p("equipmentCode"));
        u.password = r.p("userPassword").toLowerCase();
        u.pwdErrors = 0;
        return true;
    }

    private Object verifyUserPassword(Req r) {
        User u = r.user;
        boolean ok = u.password.equalsIgnoreCase(r.p("userPassword"));
        u.pwdErrors = ok ? 0 : u.pwdErrors + 1;
        Object result = m("verified", ok, "errorCount", u.pwdErrors, "remainCount", MAX_ERRORS);
        if (u.pwdErrors >= MAX_ERRORS) { // 达到上限：注销该用户所有会话
            u.pwdErrors = 0;
            revoke(t -> t.userId.equals(u.userId));
            seed.devices.stream().filter(d -> d.userId.equals(u.userId)).forEach(d -> d.loggedIn = false);
        }
        return result;
    }

    private Object verifyGestureCode(Req r) {
        Device d = myDevice(r);
        boolean ok = d.gesture != null && d.gesture.equalsIgnoreCase(r.p("gestureCode"));
        d.gestureErrors = ok ? 0 : d.gestureErrors + 1;
        Object result = m("verified", ok, "errorCount", d.gestureErrors, "remainCount", MAX_ERRORS);
        if (d.gestureErrors >= MAX_ERRORS) { // 达到上限：注销该设备会话
            d.gestureErrors = 0;
            d.loggedIn = false;
            revoke(t -> t.equipmentCode.equals(d.equipmentCode));
        }
        return result;
    }

    private Object saveOrUpdateGestureCode(Req r) throws Exception {
        Device d = myDevice(r);
        String g = r.p("gestureCode");
        if (g.isEmpty()) {
            throw r.fail(2010, "参数错误", "Invalid parameters");
        }
        d.gesture = g.matches("[0-9a-fA-F]{32}") ? g : md5(g);
        d.gestureErrors = 0;
        return true;
    }

    private Object getUserDeviceInfo(Req r) {
        List<Object> list = new ArrayList<>();
        for (Device d : seed.devices) {
            if (d.userId.equals(r.user.userId)) {
                list.add(m("equipmentId", d.equipmentId, "equipmentName", d.equipmentName, "equipmentType", d.equipmentType,
                        "headImgUrl", d.headImgUrl, "userId", d.userId, "lastLoginTime", d.lastLoginTime));
            }
        }
        return m("multiLogin", r.user.multiLogin, "bindMultiWechat", r.user.bindMultiWechat, "userEquipmentList", list);
    }

    private Object unboundUserDevice(Req r) {
        Device d = seed.devices.stream().filter(x -> x.equipmentId.equals(r.p("equipmentId")) && x.userId.equals(r.user.userId))
                .findFirst().orElseThrow(() -> r.fail(2012, "设备不存在", "Device not found"));
        seed.devices.remove(d);
        revoke(t -> t.equipmentCode.equals(d.equipmentCode));
        return true;
    }

    private Object multiDeviceSwitchSetting(Req r) {
        User u = r.user;
        int multiLogin = r.i("multiLogin", -1), bindMultiWechat = r.i("bindMultiWechat", -1);
        String fontSize = r.p("fontSize");
        if (multiLogin == 0 && seed.devices.stream().filter(d -> d.userId.equals(u.userId) && !"wechat".equals(d.equipmentType)).count() > 1) {
            throw r.fail(2013, "当前有多个登录设备", "More than one login device exists");
        }
        if (!fontSize.isEmpty() && !List.of("small", "standard", "large").contains(fontSize)) {
            throw r.fail(2010, "参数错误", "Invalid parameters");
        }
        if (multiLogin != -1) {
            u.multiLogin = multiLogin;
        }
        if (bindMultiWechat != -1) {
            u.bindMultiWechat = bindMultiWechat;
        }
        if (!fontSize.isEmpty()) {
            u.fontSize = fontSize;
        }
        return true;
    }

    private Object getUserNoticeInfo(Req r) {
        User u = r.user;
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < u.notices.length; i++) {
            rows.add(m("id", u.userId + "_" + i, "relationType", String.valueOf(i), "userId", u.userId, "mobile", u.mobile,
                    "email", u.email, "msgSwitch", u.notices[i][0], "emailSwitch", u.notices[i][1], "wechatSwitch", u.notices[i][2]));
        }
        return rows;
    }

    private Object userNoticeSetting(Req r) {
        User u = r.user;
        String id = r.p("id");
        if (!id.matches(u.userId + "_[0-3]")) {
            throw r.fail(2010, "参数错误", "Invalid parameters");
        }
        int[] row = u.notices[id.charAt(id.length() - 1) - '0'];
        String[] keys = {"msgSwitch", "emailSwitch", "wechatSwitch"};
        for (int k = 0; k < keys.length; k++) {
            if (!r.p(keys[k]).isEmpty()) { // "" = 不变
                row[k] = "1".equals(r.p(keys[k])) ? 1 : 0;
            }
        }
        return true;
    }

    private Object removeUser(Req r) {
        User u = r.user;
        u.removed = true;
        u.remark = r.p("remark");
        revoke(t -> t.userId.equals(u.userId));
        seed.devices.removeIf(d -> d.userId.equals(u.userId));
        return true;
    }

    private Object updateLanguage(Req r) {
        String lang = r.header("Accept-Language");
        if (!"zh_CN".equals(lang) && !"en_US".equals(lang)) {
            r.msg = r.t("不支持的语言", "Unsupported language");
            return false;
        }
        r.user.languageType = lang;
        r.msg = r.t("语言切换成功", "Language switched");
        return true;
    }

    private Object getArticleList(Req r) {
        List<Article> all = articles(r);
        Map<String, Object> page = page(all, r);
        return m("topList", r.i("page", 1) == 1 ? all.stream().filter(a -> a.top).collect(Collectors.toList()) : List.of(),
                "articleList", page);
    }

    private Object getActivityList(Req r) {
        List<Activity> all = activities(r);
        Map<String, Object> page = page(all, r);
        page.put("topList", r.i("page", 1) == 1 ? all.stream().filter(a -> a.top).collect(Collectors.toList()) : List.of());
        return page;
    }

    private Object getSearchResultList(Req r) {
        List<Object> all = new ArrayList<>();
        for (Article a : articles(r)) {
            all.add(m("id", a.articleId, "type", 1, "title", a.title, "remark", a.remark, "columnName", a.columnName,
                    "approvalTime", a.approvalTime, "showUrl", a.appShowUrl));
        }
        for (Activity a : activities(r)) {
            all.add(m("id", a.activityId, "type", 2, "title", a.title, "remark", a.remark, "columnName", a.columnName,
                    "approvalTime", a.approvalTime, "showUrl", a.showUrl));
        }
        return page(all, r);
    }

    private Object getLiveBroadcastEvent(Req r) {
        for (JsonObject e : seed.events) {
            if (e.get("linkedEntityId").getAsString().equals(r.p("linkedEntityId"))
                    && e.get("linkedEntityType").getAsString().equals(r.p("linkedEntityType"))) {
                return e;
            }
        }
        throw r.fail(2014, "未找到直播", "Live event not found");
    }

    private Object getUserBasicInfo(Req r) {
        return m("mobile", r.user.mobile, "email", r.user.email, "userName", r.user.userName);
    }

    private Object reportCrash(Req r) {
        log("crash " + r.p("userId") + " " + r.p("model") + " " + r.p("osVersion") + " " + r.p("appVersion") + " " + r.p("logContent"));
        return true;
    }
}
