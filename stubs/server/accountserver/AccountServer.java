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
    private int renewals;
    private long nextId = 1000;

    public AccountServer(int port) {
        this.port = port;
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

    /** Registers an account directly, as an earlier sign-up would have; returns its id. */
    public synchronized long addUser(String phone, String username, String email, String password) {
        User user = newUser();
        user.phone = phone;
        user.username = username;
        user.email = email;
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
                            || identity.equals(user.username) || identity.equals(user.email));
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

    private User byPhone(String phone) {
        for (User user : users) {
            if (phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private User registered(String phone) {
        User user = byPhone(phone);
        if (user == null) {
            throw error(400, "AC3_1");
        }
        return user;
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
        long id = session(ex).userId;
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        throw new Reply(404, null);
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
    }
}
