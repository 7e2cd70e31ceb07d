/*
 * Stand-in for the account server (a sign-in service that cannot be had here): a plain in-memory
 * HTTP server on 127.0.0.1 answering the paths of V3AccountApi that the SDK's public calls reach.
 * The session is a cookie it sets at login; errors are HTTP 4xx with {"error_code": CODE}, codes as
 * in ErrorCodeTips. SMS and e-mail codes are made fresh per request, printed on the console and
 * readable through lastCode. Nothing here is the real service's logic: only the checks that the
 * client's error codes name.
 */
package accountserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class AccountServer {
    /** The system property that points the SDK's base URL at a server. */
    public static final String URL_PROPERTY = "melberix.account.url";
    public static final String GEETEST = "GEETEST";
    public static final String WATERPROOF_WALL = "WATERPROOF_WALL";
    public static final String PLAIN = "PLAIN";
    private static final String COOKIE = "MELBERIX_SESSION";
    private static final long RESEND_SECONDS = 60;

    private final SecureRandom random = new SecureRandom();
    private int port;
    private HttpServer server;

    // settings
    /** Captcha rule provider: GEETEST, WATERPROOF_WALL, PLAIN (comes with a ticket) or null (an empty rule). */
    public volatile String provider = PLAIN;
    public volatile long tokenLifetimeSeconds = 7 * 24 * 3600;
    public volatile long refreshWindowSeconds = 24 * 3600;

    // state
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeSentAt = new HashMap<>();
    private final Set<String> captchaTickets = new HashSet<>();
    private final Map<String, String> resetTickets = new HashMap<>();
    private final Map<String, String> oauthTickets = new HashMap<>();
    private final Map<String, String> oauthPhones = new HashMap<>();
    private final Map<String, User> activations = new HashMap<>();
    private int renewals;
    private long nextId = 1000;

    private static AccountServer local;

    public AccountServer(int port) {
        this.port = port;
    }

    /**
     * The server of this JVM, started on first use with the system property pointing the SDK at it
     * (the SDK keeps the API of its first build for the rest of the process).
     */
    public static synchronized AccountServer local() throws IOException {
        if (local == null) {
            local = new AccountServer(0);
            System.setProperty(URL_PROPERTY, local.start());
        }
        return local;
    }

    /**
     * Starts on 127.0.0.1 (port 0: a free one; after a stop, the port it had) and returns the base
     * URL the SDK should use.
     */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "account-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        port = server.getAddress().getPort();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** Forgets every user, session, code and ticket, and restores the settings. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        codes.clear();
        codeSentAt.clear();
        captchaTickets.clear();
        resetTickets.clear();
        oauthTickets.clear();
        oauthPhones.clear();
        activations.clear();
        renewals = 0;
        provider = PLAIN;
        tokenLifetimeSeconds = 7 * 24 * 3600;
        refreshWindowSeconds = 24 * 3600;
    }

    /** The last SMS or e-mail code sent to this phone number or address. */
    public synchronized String lastCode(String to) {
        return codes.get(to);
    }

    public synchronized int renewals() {
        return renewals;
    }

    /** Ends every session's validity now, as if the login had expired. */
    public synchronized void expireSessions() {
        for (Session session : sessions.values()) {
            session.expiresAt = 0;
        }
    }

    /** Deletes an account, as the service's staff would. */
    public synchronized void removeUser(long id) {
        users.removeIf(user -> user.id == id);
    }

    /** Makes an account a teacher's, as the service's staff would. */
    public synchronized void makeTeacher(long id) {
        byId(id).teacher = true;
    }

    /** Registers an account directly, as an earlier sign-up would have; returns its id. */
    public synchronized long addUser(String phone, String username, String email, String password) {
        User user = newUser();
        user.phone = phone;
        user.username = username;
        user.email = email;
        user.emailActive = true;
        user.password = password;
        return user.id;
    }

    // ------------------------------------------------------------------ dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String route = ex.getRequestMethod() + " " + (path.startsWith("/tiger/") ? path.substring(7) : path);
            JsonObject body = readBody(ex);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (!route(ex, route, body, query)) {
                send(ex, 404, null);
            }
        } catch (Reply reply) {
            send(ex, reply.status, reply.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, null);
        }
    }

    private boolean route(HttpExchange ex, String route, JsonObject b, Map<String, String> q) throws IOException {
        switch (route) {
            // ---------------- captcha rule and challenge tickets
            case "GET captcha/graph/rule": {
                JsonObject rule = new JsonObject();
                if (provider != null) {
                    rule.addProperty("provider", provider);
                    if (PLAIN.equals(provider)) {
                        rule.addProperty("ticket", newCaptchaTicket());
                    }
                }
                return json(ex, rule);
            }
            case "GET captcha/graph/geetest/register_slide":
                return html(ex, "<html><body><button onclick=\"geetest.onResult(JSON.stringify({geetest_challenge:'"
                        + UUID.randomUUID() + "',geetest_validate:'ok',geetest_seccode:'ok|jordan'}))\">验证</button></body></html>");
            case "GET captcha/graph/tickets/geetest":
                require(q.get("geetest_challenge"), q.get("geetest_validate"), q.get("geetest_seccode"));
                return json(ex, obj("ticket", newCaptchaTicket()));
            case "GET captcha/graph/tickets/waterproof-wall":
                require(q.get("ticket"), q.get("randstr"), q.get("id"));
                return json(ex, obj("ticket", newCaptchaTicket()));
            // ---------------- codes by SMS
            case "POST v3/app/accounts/captcha/register/phone":
                useCaptchaTicket(ex);
                if (byPhone(str(b, "phone_number")) != null) {
                    throw error(400, "AC3_0");
                }
                return sendCode(ex, str(b, "phone_number"));
            case "POST v3/app/accounts/captcha/login":
            case "POST v3/app/accounts/captcha/password/reset":
                useCaptchaTicket(ex);
                registered(str(b, "phone_number"));
                return sendCode(ex, str(b, "phone_number"));
            // ---------------- sign-up and sign-in
            case "POST v3/app/accounts/register/phone": {
                String phone = str(b, "phone_number");
                if (byPhone(phone) != null) {
                    throw error(400, "AC3_0");
                }
                useCode(phone, str(b, "captcha"));
                User user = newUser();
                user.phone = phone;
                user.password = str(b, "password");
                return login(ex, user);
            }
            case "POST v3/app/accounts/login": {
                String identity = str(b, "identity");
                for (User user : users) {
                    boolean named = identity != null && (identity.equals(user.phone)
                            || identity.equals(user.username) || identity.equals(user.email) && user.emailActive);
                    if (named && user.password != null && user.password.equals(str(b, "password"))) {
                        return login(ex, user);
                    }
                }
                throw error(400, "AC3_2");
            }
            case "POST v3/app/accounts/phone/login": {
                User user = registered(str(b, "phone_number"));
                useCode(user.phone, str(b, "captcha"));
                return login(ex, user);
            }
            case "POST accounts/noahedu/login": {
                if (str(b, "pid") == null || str(b, "pid").isEmpty()) {
                    throw error(400, "AC3_24");
                }
                User user = newUser();
                JsonObject result = obj("token", openSession(ex, user).token);
                result.add("user_info", userInfo(user));
                return json(ex, result);
            }
            case "GET user_token/expires": {
                Session session = session(ex);
                session.expiresAt = now() + tokenLifetimeSeconds;
                renewals++;
                JsonObject result = new JsonObject();
                result.addProperty("expired_at", session.expiresAt);
                result.addProperty("refresh_expire", refreshWindowSeconds);
                return json(ex, result);
            }
            case "POST v3/app/accounts/logout":
                sessions.remove(sessionId(ex));
                return noContent(ex);
            // ---------------- the signed-in account
            case "GET v3/app/accounts/privacy": {
                User user = user(ex);
                JsonObject result = obj("phone_number", user.phone);
                result.addProperty("email", user.email);
                return json(ex, result);
            }
            case "GET v3/app/accounts/profile":
                return json(ex, userInfo(user(ex)));
            // ---------------- e-mail accounts
            case "POST accounts/email/register": {
                String email = str(b, "email");
                if (email != null && find(other -> email.equals(other.email)) != null) {
                    throw error(400, "AC_13");
                }
                User user = newUser();
                user.email = email;
                user.password = str(b, "password");
                sendCode(ex, email);
                activations.put(codes.get(email), user);
                return true;
            }
            case "POST accounts/email/active": {
                User user = activations.remove(String.valueOf(str(b, "active_code")));
                if (user == null) {
                    throw error(400, "AC_15");
                }
                user.emailActive = true;
                codes.remove(user.email);
                return noContent(ex);
            }
            // ---------------- password and username
            case "PATCH v3/app/accounts/password/setting": {
                User user = user(ex);
                if (user.password != null) {
                    throw error(400, "AC3_11");
                }
                user.password = confirmed(b);
                return noContent(ex);
            }
            case "PATCH v3/app/accounts/username": {
                User user = user(ex);
                if (user.username != null) {
                    throw error(400, "AC3_5");
                }
                String username = str(b, "username");
                if (username != null && find(other -> username.equals(other.username)) != null) {
                    throw error(400, "AC3_6");
                }
                user.username = username;
                return noContent(ex);
            }
            case "POST v3/app/accounts/captcha/password/update":
                return sendCode(ex, ownPhone(user(ex), str(b, "phone_number")));
            case "PATCH v3/app/accounts/password/phone": {
                User user = user(ex);
                useCode(ownPhone(user, str(b, "phone_number")), str(b, "captcha"));
                user.password = str(b, "password");
                return noContent(ex);
            }
            case "PATCH v3/app/accounts/password": {
                User user = user(ex);
                if (user.password == null || !user.password.equals(str(b, "old_password"))) {
                    throw error(400, "AC3_9");
                }
                user.password = confirmed(b);
                return noContent(ex);
            }
            case "POST v3/app/accounts/captcha/password/check": {
                User user = registered(str(b, "phone_number"));
                useCode(user.phone, str(b, "captcha"));
                String ticket = UUID.randomUUID().toString();
                resetTickets.put(ticket, user.phone);
                return json(ex, obj("ticket", ticket));
            }
            case "PATCH v3/app/accounts/password/reset": {
                String phone = resetTickets.get(String.valueOf(str(b, "ticket")));
                if (phone == null) {
                    throw error(400, "AC3_16");
                }
                String password = confirmed(b);
                resetTickets.remove(str(b, "ticket"));
                byPhone(phone).password = password;
                return noContent(ex);
            }
            case "PATCH accounts/student/password/update": {
                if (!user(ex).teacher) {
                    throw error(403, "E_3");
                }
                String identity = str(b, "identity");
                User student = identity == null ? null : find(other -> identity.equals(other.username));
                if (student == null) {
                    throw error(400, "AC3_3");
                }
                student.password = str(b, "password");
                return noContent(ex);
            }
            // ---------------- profile
            case "PATCH v3/app/accounts/info": {
                User user = user(ex);
                if (b.has("nickname")) user.nickname = str(b, "nickname");
                if (b.has("fullname")) user.fullname = str(b, "fullname");
                if (b.has("avatar_url")) user.avatar_url = str(b, "avatar_url");
                if (b.has("sex")) user.sex = b.get("sex").getAsInt();
                if (b.has("birthday")) {
                    if (b.get("birthday").getAsLong() > now()) {
                        throw error(400, "AC3_4");
                    }
                    user.birthday = b.get("birthday").getAsLong();
                }
                if (b.has("description")) user.description = str(b, "description");
                if (b.has("qq")) user.qq = str(b, "qq");
                return noContent(ex);
            }
            // ---------------- phone binding
            case "POST v3/app/accounts/captcha/phone/bind":
                return sendCode(ex, bindablePhone(user(ex), str(b, "phone_number")));
            case "PATCH v3/app/accounts/phone/bind": {
                User user = user(ex);
                useCode(bindablePhone(user, str(b, "phone_number")), str(b, "captcha"));
                user.phone = str(b, "phone_number");
                return noContent(ex);
            }
            case "GET v3/app/accounts/phone/check": {
                JsonObject result = new JsonObject();
                result.addProperty("existed", byPhone(q.get("phone_number")) != null);
                return json(ex, result);
            }
            case "POST v3/app/accounts/captcha/phone/change": {
                User user = user(ex);
                String phone = str(b, "phone_number");
                if (user.phone == null || !user.phone.equals(str(b, "old_phone_number"))) {
                    throw error(400, "AC3_15");
                }
                if (user.phone.equals(phone)) {
                    throw error(400, "AC3_17");
                }
                if (byPhone(phone) != null) {
                    throw error(400, "AC3_26");
                }
                return sendCode(ex, phone);
            }
            case "PATCH v3/app/accounts/phone/change": {
                User user = user(ex);
                String phone = str(b, "new_phone_number");
                if (byPhone(phone) != null) {
                    throw error(400, "AC3_26");
                }
                useCode(phone, str(b, "captcha"));
                user.phone = phone;
                return noContent(ex);
            }
            // ---------------- common codes
            case "POST v3/app/accounts/captcha/common":
                return sendCode(ex, str(b, "phone_number"));
            case "POST v3/app/accounts/captcha/common/check":
                useCode(str(b, "phone_number"), str(b, "captcha"));
                return noContent(ex);
            // ---------------- QQ and WeChat identities
            case "POST v3/app/accounts/oauth/qq":
                return oauthLogin(ex, "qq:" + str(b, "access_token"));
            case "POST v3/app/accounts/oauth/wechat":
                return oauthLogin(ex, "wechat:" + str(b, "code"));
            case "POST v3/app/accounts/oauth/qq/bind":
                return bind(ex, "qq:" + str(b, "access_token"));
            case "POST v3/app/accounts/oauth/wechat/bind":
                return bind(ex, "wechat:" + str(b, "code"));
            case "PATCH v3/app/accounts/oauth/qq/unbind":
                user(ex).identities.remove("qq");
                return noContent(ex);
            case "PATCH v3/app/accounts/oauth/wechat/unbind":
                user(ex).identities.remove("wechat");
                return noContent(ex);
            case "GET v3/app/accounts/oauths": {
                User user = user(ex);
                JsonArray list = new JsonArray();
                for (String type : new String[]{"qq", "wechat"}) {
                    JsonObject status = obj("type", type);
                    status.addProperty("bound", user.identities.containsKey(type));
                    list.add(status);
                }
                return json(ex, list);
            }
            case "POST v3/app/accounts/captcha/oauth": {
                oauthIdentity(str(b, "oauth_ticket"));
                oauthPhones.put(str(b, "oauth_ticket"), str(b, "phone_number"));
                return sendCode(ex, str(b, "phone_number"));
            }
            case "POST v3/app/accounts/oauth/third-party": {
                String identity = oauthIdentity(str(b, "oauth_ticket"));
                String phone = oauthPhones.get(str(b, "oauth_ticket"));
                User user = null;
                if (str(b, "captcha") != null) {
                    useCode(phone, str(b, "captcha"));
                    user = byPhone(phone);
                }
                if (user == null) {
                    user = newUser();
                    user.phone = phone;
                }
                oauthTickets.remove(str(b, "oauth_ticket"));
                user.identities.put(identity.substring(0, identity.indexOf(':')), identity);
                return login(ex, user);
            }
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ rules

    private User newUser() {
        User user = new User();
        user.id = nextId++;
        user.nickname = "用户" + user.id;
        users.add(user);
        return user;
    }

    private User find(Predicate<User> which) {
        for (User user : users) {
            if (which.test(user)) {
                return user;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        return phone == null ? null : find(user -> phone.equals(user.phone));
    }

    private User registered(String phone) {
        User user = byPhone(phone);
        if (user == null) {
            throw error(400, "AC3_1");
        }
        return user;
    }

    private User byId(long id) {
        return find(user -> user.id == id);
    }

    private User byIdentity(String identity) {
        return find(user -> user.identities.containsValue(identity));
    }

    private static String confirmed(JsonObject b) {
        String password = str(b, "password");
        if (password == null || !password.equals(str(b, "confirm_password"))) {
            throw error(400, "AC3_10");
        }
        return password;
    }

    private static String ownPhone(User user, String phone) {
        if (user.phone == null || !user.phone.equals(phone)) {
            throw error(400, "AC3_8");
        }
        return phone;
    }

    private String bindablePhone(User user, String phone) {
        if (user.phone != null) {
            throw error(400, "AC3_14");
        }
        if (byPhone(phone) != null) {
            throw error(400, "AC3_26");
        }
        return phone;
    }

    private String oauthIdentity(String ticket) {
        String identity = ticket == null ? null : oauthTickets.get(ticket);
        if (identity == null) {
            throw error(400, "AC3_18");
        }
        return identity;
    }

    private boolean oauthLogin(HttpExchange ex, String identity) throws IOException {
        User user = byIdentity(identity);
        if (user != null) {
            return login(ex, user);
        }
        String ticket = UUID.randomUUID().toString();
        oauthTickets.put(ticket, identity);
        JsonObject result = new JsonObject();
        result.addProperty("existed", false);
        result.addProperty("oauth_ticket", ticket);
        return json(ex, result);
    }

    private boolean bind(HttpExchange ex, String identity) throws IOException {
        User user = user(ex);
        User owner = byIdentity(identity);
        if (owner != null && owner != user) {
            throw error(400, "AC3_20");
        }
        String type = identity.substring(0, identity.indexOf(':'));
        if (user.identities.containsKey(type)) {
            throw error(400, "AC3_21");
        }
        user.identities.put(type, identity);
        return noContent(ex);
    }

    private String newCaptchaTicket() {
        String ticket = UUID.randomUUID().toString();
        captchaTickets.add(ticket);
        return ticket;
    }

    private void useCaptchaTicket(HttpExchange ex) {
        if (!captchaTickets.remove(String.valueOf(ex.getRequestHeaders().getFirst("X-Captcha-Ticket")))) {
            throw error(400, "GCAP_1");
        }
    }

    private boolean sendCode(HttpExchange ex, String to) throws IOException {
        Long last = codeSentAt.get(to);
        if (last != null && now() - last < RESEND_SECONDS) {
            throw error(400, "AC3_23");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        codeSentAt.put(to, now());
        System.out.println((to.contains("@") ? "Mail to " : "SMS to ") + to + ": " + code);
        return noContent(ex);
    }

    private void useCode(String to, String code) {
        if (code == null || !code.equals(codes.get(to))) {
            throw error(400, "AC3_13");
        }
        codes.remove(to);
        codeSentAt.remove(to);
    }

    private Session openSession(HttpExchange ex, User user) {
        Session session = new Session();
        session.userId = user.id;
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.expiresAt = now() + tokenLifetimeSeconds;
        String id = UUID.randomUUID().toString();
        sessions.put(id, session);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/; HttpOnly");
        return session;
    }

    private boolean login(HttpExchange ex, User user) throws IOException {
        Session session = openSession(ex, user);
        JsonObject auth = obj("token", session.token);
        auth.addProperty("phone_number", user.phone);
        auth.addProperty("email", user.email);
        auth.addProperty("has_password", user.password != null);
        JsonObject result = new JsonObject();
        result.addProperty("existed", true);
        result.add("user_info", userInfo(user));
        result.add("auth", auth);
        return json(ex, result);
    }

    private String sessionId(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String pair : cookies.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && COOKIE.equals(kv[0])) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private Session session(HttpExchange ex) {
        Session session = sessions.get(sessionId(ex));
        if (session == null) {
            throw error(401, "E_0");
        }
        if (now() > session.expiresAt) {
            throw error(401, "E_1");
        }
        return session;
    }

    private User user(HttpExchange ex) {
        User user = byId(session(ex).userId);
        if (user == null) {
            throw new Reply(404, null);
        }
        return user;
    }

    private static JsonObject userInfo(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("id", user.id);
        info.addProperty("nickname", user.nickname);
        info.addProperty("fullname", user.fullname);
        info.addProperty("avatar_url", user.avatar_url);
        info.addProperty("sex", user.sex);
        info.addProperty("birthday", user.birthday);
        info.addProperty("description", user.description);
        return info;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static void require(String... values) {
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                throw error(400, "A_5");
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Reply error(int status, String code) {
        return new Reply(status, obj("error_code", code).toString());
    }

    static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement e = text.isEmpty() ? null : new JsonParser().parse(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw error(400, "A_2");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    static boolean json(HttpExchange ex, JsonElement body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, body.toString());
        return true;
    }

    private static boolean html(HttpExchange ex, String page) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, page);
        return true;
    }

    static boolean noContent(HttpExchange ex) throws IOException {
        send(ex, 204, null);
        return true;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            if (status >= 400) {
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** An answer that ends a request early: an error or any other fixed reply. */
    static class Reply extends RuntimeException {
        final int status;
        final String body;

        Reply(int status, String body) {
            super(body, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static class Session {
        long userId;
        String token;
        long expiresAt;
    }

    static class User {
        long id;
        String phone;
        String email;
        String username;
        String password;
        String nickname;
        String fullname;
        String avatar_url;
        int sex;
        long birthday;
        String description;
        String qq;
        boolean emailActive;
        boolean teacher;
        /** Linked QQ and WeChat identities by type. */
        final Map<String, String> identities = new HashMap<>();
    }
}
