// Stand-in for the app's backend server, which can't be had: sign-in by a logged captcha, profile, uploads, share links and unpaid orders, all kept in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Answers the app's MainService on the JDK HTTP server, bound to 127.0.0.1. API answers are
 * BaseResponse JSON ({code, message, data}, code "200" = success) with HTTP 200. The user is found
 * by the token in the "token" request header. Nobody is ever made VIP: the benefit answers that
 * nothing is granted, and payment orders are created but never completed.
 */
public class BackendServer {
    static final String TOKEN_HEADER = "token";
    static final long CAPTCHA_LIFE = 5 * 60 * 1000L;
    static final long UPLOAD_SIGN_LIFE = 30 * 60 * 1000L;
    static final long MAX_UPLOAD = 100 * 1024 * 1024L;
    static final long DAY = 24 * 60 * 60 * 1000L;

    // The server's own settings.
    String mLatestVersion = System.getProperty("backend.latestVersion", "1.0.0");
    final float mPriceMonth = 6f;
    final float mPriceQuarter = 15f;
    final float mPriceYear = 45f;
    final String mWxAppId = System.getProperty("backend.wxAppId", "WX_APP_ID_PLACEHOLDER");
    final String mWxPartnerId = System.getProperty("backend.wxPartnerId", "1000000001");
    final String mAliAppId = System.getProperty("backend.aliAppId", "2000000000000001");
    final String mUploadAccessId = "local-upload";
    final long mModalUpdateTime = System.currentTimeMillis();

    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mUploadSecret = new byte[32];
    private final String mWxPayKey;
    private KeyPair mAliKeys;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final Object mLock = new Object();

    private final Map<String, User> mUsersByPhone = new HashMap<>();
    private final Map<String, User> mUsersByToken = new HashMap<>();
    private final Map<String, Captcha> mCaptchas = new HashMap<>();
    private final Map<String, StoredFile> mFiles = new HashMap<>();
    private final List<Feedback> mFeedback = new ArrayList<>();
    private final Map<String, Share> mShares = new HashMap<>();
    private final Map<String, Order> mOrders = new LinkedHashMap<>();
    private long mNextUserId = 1;

    private HttpServer mServer;
    private ExecutorService mExecutor;

    static class User {
        long id;
        String phone;
        String nickname;
        String avatar;
        String token;
        boolean isNew = true;
        String checkedCaptcha;
        long checkedAt;
    }

    static class Captcha {
        String code;
        long issuedAt;
    }

    static class StoredFile {
        byte[] bytes;
        String contentType;
    }

    static class Feedback {
        long time;
        String userId;
        String content;
    }

    static class Share {
        long userId;
        boolean lock;
        boolean showInfo;
        long expiresAt;
        JsonArray photos;
        String text;
    }

    static class Order {
        String orderNo;
        long userId;
        String channel;
        float amount;
    }

    /**
     * Plain HTTP answer.
     */
    static class Reply {
        int status;
        String contentType;
        byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private BackendServer() {
        mRandom.nextBytes(mUploadSecret);
        mWxPayKey = randomHex(16);
    }

    /**
     * Starts on 127.0.0.1; port 0 picks a free one.
     */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.mExecutor = Executors.newCachedThreadPool();
        backend.mServer.setExecutor(backend.mExecutor);
        backend.mServer.createContext("/", backend::handle);
        backend.mServer.start();
        return backend;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * The unused code last issued to phone (what the SMS would carry), or null.
     */
    public String lastCode(String phone) {
        synchronized (mLock) {
            Captcha captcha = mCaptchas.get(phone);
            return captcha == null ? null : captcha.code;
        }
    }

    /**
     * Publishes a new latest Android version, as a release does.
     */
    public void publishVersion(String version) {
        synchronized (mLock) {
            mLatestVersion = version;
        }
    }

    /**
     * The last feedback received, as "userId: content", or null.
     */
    public String lastFeedback() {
        synchronized (mLock) {
            Feedback last = mFeedback.isEmpty() ? null : mFeedback.get(mFeedback.size() - 1);
            return last == null ? null : last.userId + ": " + last.content;
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("backend listening on " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (mLock) {
                reply = route(exchange, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        boolean empty = reply.body == null || reply.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange, byte[] body) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + host(exchange);
        if (path.startsWith("/api/")) {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            JsonObject json = null;
            if (type != null && type.startsWith("application/json") && body.length > 0) {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            User user = mUsersByToken.get(String.valueOf(exchange.getRequestHeaders().getFirst(TOKEN_HEADER)));
            return api(method, path.substring(5), params, json, user, base);
        }
        if ("POST".equals(method) && "/".equals(path)) {
            return upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        }
        if ("GET".equals(method) || "HEAD".equals(method)) {
            if (path.startsWith("/s/")) {
                return sharePage(path.substring(3));
            }
            if (path.startsWith("/modal/") && path.endsWith(".png")) {
                return modalImage(path.substring(7, path.length() - 4));
            }
            if ("/app".equals(path)) {
                return html("<h1>" + escape(mLatestVersion) + "</h1>");
            }
            StoredFile file = mFiles.get(path.substring(1));
            if (file != null) {
                return new Reply(200, file.contentType, file.bytes);
            }
        }
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private Reply api(String method, String name, Map<String, String> params, JsonObject json,
                      User user, String base) throws Exception {
        switch (method + " " + name) {
            case "GET appConfig":
                return ok(appConfig(base));
            case "GET checkVersion":
                return checkVersion(params.get("ver"), base);
            case "POST loginCaptcha":
                return loginCaptcha(params.get("phone"));
            case "POST login":
                return login(str(json, "phone"), str(json, "code"));
            case "POST feedback":
                return feedback(user, str(json, "userId"), str(json, "content"));
            default:
                break;
        }
        if (user == null) {
            return fail("401", "请先登录");
        }
        switch (method + " " + name) {
            case "GET userInfo":
                return ok(userJson(user));
            case "POST newUserBenefit":
                user.isNew = false;
                return fail("400", "暂无可领取的福利");
            case "POST checkPhone":
                return checkPhone(user, params.get("phone"), params.get("code"));
            case "POST modifyPhone":
                return modifyPhone(user, str(json, "phone"), str(json, "checkCaptcha"), str(json, "code"));
            case "POST modifyUser":
                return modifyUser(user, str(json, "name"), str(json, "avatar"));
            case "POST uploadSign":
                return uploadSign(user, params.get("filename"), base);
            case "POST share":
                return share(user, json, base);
            case "POST wxPay":
                return wxPay(user);
            case "POST aliPay":
                return aliPay(user);
            default:
                return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- config and version

    private JsonObject appConfig(String base) {
        JsonObject prices = new JsonObject();
        prices.addProperty("month", mPriceMonth);
        prices.addProperty("quarter", mPriceQuarter);
        prices.addProperty("year", mPriceYear);
        JsonObject modals = new JsonObject();
        for (String name : MODAL_NAMES) {
            JsonObject modal = new JsonObject();
            modal.addProperty("updateTime", mModalUpdateTime);
            modal.addProperty("url", base + "/modal/" + name + ".png");
            JsonObject size = new JsonObject();
            size.addProperty("width", MODAL_W);
            size.addProperty("height", MODAL_H);
            modal.add("size", size);
            modal.add("navigateRect", rect(MODAL_BUTTON[0], MODAL_BUTTON[1], MODAL_BUTTON[2], MODAL_BUTTON[3]));
            modal.add("exitRect", rect(MODAL_EXIT[0], MODAL_EXIT[1], MODAL_EXIT[2], MODAL_EXIT[3]));
            modals.add(name, modal);
        }
        JsonObject config = new JsonObject();
        config.addProperty("forceUpdate", false);
        config.add("prices", prices);
        config.add("modals", modals);
        return config;
    }

    private static JsonObject rect(int x, int y, int width, int height) {
        JsonObject rect = new JsonObject();
        rect.addProperty("x", x);
        rect.addProperty("y", y);
        rect.addProperty("width", width);
        rect.addProperty("height", height);
        return rect;
    }

    static final List<String> MODAL_NAMES = Arrays.asList("simi", "shareTime", "tagLimit", "largeFile", "xinren");
    static final int MODAL_W = 600;
    static final int MODAL_H = 800;
    static final int[] MODAL_BUTTON = {100, 620, 400, 100};
    static final int[] MODAL_EXIT = {520, 0, 80, 80};

    /**
     * Draws the VIP modal picture whose hit areas appConfig announces: a close mark in exitRect and
     * a button in navigateRect, with the monthly price.
     */
    private Reply modalImage(String name) throws IOException {
        if (!MODAL_NAMES.contains(name)) {
            return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
        BufferedImage image = new BufferedImage(MODAL_W, MODAL_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, MODAL_W, MODAL_H);
        g.setColor(new Color(0x00A169));
        g.fillRect(0, 0, MODAL_W, 300);
        g.fillRoundRect(MODAL_BUTTON[0], MODAL_BUTTON[1], MODAL_BUTTON[2], MODAL_BUTTON[3], 100, 100);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(6));
        int cx = MODAL_EXIT[0] + MODAL_EXIT[2] / 2;
        int cy = MODAL_EXIT[1] + MODAL_EXIT[3] / 2;
        g.drawLine(cx - 18, cy - 18, cx + 18, cy + 18);
        g.drawLine(cx - 18, cy + 18, cx + 18, cy - 18);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 120));
        g.drawString("VIP", MODAL_W / 2 - g.getFontMetrics().stringWidth("VIP") / 2, 210);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
        String price = "\u00a5" + trimFloat(mPriceMonth) + " / 30d";
        g.drawString(price, MODAL_W / 2 - g.getFontMetrics().stringWidth(price) / 2, MODAL_BUTTON[1] + 70);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private Reply checkVersion(String ver, String base) {
        if (ver == null || ver.isEmpty()) {
            return fail("400", "缺少版本号");
        }
        JsonObject info = new JsonObject();
        info.addProperty("androidLatestVersion", mLatestVersion);
        info.addProperty("androidAppUrl", base + "/app");
        info.addProperty("isLatestVersion", compareVersion(ver, mLatestVersion) >= 0);
        return ok(info);
    }

    /**
     * Compares dotted versions number by number ("1.10" > "1.9"); a missing part counts as 0.
     */
    static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length ? leadingNumber(pa[i]) : 0;
            long nb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (na != nb) {
                return Long.compare(na, nb);
            }
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        int end = 0;
        while (end < s.length() && end < 18 && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(s.substring(0, end));
    }

    // ---- sign-in and profile

    private Reply loginCaptcha(String phone) {
        if (!validPhone(phone)) {
            return fail("400", "手机号格式不正确");
        }
        Captcha captcha = new Captcha();
        captcha.code = String.format(Locale.ROOT, "%04d", mRandom.nextInt(10000));
        captcha.issuedAt = System.currentTimeMillis();
        mCaptchas.put(phone, captcha);
        // In place of the SMS.
        System.out.println("captcha for " + phone + ": " + captcha.code);
        return ok(null);
    }

    /**
     * True and used up when code is the unexpired captcha last issued to phone.
     */
    private boolean takeCaptcha(String phone, String code) {
        Captcha captcha = phone == null ? null : mCaptchas.get(phone);
        if (captcha == null || System.currentTimeMillis() - captcha.issuedAt > CAPTCHA_LIFE
                || !captcha.code.equals(code)) {
            return false;
        }
        mCaptchas.remove(phone);
        return true;
    }

    private Reply login(String phone, String code) {
        if (!validPhone(phone)) {
            return fail("400", "手机号格式不正确");
        }
        if (!takeCaptcha(phone, code)) {
            return fail("400", "验证码错误或已过期");
        }
        User user = mUsersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.id = mNextUserId++;
            user.phone = phone;
            user.nickname = "用户" + phone.substring(phone.length() - 4);
            mUsersByPhone.put(phone, user);
        } else {
            user.isNew = false;
            mUsersByToken.remove(user.token);
        }
        user.token = randomHex(24);
        mUsersByToken.put(user.token, user);
        return ok(userJson(user));
    }

    private JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", user.id);
        json.addProperty("phone", user.phone);
        json.addProperty("nickname", user.nickname);
        json.addProperty("avatar", user.avatar);
        json.addProperty("token", user.token);
        json.addProperty("isVip", false);
        json.addProperty("isNew", user.isNew);
        return json;
    }

    private Reply checkPhone(User user, String phone, String code) {
        if (phone == null || !phone.equals(user.phone)) {
            return fail("400", "手机号与当前账号不符", false);
        }
        if (!takeCaptcha(phone, code)) {
            return fail("400", "验证码错误或已过期", false);
        }
        user.checkedCaptcha = code;
        user.checkedAt = System.currentTimeMillis();
        return ok(true);
    }

    private Reply modifyPhone(User user, String phone, String checkCaptcha, String code) {
        if (user.checkedCaptcha == null || !user.checkedCaptcha.equals(checkCaptcha)
                || System.currentTimeMillis() - user.checkedAt > CAPTCHA_LIFE) {
            return fail("400", "请重新验证当前手机号");
        }
        if (!validPhone(phone)) {
            return fail("400", "手机号格式不正确");
        }
        if (phone.equals(user.phone)) {
            return fail("400", "新手机号与当前手机号相同");
        }
        if (mUsersByPhone.containsKey(phone)) {
            return fail("400", "该手机号已被其他账号使用");
        }
        if (!takeCaptcha(phone, code)) {
            return fail("400", "验证码错误或已过期");
        }
        mUsersByPhone.remove(user.phone);
        user.phone = phone;
        user.checkedCaptcha = null;
        mUsersByPhone.put(phone, user);
        return ok(null);
    }

    private Reply modifyUser(User user, String name, String avatar) {
        if (name == null || name.trim().isEmpty()) {
            return fail("400", "昵称不能为空");
        }
        user.nickname = name.trim();
        user.avatar = avatar;
        return ok(null);
    }

    private Reply feedback(User user, String userId, String content) {
        if (content == null || content.trim().isEmpty()) {
            return fail("400", "反馈内容为空");
        }
        Feedback feedback = new Feedback();
        feedback.time = System.currentTimeMillis();
        feedback.userId = user != null ? String.valueOf(user.id) : userId;
        feedback.content = content.trim();
        mFeedback.add(feedback);
        return ok("感谢您的反馈");
    }

    // ---- uploads

    /**
     * Grants one form upload of filename under uploads/<userId>/, signed with the server's secret.
     */
    private Reply uploadSign(User user, String filename, String base) throws GeneralSecurityException {
        if (filename == null || filename.isEmpty()) {
            return fail("400", "缺少文件名");
        }
        String key = "uploads/" + user.id + "/" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
        // This policy is the server's own JSON, with expiration in epoch milliseconds and key and
        // maxSize as top-level fields, and upload reads it back in that form. An Alibaba Cloud OSS
        // policy instead carries an ISO 8601 expiration and a conditions array.
        JsonObject policy = new JsonObject();
        policy.addProperty("expiration", System.currentTimeMillis() + UPLOAD_SIGN_LIFE);
        policy.addProperty("key", key);
        policy.addProperty("maxSize", MAX_UPLOAD);
        String policyText = Base64.getEncoder().encodeToString(
                mGson.toJson(policy).getBytes(StandardCharsets.UTF_8));
        JsonObject sign = new JsonObject();
        sign.addProperty("accessId", mUploadAccessId);
        sign.addProperty("policy", policyText);
        sign.addProperty("signature", uploadSignature(policyText));
        sign.addProperty("dir", key);
        sign.addProperty("host", base);
        return ok(sign);
    }

    private String uploadSignature(String policy) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(mUploadSecret, "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The signed multipart form post: checks access id, signature, expiry, key and size, stores
     * the file and answers with success_action_status (200, 201 or 204; default 204).
     */
    private Reply upload(String contentType, byte[] body) throws GeneralSecurityException {
        Map<String, Part> parts = parseMultipart(contentType, body);
        if (parts == null) {
            return uploadError(400, "not a multipart form");
        }
        Part file = parts.get("file");
        String key = text(parts.get("key"));
        String policyText = text(parts.get("policy"));
        if (file == null || key == null || policyText == null) {
            return uploadError(400, "missing key, policy or file");
        }
        if (!mUploadAccessId.equals(text(parts.get("OSSAccessKeyId")))
                || !MessageDigest.isEqual(uploadSignature(policyText).getBytes(StandardCharsets.UTF_8),
                String.valueOf(text(parts.get("signature"))).getBytes(StandardCharsets.UTF_8))) {
            return uploadError(403, "signature does not match");
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getDecoder().decode(policyText),
                StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("expiration").getAsLong() < System.currentTimeMillis()) {
            return uploadError(403, "policy expired");
        }
        if (!key.equals(policy.get("key").getAsString())) {
            return uploadError(403, "key not allowed by policy");
        }
        if (file.data.length > policy.get("maxSize").getAsLong()) {
            return uploadError(400, "file too large");
        }
        StoredFile stored = new StoredFile();
        stored.bytes = file.data;
        stored.contentType = file.contentType != null ? file.contentType : "application/octet-stream";
        mFiles.put(key, stored);
        String status = text(parts.get("success_action_status"));
        // With status 201, OSS answers with an XML document naming the stored object; this server
        // sends back only the key as plain text, and it sends the key for 200 as well.
        int code = "200".equals(status) || "201".equals(status) ? Integer.parseInt(status) : 204;
        return new Reply(code, "text/plain; charset=utf-8", code == 204 ? null : key.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply uploadError(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    static class Part {
        String filename;
        String contentType;
        byte[] data;
    }

    private static String text(Part part) {
        return part == null ? null : new String(part.data, StandardCharsets.UTF_8);
    }

    /**
     * Splits a multipart/form-data body into its parts by name; null when it is not one.
     */
    static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            return null;
        }
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || next < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    part.filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = new byte[next - headerEnd - 4];
            System.arraycopy(body, headerEnd + 4, part.data, 0, part.data.length);
            if (name != null) {
                parts.put(name, part);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String headerParam(String line, String param) {
        String marker = "; " + param + "=\"";
        int i = line.indexOf(marker);
        if (i < 0) {
            return null;
        }
        int end = line.indexOf('"', i + marker.length());
        return end < 0 ? null : line.substring(i + marker.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- share links

    private Reply share(User user, JsonObject json, String base) {
        int days = json != null && json.has("days") ? json.get("days").getAsInt() : 0;
        if (days < 1) {
            return fail("400", "有效期不正确");
        }
        JsonElement photos;
        try {
            photos = JsonParser.parseString(String.valueOf(str(json, "photos")));
        } catch (RuntimeException e) {
            photos = null;
        }
        if (photos == null || !photos.isJsonArray()) {
            return fail("400", "图片列表不正确");
        }
        Share share = new Share();
        share.userId = user.id;
        share.lock = json.has("lock") && json.get("lock").getAsInt() == 1;
        share.showInfo = json.has("showInfo") && json.get("showInfo").getAsInt() == 1;
        share.expiresAt = System.currentTimeMillis() + days * DAY;
        share.photos = photos.getAsJsonArray();
        share.text = str(json, "text");
        String id = randomHex(8);
        mShares.put(id, share);
        String url = base + "/s/" + id;
        String text = share.text == null || share.text.isEmpty()
                ? user.nickname + "分享了" + share.photos.size() + "张图片" : share.text;
        JsonObject result = new JsonObject();
        result.addProperty("url", url);
        result.addProperty("shareText", text + " " + url);
        return ok(result);
    }

    /**
     * The page behind a share link until it expires: the text and the day it expires, then each
     * photo, with its memo and tags when the sharer chose to show them.
     */
    private Reply sharePage(String id) {
        Share share = mShares.get(id);
        if (share == null || share.expiresAt < System.currentTimeMillis()) {
            mShares.remove(id);
            return new Reply(404, "text/html; charset=utf-8",
                    "<p>链接已失效</p>".getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder page = new StringBuilder();
        if (share.text != null && !share.text.isEmpty()) {
            page.append("<p>").append(escape(share.text)).append("</p>");
        }
        page.append("<p>有效期至").append(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
                .format(new Date(share.expiresAt))).append("</p>");
        for (JsonElement element : share.photos) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject photo = element.getAsJsonObject();
            page.append("<div><img style=\"max-width:100%\" src=\"").append(escape(str(photo, "url"))).append("\">");
            if (share.showInfo) {
                String desc = str(photo, "desc");
                if (desc != null && !desc.isEmpty()) {
                    page.append("<p>").append(escape(desc)).append("</p>");
                }
                if (photo.has("tags") && photo.get("tags").isJsonArray()) {
                    for (JsonElement tag : photo.getAsJsonArray("tags")) {
                        page.append("<span>#").append(escape(tag.getAsString())).append(" </span>");
                    }
                }
            }
            page.append("</div>");
        }
        return html(page.toString());
    }

    // ---- payment orders (never completed: payment is a billing service this stand-in lacks)

    private Order newOrder(User user, String channel) {
        Order order = new Order();
        order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + randomHex(6);
        order.userId = user.id;
        order.channel = channel;
        order.amount = mPriceMonth;
        mOrders.put(order.orderNo, order);
        return order;
    }

    /**
     * A WeChat Pay app order for the monthly price, signed WeChat-style (sorted k=v, &key=, MD5).
     */
    private Reply wxPay(User user) throws GeneralSecurityException {
        Order order = newOrder(user, "wx");
        Map<String, String> req = new TreeMap<>();
        req.put("appid", mWxAppId);
        req.put("partnerid", mWxPartnerId);
        // A real WeChat Pay prepayid is issued by WeChat's unified-order API. This one is built
        // from the local order number, and the request is signed with mWxPayKey, a random key made
        // anew for each server run, so WeChat itself would not accept the request.
        req.put("prepayid", "wx" + order.orderNo);
        req.put("noncestr", randomHex(16));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        req.put("package", "Sign=WXPay");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) {
            plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        plain.append("key=").append(mWxPayKey);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte x : md5) {
            sign.append(String.format(Locale.ROOT, "%02X", x));
        }
        req.put("sign", sign.toString());
        return ok(mGson.toJson(req));
    }

    /**
     * An Alipay app-pay order string for the monthly price, signed RSA2 with the server's key.
     */
    private Reply aliPay(User user) throws GeneralSecurityException, UnsupportedEncodingException {
        Order order = newOrder(user, "ali");
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", order.orderNo);
        biz.addProperty("total_amount", String.format(Locale.ROOT, "%.2f", order.amount));
        biz.addProperty("subject", "VIP");
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", mAliAppId);
        params.put("biz_content", mGson.toJson(biz));
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        params.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String sep = plain.length() == 0 ? "" : "&";
            plain.append(sep).append(e.getKey()).append('=').append(e.getValue());
            encoded.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // The RSA key pair is generated on the first Alipay order and kept for the life of the
        // server. Alipay checks an app-pay signature against the public key registered for the
        // app, so it would not accept this signed order string.
        if (mAliKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, mRandom);
            mAliKeys = generator.generateKeyPair();
        }
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(mAliKeys.getPrivate());
        signer.update(plain.toString().getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(signer.sign());
        encoded.append("&sign=").append(URLEncoder.encode(sign, "UTF-8"));
        return ok(encoded.toString());
    }

    // ---- helpers

    private Reply ok(Object data) {
        return response("200", "success", data == null ? null : mGson.toJsonTree(data));
    }

    private Reply fail(String code, String message) {
        return response(code, message, null);
    }

    private Reply fail(String code, String message, Object data) {
        return response(code, message, mGson.toJsonTree(data));
    }

    private Reply response(String code, String message, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        if (data != null) {
            json.add("data", data);
        }
        return new Reply(200, "application/json; charset=utf-8", mGson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String content) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + content + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
    }

    private static String str(JsonObject json, String name) {
        if (json == null || !json.has(name) || json.get(name).isJsonNull()) {
            return null;
        }
        JsonElement e = json.get(name);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format(Locale.ROOT, "%02x", x));
        }
        return s.toString();
    }

    private static String trimFloat(float f) {
        return f == (long) f ? String.valueOf((long) f) : String.valueOf(f);
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
