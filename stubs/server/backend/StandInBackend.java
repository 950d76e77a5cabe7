/*
 * Stand-in for the SDK's backend (sign-in, real-name, anti-addiction and order service), for tests
 * and local runs. The real backend is not available; this one answers, from memory, the requests
 * that the client in src/main/java/com/xxx/sdk sends.
 *
 * Wire: HTTP POST, application/x-www-form-urlencoded UTF-8, path = the client's suffix. Every
 * answer on a known path is HTTP 200 (refusals too) with JSON {"code":int,"reason":string,...}.
 * Settings come from backend.properties beside this file and can be overridden from code.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInBackend {

    /** One account; tests read it through findUser. */
    public static final class User {
        public String id, name, password = "", phone = "", deviceUid = "", realName = "", idCardNo = "";
        public boolean guest;
        public LocalDate lastLoginDay;
        /** Channel identities bound to this user, each "channelId:identity". */
        public final Set<String> identities = new LinkedHashSet<>();
    }

    /** An identity that has no account yet, kept under the apiToken of a code 3 answer. */
    static final class Pending {
        int channelId;
        String identity;
        boolean phone;

        Pending(int channelId, String identity, boolean phone) {
            this.channelId = channelId;
            this.identity = identity;
            this.phone = phone;
        }
    }

    /** One order; tests read it through getOrders. price is in fen. */
    public static final class Order {
        public String id, uid, purchaseToken = "";
        public int payType, price;
        public boolean paid;
        public long createdAt, paidAt;
        /** The /order/create form fields. */
        public Map<String, String> request;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Requests that carry uid and accessToken and answer code 2 when the token is not valid. */
    private static final String[] TOKEN_PATHS = {"/user/refreshToken", "/user/bind", "/user/real", "/user/submit", "/order/create"};

    private final Properties settings = new Properties();
    private final PrivateKey privateKey;
    private HttpServer server;

    /**
     * Accounts, tokens, SMS codes, pending logins and orders live only in these in-memory maps, so
     * nothing survives stop, and each new instance starts with no accounts, user ids from 100001
     * and order numbers from 0001.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    /** accessToken -> {uid, expiry in ms}. */
    private final Map<String, Object[]> tokens = new HashMap<>();
    /** AES key and IV of every init, newest last. */
    private final List<byte[][]> sessions = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Pending> apiTokens = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** uid -> online sessions {start ms, end ms or 0 while open}. */
    private final Map<String, List<long[]>> online = new HashMap<>();
    /** Recorded requests of /user/submit, /log/report and /user/updateDevice, by path, with their Accept-Language. */
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private int nextUserId = 100001;
    private int nextOrderSeq = 1;

    private StandInBackend(Properties overrides) throws Exception {
        try (InputStream in = StandInBackend.class.getResourceAsStream("backend.properties")) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        if (overrides != null) {
            settings.putAll(overrides);
        }
        try (InputStream in = StandInBackend.class.getResourceAsStream("rsa_private_key.txt")) {
            byte[] der = Base64.getMimeDecoder().decode(new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim());
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
    }

    // ---------------------------------------------------------------- public API for tests

    /** Loads backend.properties, applies the overrides (may be null) and listens on 127.0.0.1. */
    public static StandInBackend start(Properties overrides) throws Exception {
        StandInBackend backend = new StandInBackend(overrides);
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(backend.get("port"))), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    /** Runs alone; arguments key=value override settings. */
    public static void main(String[] args) throws Exception {
        Properties overrides = new Properties();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                overrides.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        StandInBackend backend = start(overrides);
        System.out.println("[stand-in backend] listening on " + backend.getBaseUrl());
    }

    /** Not synchronized: server.stop waits for the request being answered, which needs the lock. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Changes a setting while running (the port only counts at start). */
    public synchronized void set(String key, String value) {
        settings.setProperty(key, value);
    }

    public synchronized String get(String key) {
        return settings.getProperty(key, "");
    }

    /** The latest unused SMS code sent to this phone, or null. */
    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The account whose id, name or phone this is, or null. */
    public synchronized User findUser(String idNameOrPhone) {
        return find(u -> u.id.equals(idNameOrPhone) || u.name.equals(idNameOrPhone) || u.phone.equals(idNameOrPhone));
    }

    /** The age from the verified ID number, 0 if none. */
    public static int age(User u) {
        LocalDate birth = u.idCardNo.isEmpty() ? null : birthDate(u.idCardNo);
        return birth == null ? 0 : Period.between(birth, LocalDate.now()).getYears();
    }

    /** Every order, oldest first. */
    public synchronized List<Order> getOrders() {
        return new ArrayList<>(orders.values());
    }

    /** Marks an order paid, as a payment platform's notification would; false for an unknown id. */
    public synchronized boolean settleOrder(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return false;
        }
        if (!o.paid) {
            o.paid = true;
            o.paidAt = System.currentTimeMillis();
        }
        return true;
    }

    /** Online sessions of a user, each {start ms, end ms or 0 while open}. */
    public synchronized List<long[]> getOnlineSessions(String uid) {
        return new ArrayList<>(online.getOrDefault(uid, new ArrayList<>()));
    }

    /** The form fields of each /v2/user/init, /user/submit (role data), /log/report or /user/updateDevice request. */
    public synchronized List<Map<String, String>> getRecords(String path) {
        return new ArrayList<>(records.getOrDefault(path, new ArrayList<>()));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                body = answer(1, "POST only").toString();
            } else {
                Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
                p.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                if (exchange.getRequestHeaders().containsKey("Accept-Language")) {
                    p.put("Accept-Language", exchange.getRequestHeaders().getFirst("Accept-Language"));
                }
                JSONObject reply;
                synchronized (this) {
                    reply = dispatch(exchange.getRequestURI().getPath(), p);
                }
                if (reply == null) {
                    status = 404;
                    reply = answer(1, "unknown path");
                }
                body = reply.toString();
                System.out.println("[stand-in backend] " + exchange.getRequestURI().getPath() + " -> " + reply.optInt("code"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"code\":1,\"reason\":\"server error\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private JSONObject dispatch(String path, Map<String, String> p) throws Exception {
        String gameAppId = p.get("gameAppId");
        if (gameAppId != null && !gameAppId.isEmpty() && !gameAppId.equals(get("appId"))) {
            return answer(1, "Unknown game: " + gameAppId);
        }
        User u = userByToken(p.get("uid"), p.get("accessToken"));
        if (u == null && Arrays.asList(TOKEN_PATHS).contains(path)) {
            return answer(2, "Login expired, please log in again");
        }
        switch (path) {
            case "/v2/user/init":
                records.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
                return init(p);
            case "/user/updateDevice":
            case "/log/report":
            case "/user/submit":
                records.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
                return answer(0, "");
            case "/user/sms": return sms(p);
            case "/user/login": return login(p);
            case "/user/loginWithPhoneCodeV2": return loginWithPhoneCode(p);
            case "/user/tokenLogin/enc": return tokenLogin(p);
            case "/user/sdkLoginV2": return sdkLogin(p);
            case "/user/loginWithPhoneOneClick": return loginWithPhoneOneClick(p);
            case "/user/registeronekey": return loginAnswer(newGuest(), true);
            case "/user/sdkRegister": return p.containsKey("type") ? register(p) : registerPending(p);
            case "/user/refreshToken": return answer(0, "", "id", u.id, "name", u.name, "accessToken", newToken(u),
                    "tokenInvalidTimes", tokenSeconds());
            case "/user/check": return answer(0, "", "exist", String.valueOf(userByPhone(p.get("phone")) != null));
            case "/user/forget": return forget(p);
            case "/user/bind": return bindPhone(u, p);
            case "/user/bindSDKAccount": return bindChannel(p);
            case "/user/real": return realName(u, p);
            case "/user/onlineStart":
            case "/user/onlineStop":
            case "/user/onlineQuery": return online(path, p);
            case "/order/create": return createOrder(u, p);
            case "/order/createGooglePayOrder": return googlePaid(p, "purchase");
            case "/payCallback/google": return googlePaid(p, "purchaseToken");
            default: return null;
        }
    }

    // ---------------------------------------------------------------- init and token login

    private JSONObject init(Map<String, String> p) throws Exception {
        byte[] key;
        byte[] iv;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            key = rsa.doFinal(Base64.getMimeDecoder().decode(p.getOrDefault("key", "")));
            iv = Base64.getMimeDecoder().decode(p.getOrDefault("iv", ""));
            aes(Cipher.ENCRYPT_MODE, new byte[0], key, iv);
        } catch (Exception e) {
            return answer(1, "Bad key or iv");
        }
        sessions.add(new byte[][] {key, iv});

        JSONObject config = new JSONObject();
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("config.")) {
                String value = settings.getProperty(name).trim();
                Object v = value;
                if (value.equals("true") || value.equals("false")) {
                    v = Boolean.valueOf(value);
                } else if (value.startsWith("{")) {
                    v = new JSONObject(value);
                }
                config.put(name.substring("config.".length()), v);
            }
        }
        JSONObject initJson = new JSONObject().put("config", config)
                .put("checkUpdate", parseInt(get("checkUpdate"), 0)).put("versionCode", parseInt(get("versionCode"), 0))
                .put("versionName", get("versionName")).put("downloadUrl", get("downloadUrl"))
                .put("forceUpdate", parseInt(get("forceUpdate"), 0));
        byte[] encrypted = aes(Cipher.ENCRYPT_MODE, initJson.toString().getBytes(StandardCharsets.UTF_8), key, iv);
        return answer(0, "", "data", Base64.getEncoder().encodeToString(encrypted));
    }

    private JSONObject tokenLogin(Map<String, String> p) throws Exception {
        String dataTime = p.getOrDefault("dataTime", "");
        JSONObject req = null;
        for (int i = sessions.size() - 1; i >= 0 && req == null; i--) {
            try {
                byte[][] s = sessions.get(i);
                byte[] plain = aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(p.getOrDefault("data", "")), s[0], s[1]);
                JSONObject json = new JSONObject(new String(plain, StandardCharsets.UTF_8));
                if (json.optString("time").equals(dataTime)) {
                    req = json;
                }
            } catch (Exception e) {
                // not this session's key
            }
        }
        if (req == null) {
            return answer(2, "Login expired, please log in again");
        }
        TreeMap<String, String> signed = new TreeMap<>();
        for (String k : new String[] {"uid", "accessToken", "gameAppId", "time", "timezone", "deviceID", "deviceType"}) {
            signed.put(k, req.optString(k));
        }
        User u = userByToken(req.optString("uid"), req.optString("accessToken"));
        if (u == null || !get("appId").equals(req.optString("gameAppId"))
                || !md5Sign(signed, get("appKey")).equalsIgnoreCase(req.optString("sign"))) {
            return answer(2, "Login expired, please log in again");
        }
        return loginAnswer(u, false);
    }

    private static byte[] aes(int mode, byte[] input, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }

    /** Lowercase hex MD5 of "k1=v1&k2=v2...&key=appKey" over the keys in sorted order. */
    static String md5Sign(TreeMap<String, String> params, String appKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append("&key=").append(appKey);
        return hex(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- logins and registration

    private JSONObject sms(Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("[0-9]{5,15}")) {
            return answer(1, "Invalid phone number");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        // No SMS is sent to any phone: the six-digit code only goes to standard output and stays
        // readable through getSmsCode until a login, registration, reset or bind uses it up.
        System.out.println("[stand-in backend] SMS to " + phone + ": your code is " + code);
        return answer(0, "");
    }

    /** Uses up the phone's latest code if it matches. */
    private boolean takeSmsCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String name = p.getOrDefault("name", "");
        User u = find(each -> each.name.equals(name) || (!each.phone.isEmpty() && each.phone.equals(name)));
        if (u == null || u.password.isEmpty() || !u.password.equals(p.get("passport"))) {
            return answer(1, "Wrong account name or password");
        }
        return loginAnswer(u, false);
    }

    private JSONObject loginWithPhoneCode(Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("phone", "");
        if (!takeSmsCode(phone, p.get("code"))) {
            return answer(1, "Wrong or used SMS code");
        }
        User u = userByPhone(phone);
        if (u == null) {
            return notAccount(channelId("PHONE"), phone, true, "This phone has no account yet");
        }
        return loginAnswer(u, false);
    }

    private JSONObject sdkLogin(Map<String, String> p) throws Exception {
        int channelId = parseInt(p.get("channelId"), -1);
        String identity = channelIdentity(channelId, p.get("verifyData"));
        if (identity == null) {
            return answer(1, "Invalid channel login data");
        }
        User u = userByIdentity(channelId + ":" + identity);
        if (u == null) {
            return notAccount(channelId, identity, false, "This account is not bound yet");
        }
        return loginAnswer(u, false);
    }

    private JSONObject loginWithPhoneOneClick(Map<String, String> p) throws Exception {
        String token = p.getOrDefault("verifyData", "");
        // No operator service is asked about the one-click token: any verifyData of the form
        // "oneclick:" plus 5 to 15 digits, as PhoneNumberAuthHelper produces from the line-1
        // number, signs that number in, and creates an account for it when none has that phone.
        String phone = token.startsWith("oneclick:") ? token.substring("oneclick:".length()) : "";
        if (!phone.matches("[0-9]{5,15}")) {
            return answer(1, "Invalid one-click token");
        }
        User u = userByPhone(phone);
        boolean created = u == null;
        if (created) {
            u = newUser("user");
            u.phone = phone;
        }
        return loginAnswer(u, created);
    }

    /** Code 3: no account has this identity; the apiToken lets /user/sdkRegister create it. */
    private JSONObject notAccount(int channelId, String identity, boolean phone, String reason) throws Exception {
        String apiToken = randomHex(16);
        apiTokens.put(apiToken, new Pending(channelId, identity, phone));
        return answer(3, reason, "apiToken", apiToken);
    }

    /** /user/sdkRegister without type: the account for the identity behind the apiToken. */
    private JSONObject registerPending(Map<String, String> p) throws Exception {
        Pending pending = apiTokens.get(p.getOrDefault("apiToken", ""));
        if (pending == null) {
            return answer(1, "Nothing to register, please log in again");
        }
        if (pending.channelId != parseInt(p.get("channelId"), -1)) {
            return answer(1, "The channel does not match the pending login");
        }
        apiTokens.remove(p.get("apiToken"));
        String key = pending.channelId + ":" + pending.identity;
        User u = pending.phone ? userByPhone(pending.identity) : userByIdentity(key);
        boolean created = u == null;
        if (created) {
            u = newUser("user");
            if (pending.phone) {
                u.phone = pending.identity;
            } else {
                u.identities.add(key);
            }
        }
        return loginAnswer(u, created);
    }

    /** /user/sdkRegister with type: 1 name and password, 2 phone with SMS code, 3 device account. */
    private JSONObject register(Map<String, String> p) throws Exception {
        String type = p.get("type");
        String name = p.getOrDefault("name", "");
        String password = p.getOrDefault("passport", "");
        if (("1".equals(type) || "2".equals(type)) && badPassword(password)) {
            return answer(1, "The password needs 6 to 20 characters");
        }
        User u;
        boolean created = true;
        if ("1".equals(type)) {
            if (name.length() < 8 || name.length() > 20) {
                return answer(1, "The account name needs 8 to 20 characters");
            }
            if (userByName(name) != null) {
                return answer(1, "This account name is taken");
            }
            u = newUser("user");
            u.name = name;
            u.password = password;
        } else if ("2".equals(type)) {
            if (userByPhone(name) != null) {
                return answer(1, "This phone already has an account");
            }
            if (!takeSmsCode(name, p.get("extra"))) {
                return answer(1, "Wrong or used SMS code");
            }
            u = newUser("user");
            u.phone = name;
            u.password = password;
        } else if ("3".equals(type)) {
            if (name.isEmpty()) {
                return answer(1, "Missing device id");
            }
            u = find(each -> each.deviceUid.equals(name));
            created = u == null;
            if (created) {
                u = newGuest();
                u.deviceUid = name;
            }
        } else {
            return answer(1, "Unknown register type");
        }
        return loginAnswer(u, created);
    }

    /**
     * The login answer (server-protocol.md A.2.0). A new accessToken each time; earlier tokens stay
     * valid until they expire.
     */
    private JSONObject loginAnswer(User u, boolean autoRegister) throws Exception {
        LocalDate today = LocalDate.now();
        boolean guestNow = u.guest && u.phone.isEmpty() && u.identities.isEmpty();
        JSONObject r = answer(0, "",
                "id", u.id,
                "name", u.name,
                "loginName", u.name,
                "password", u.guest ? u.password : "",
                "accessToken", newToken(u),
                "tokenInvalidTimes", tokenSeconds(),
                "phoneNum", u.phone,
                "bindSDKChannel", channelIds(u),
                "isGuestFirstLoginToday", guestNow && !today.equals(u.lastLoginDay),
                "isAutoRegister", autoRegister);
        if (!u.realName.isEmpty()) {
            r.put("realName", u.realName);
            r.put("age", age(u));
        }
        u.lastLoginDay = today;
        return r;
    }

    // ---------------------------------------------------------------- account changes

    private JSONObject forget(Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("phone", "");
        String password = p.getOrDefault("password", "");
        User u = userByPhone(phone);
        if (u == null) {
            return answer(1, "No account has this phone");
        }
        if (badPassword(password)) {
            return answer(1, "The password needs 6 to 20 characters");
        }
        if (!takeSmsCode(phone, p.get("code"))) {
            return answer(1, "Wrong or used SMS code");
        }
        u.password = password;
        return answer(0, "");
    }

    private JSONObject bindPhone(User u, Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("phone", "");
        User owner = userByPhone(phone);
        if (owner != null && owner != u) {
            return answer(1, "This phone is bound to another account");
        }
        if (!takeSmsCode(phone, p.get("code"))) {
            return answer(1, "Wrong or used SMS code");
        }
        u.phone = phone;
        return answer(0, "");
    }

    private JSONObject bindChannel(Map<String, String> p) throws Exception {
        User u = users.get(p.getOrDefault("userId", ""));
        if (u == null) {
            return answer(1, "Unknown user");
        }
        int channelId = parseInt(p.get("channelId"), -1);
        String identity = channelIdentity(channelId, p.get("verifyData"));
        if (identity == null) {
            return answer(1, "Invalid channel data");
        }
        String key = channelId + ":" + identity;
        User owner = userByIdentity(key);
        if (owner != null && owner != u) {
            return answer(1, "This account is bound to another user");
        }
        u.identities.add(key);
        return answer(0, "");
    }

    private JSONObject realName(User u, Map<String, String> p) throws Exception {
        String name = p.getOrDefault("realName", "").trim();
        String idCardNo = p.getOrDefault("idCardNo", "").trim().toUpperCase();
        if (name.isEmpty()) {
            return answer(1, "Please enter your real name");
        }
        // Real-name checks go no further than birthDate: any non-empty name is accepted with any
        // ID number that has 18 characters, a matching check digit and a birth date not in the
        // future, and no identity register is consulted.
        if (birthDate(idCardNo) == null) {
            return answer(1, "Invalid ID card number");
        }
        u.realName = name;
        u.idCardNo = idCardNo;
        return answer(0, "");
    }

    /** Birth date of a valid 18-digit ID (GB 11643, ISO 7064 MOD 11-2 check digit), else null. */
    static LocalDate birthDate(String id) {
        if (!id.matches("[0-9]{17}[0-9X]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- anti-addiction

    private JSONObject online(String path, Map<String, String> p) throws Exception {
        String uid = p.getOrDefault("userID", "");
        if (!users.containsKey(uid)) {
            return answer(1, "Unknown user");
        }
        long now = System.currentTimeMillis();
        List<long[]> list = online.computeIfAbsent(uid, k -> new ArrayList<>());
        long[] open = null;
        for (long[] s : list) {
            if (s[1] == 0) {
                open = s;
            }
        }
        if (path.endsWith("Start") && open == null) {
            list.add(new long[] {now, 0});
        } else if (path.endsWith("Stop") && open != null) {
            open[1] = now;
        }

        ZoneId zone = ZoneId.systemDefault();
        LocalDateTime clock = LocalDateTime.now(zone);
        long dayStart = clock.toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
        long monthStart = clock.toLocalDate().withDayOfMonth(1).atStartOfDay(zone).toInstant().toEpochMilli();
        long seconds = 0;
        for (long[] s : list) {
            long from = Math.max(s[0], dayStart);
            long to = s[1] == 0 ? now : s[1];
            seconds += Math.max(0, to - from) / 1000;
        }
        int dayPay = 0;
        int monthPay = 0;
        for (Order o : orders.values()) {
            if (o.paid && o.uid.equals(uid)) {
                dayPay += o.paidAt >= dayStart ? o.price : 0;
                monthPay += o.paidAt >= monthStart ? o.price : 0;
            }
        }
        String[] night = get("nightHours").split("-");
        int from = parseInt(night[0], 22);
        int to = night.length > 1 ? parseInt(night[1], 8) : 8;
        int hour = clock.getHour();
        boolean isNight = from <= to ? hour >= from && hour < to : hour >= from || hour < to;
        boolean isHoliday = Arrays.asList(get("holidays").replace(" ", "").split(","))
                .contains(clock.toLocalDate().toString());

        JSONObject data = new JSONObject().put("userId", uid).put("dayTotalTime", seconds)
                .put("dayTotalPay", dayPay).put("monthTotalPay", monthPay).put("isNight", isNight ? 1 : 0)
                .put("isHoliday", isHoliday ? 1 : 0).put("currTimeStamp", now);
        return answer(0, "", "data", data);
    }

    // ---------------------------------------------------------------- orders

    private JSONObject createOrder(User u, Map<String, String> p) throws Exception {
        int price = parseInt(p.get("price"), 0);
        if (price <= 0) {
            return answer(1, "Invalid price");
        }
        int payType = parseInt(p.get("payType"), 0);
        String productId = p.getOrDefault("productID", "");
        if (payType != 1 && payType != 3 && payType != 6 && payType != 8) {
            return answer(1, "Unsupported payType");
        }
        if (payType == 8 && productId.isEmpty()) {
            return answer(1, "Missing productID");
        }
        Order o = new Order();
        o.id = "SO" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", nextOrderSeq++);
        o.uid = u.id;
        o.payType = payType;
        o.price = price;
        o.createdAt = System.currentTimeMillis();
        o.request = p;
        orders.put(o.id, o);

        String orderInfo = "";
        String orderExtra = "";
        // Nothing is sent to Alipay, WeChat or Google here: each branch only builds a string of
        // the shape the client reads, so the Alipay order string carries no app id or signature
        // and the WeChat prepay_id is just "wx" plus the order id.
        if (payType == 1) {
            // the Alipay app order string
            orderInfo = "out_trade_no=" + o.id + "&total_amount=" + String.format("%d.%02d", price / 100, price % 100)
                    + "&subject=" + URLEncoder.encode(p.getOrDefault("productName", ""), StandardCharsets.UTF_8);
        } else if (payType == 3) {
            orderInfo = "wx" + o.id; // the WeChat prepay_id
        } else if (payType == 6) {
            String page = get("wxH5PayUrl").isEmpty() ? getBaseUrl() + "/pay/wxh5" : get("wxH5PayUrl");
            orderExtra = page + "?orderId=" + o.id;
        } else {
            orderInfo = productId; // the Google Play product id
        }
        return answer(0, "", "orderId", o.id, "orderInfo", orderInfo, "orderExtra", orderExtra);
    }

    /** A Google purchase for one of our orders: the order is paid; a repeat answers 0 again. */
    private JSONObject googlePaid(Map<String, String> p, String tokenField) throws Exception {
        String purchaseToken = p.getOrDefault(tokenField, "");
        if (purchaseToken.isEmpty()) {
            return answer(1, "Missing purchase token");
        }
        String orderId = p.getOrDefault("orderId", "");
        // The purchase token is stored but not verified with Google Play: any non-empty value
        // settles a known order, and a repeat for an order that is already paid answers 0 again
        // without changing paidAt.
        if (!settleOrder(orderId)) {
            return answer(1, "Unknown order");
        }
        orders.get(orderId).purchaseToken = purchaseToken;
        return answer(0, "");
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject answer(int code, String reason, Object... fields) throws Exception {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("reason", reason);
        for (int i = 0; i < fields.length; i += 2) {
            o.put((String) fields[i], fields[i + 1]);
        }
        return o;
    }

    private User newUser(String prefix) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.name = prefix + u.id;
        while (userByName(u.name) != null) {
            u.name += RANDOM.nextInt(10);
        }
        users.put(u.id, u);
        return u;
    }

    /** A guest with a generated name and password that /user/login accepts. */
    private User newGuest() {
        User u = newUser("guest");
        u.guest = true;
        u.password = randomHex(4);
        return u;
    }

    private User find(Predicate<User> test) {
        for (User u : users.values()) {
            if (test.test(u)) {
                return u;
            }
        }
        return null;
    }

    private User userByName(String name) {
        return find(u -> u.name.equals(name));
    }

    private User userByPhone(String phone) {
        return find(u -> !u.phone.isEmpty() && u.phone.equals(phone));
    }

    private User userByIdentity(String key) {
        return find(u -> u.identities.contains(key));
    }

    /** The user of a valid, unexpired token, if the token belongs to uid. */
    private User userByToken(String uid, String token) {
        Object[] t = token == null ? null : tokens.get(token);
        if (t == null || !t[0].equals(uid) || (Long) t[1] <= System.currentTimeMillis()) {
            return null;
        }
        return users.get(uid);
    }

    private String newToken(User u) {
        String token = randomHex(16);
        tokens.put(token, new Object[] {u.id, System.currentTimeMillis() + tokenSeconds() * 1000L});
        return token;
    }

    private long tokenSeconds() {
        return Long.parseLong(get("tokenInvalidTimes").trim());
    }

    /** Channel id from loginChannelIdType, -1 if it has none. */
    private int channelId(String name) {
        try {
            return new JSONObject(get("config.loginChannelIdType")).optInt(name, -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The identity a channel token names: for WECHAT the code in {"code":...}, else the token. */
    private String channelIdentity(int channelId, String verifyData) {
        // No channel's own server is asked: the verifyData itself, or for WECHAT the "code" field
        // of its JSON, becomes the identity, so the same string always leads to the same bound
        // account.
        if (channelId < 0 || verifyData == null || verifyData.isEmpty()) {
            return null;
        }
        if (channelId == channelId("WECHAT")) {
            try {
                String code = new JSONObject(verifyData).optString("code");
                return code.isEmpty() ? null : code;
            } catch (Exception e) {
                return null;
            }
        }
        return verifyData;
    }

    /** Ids of the bound channels, PHONE included when a phone is bound. */
    private JSONArray channelIds(User u) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (!u.phone.isEmpty()) {
            ids.add(channelId("PHONE"));
        }
        for (String key : u.identities) {
            ids.add(Integer.parseInt(key.substring(0, key.indexOf(':'))));
        }
        return new JSONArray(ids);
    }

    private static boolean badPassword(String password) {
        return password.length() < 6 || password.length() > 20;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
