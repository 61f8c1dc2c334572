/*
 * Replacement for the SDK's backend, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the calls ElnolinService makes, {"code":0,"data":...} or
 * an ElnolinEventCode. Config and products come from config.json and products.json beside it;
 * accounts, SMS codes, orders and posts live in memory. SMS codes are written to the log instead
 * of being sent (the SMS gateway's stand-in). Start it with new BackendServer(0).start() and
 * point the SDK at url() through the system property elnolin.server.
 */
package com.quadara.elnolin.backend;

import com.google.gson.Gson;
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
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    static final int OK = 0, INVALID_PARAMETER = 1001, ACCOUNT_NOT_FOUND = 1101, ACCOUNT_ALREADY_EXIST = 1102,
            ACCOUNT_PASSWORD_INVALID = 1103, ACCOUNT_AUTHORIZE_FAILED = 1104, ACCOUNT_REGISTER_WAITING = 1105,
            ACCOUNT_BIND_GOT_ELNOLIN = 1107, ACCOUNT_BIND_GOT_FACEBOOK = 1108, ACCOUNT_BIND_ELNOLIN_EXIST = 1109,
            ACCOUNT_BIND_FACEBOOK_EXIST = 1110, APP_UNAUTHORIZED = 1201, PRODUCT_NOT_EXIT = 10, GOOGLE_ORDER_ERROR = 30;
    /** Order states as /order/detail answers them. */
    static final int ORDER_CREATED = 0, ORDER_CREDITED = 3, ORDER_NOT_EXIST = 5;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final JsonObject config;
    private final JsonArray products;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> registrations = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final List<String> verifiedPhones = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private int posts;

    static class Account {
        String id, name, token, password, type, countryCode, mobileNumber, email, socialUid, avatar, gender, birthDate;
        int bind;
    }

    static class Order {
        String id, uid, orgineId;
        JsonObject product;
        int state = ORDER_CREATED;
        long created = System.currentTimeMillis();
    }

    public BackendServer(int port) throws IOException {
        config = JsonParser.parseString(resource("config.json")).getAsJsonObject();
        products = JsonParser.parseString(resource("products.json")).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the server wrote to its log, SMS codes included. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    /** The last SMS code written to the log for a number. */
    public String lastSmsCode(String countryCode, String phoneNumber) {
        String code = null;
        for (Map.Entry<String, String> e : smsCodes.entrySet()) {
            if (e.getValue().startsWith(countryCode + phoneNumber + "#")) {
                code = e.getValue().substring(e.getValue().indexOf('#') + 1);
            }
        }
        return code;
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void print(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        print(exchange.getRequestMethod() + " " + path);
        String referrer = exchange.getRequestHeaders().getFirst("X-abn-referrer");
        if (referrer != null) {
            print("referrer " + referrer);
        }
        if (path.equals("/pay/page")) {
            String page = "<html><body><p>Order " + exchange.getRequestURI().getQuery()
                    + "</p><button onclick=\"Yogrtjs.call('close')\">Close</button></body></html>";
            send(exchange, "text/html", page);
            return;
        }
        JsonObject reply;
        if (!authorized(exchange)) {
            reply = status(APP_UNAUTHORIZED);
        } else {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject request = new JsonObject();
            if (type != null && type.startsWith("multipart/")) {
                request = multipart(type, body);
            } else if (body.length > 0) {
                JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                request = parsed.isJsonObject() ? parsed.getAsJsonObject() : request;
            }
            reply = route(path, request, exchange.getRequestHeaders().getFirst("X-abn-uid"));
        }
        send(exchange, "application/json", gson.toJson(reply));
    }

    private void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The app id must be the config's app token, and Authorization must be
     * token:hex(sha256("$" + app id + "%" + token + "/" + uid + "#" + nonce + "^")), where an absent
     * token or uid is written "null", as ServerManager signs it.
     */
    private boolean authorized(HttpExchange exchange) {
        String appId = exchange.getRequestHeaders().getFirst("X-abn-app-id");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String nonce = exchange.getRequestHeaders().getFirst("X-abn-nonce");
        if (appId == null || !appId.equals(config.get("appToken").getAsString()) || authorization == null
                || nonce == null || authorization.lastIndexOf(':') < 0) {
            return false;
        }
        String uid = exchange.getRequestHeaders().getFirst("X-abn-uid");
        if (uid == null || uid.isEmpty()) {
            uid = "null";
        }
        String token = authorization.substring(0, authorization.lastIndexOf(':'));
        String signature = authorization.substring(authorization.lastIndexOf(':') + 1);
        return signature.equals(sha256Hex("$" + appId + "%" + token + "/" + uid + "#" + nonce + "^"));
    }

    private JsonObject route(String path, JsonObject req, String uid) {
        switch (path) {
            case "/config":
                return data(config);
            case "/product/getList":
                return productList(str(req, "country"));
            case "/account/login":
                return login(req);
            case "/account/yoRegister":
                return register(req);
            case "/account/checkYoRegister":
                Account registered = registrations.get(str(req, "requestId"));
                return registered == null ? status(ACCOUNT_REGISTER_WAITING) : data(accountReply(registered));
            case "/verification/sms/generate":
                return smsGenerate(req);
            case "/verification/sms/validate":
                return smsValidate(req);
            case "/account/bind":
                return bind(req);
            case "/socialLogin":
                return socialLogin(req);
            case "/order/create":
                return createOrder(req, uid);
            case "/order/detail":
                Order order = orders.get(str(req, "orderId"));
                JsonObject state = new JsonObject();
                state.addProperty("statu", order == null ? ORDER_NOT_EXIST : order.state);
                return data(state);
            case "/order/googlepay":
                return googlePay(req);
            case "/api/history":
                return history(req);
            case "/api/transaction":
                return transaction(req);
            case "/p/v2/api/timeline/add":
                JsonObject post = new JsonObject();
                post.addProperty("id", ++posts);
                post.addProperty("created_time", System.currentTimeMillis());
                print("post " + posts + " with " + req.get("images").getAsInt() + " image(s): " + req.get("post"));
                return data(post);
            default:
                return status(INVALID_PARAMETER);
        }
    }

    /** 62 IDR, 66 THB, 84 VND; any other country gets the IDR products. */
    private JsonObject productList(String country) {
        String currency = "66".equals(country) ? "THB" : "84".equals(country) ? "VND" : "IDR";
        JsonArray list = new JsonArray();
        for (JsonElement product : products) {
            if (currency.equals(product.getAsJsonObject().get("country").getAsString())) {
                list.add(product);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return data(reply);
    }

    /**
     * GUEST without an id makes a guest account; with an id it needs the account's token or
     * password. ELNOLIN finds the phone or email account and checks its password. FACEBOOK finds
     * the account of the social id, and answers ACCOUNT_NOT_FOUND for an unknown one, the code on
     * which the client goes on to register it.
     */
    private JsonObject login(JsonObject req) {
        String type = str(req, "type");
        Account account;
        if ("GUEST".equals(type)) {
            if (isEmpty(str(req, "id"))) {
                account = newAccount("GUEST");
                account.password = digits(6);
                account.name = "Guest" + account.id.substring(account.id.length() - 4);
                print("guest account " + account.id + " made");
                return data(accountReply(account));
            }
            account = byId(str(req, "id"));
            if (account == null) {
                return status(ACCOUNT_NOT_FOUND);
            }
            if (!(equalsNotEmpty(account.token, str(req, "token")) || equalsNotEmpty(account.password, str(req, "password")))) {
                return status(ACCOUNT_PASSWORD_INVALID);
            }
        } else if ("ELNOLIN".equals(type)) {
            account = byLogin(str(req, "userType"), str(req, "countryCode"), str(req, "mobileNumber"), str(req, "email"));
            if (account == null) {
                return status(ACCOUNT_NOT_FOUND);
            }
            if (!equalsNotEmpty(account.password, str(req, "password"))) {
                return status(ACCOUNT_PASSWORD_INVALID);
            }
        } else if ("FACEBOOK".equals(type)) {
            account = bySocialUid(str(req, "socialUid"));
            if (account == null) {
                return status(ACCOUNT_NOT_FOUND);
            }
        } else {
            return status(INVALID_PARAMETER);
        }
        return data(accountReply(account));
    }

    /**
     * A phone registration needs the number to have passed SMS validation. The reply carries the
     * new account, and checkYoRegister answers it again for the same requestId; a Facebook
     * registration may come without one.
     */
    private JsonObject register(JsonObject req) {
        String userType = str(req, "userType");
        if (isEmpty(userType) || !"FACEBOOK".equals(userType) && isEmpty(str(req, "requestId"))) {
            return status(INVALID_PARAMETER);
        }
        String countryCode = str(req, "countryCode"), mobile = str(req, "mobileNumber"), email = str(req, "email");
        if ("FACEBOOK".equals(userType) ? bySocialUid(str(req, "socialUid")) != null
                : byLogin(userType, countryCode, mobile, email) != null) {
            return status(ACCOUNT_ALREADY_EXIST);
        }
        if ("MOBILE".equals(userType) && !verifiedPhones.contains(countryCode + mobile)) {
            return status(INVALID_PARAMETER);
        }
        Account account = newAccount(userType);
        account.countryCode = countryCode;
        account.mobileNumber = mobile;
        account.email = email;
        account.password = str(req, "password");
        account.name = str(req, "name");
        account.gender = str(req, "gender");
        account.birthDate = str(req, "birthDate");
        account.socialUid = str(req, "socialUid");
        account.avatar = str(req, "urlImage");
        if (!isEmpty(str(req, "requestId"))) {
            registrations.put(str(req, "requestId"), account);
        }
        print(userType + " account " + account.id + " registered");
        return data(accountReply(account));
    }

    private JsonObject smsGenerate(JsonObject req) {
        String countryCode = str(req, "countryCode"), phone = str(req, "phoneNumber");
        if (isEmpty(countryCode) || isEmpty(phone)) {
            return status(INVALID_PARAMETER);
        }
        if ("REGISTER".equals(str(req, "target")) && byLogin("MOBILE", countryCode, phone, null) != null) {
            return status(ACCOUNT_ALREADY_EXIST);
        }
        String reference = hex(8), code = digits(6);
        smsCodes.put(reference, countryCode + phone + "#" + code);
        print("SMS to " + countryCode + phone + ": your code is " + code + " (reference " + reference + ")");
        JsonObject reply = new JsonObject();
        reply.addProperty("referenceCode", reference);
        return data(reply);
    }

    private JsonObject smsValidate(JsonObject req) {
        String number = str(req, "countryCode") + str(req, "phoneNumber");
        String sent = smsCodes.get(str(req, "referenceCode"));
        boolean valid = sent != null && sent.equals(number + "#" + str(req, "verificationCode"));
        if (valid) {
            verifiedPhones.add(number);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("valid", valid);
        return data(reply);
    }

    /**
     * Binds the guest account (id and token) to a phone or email account, or to a Facebook id.
     * An account bound already answers 1107 or 1108 with its data; a phone, email or Facebook id
     * that another account holds answers 1109 or 1110.
     */
    private JsonObject bind(JsonObject req) {
        Account guest = byId(str(req, "id"));
        if (guest == null) {
            return status(ACCOUNT_NOT_FOUND);
        }
        String type = str(req, "type");
        if ("ELNOLIN".equals(type)) {
            if (!equalsNotEmpty(guest.token, str(req, "token"))) {
                return status(ACCOUNT_AUTHORIZE_FAILED);
            }
            if (guest.bind == 2) {
                return data(ACCOUNT_BIND_GOT_ELNOLIN, accountReply(guest));
            }
            String userType = str(req, "userType");
            if (isEmpty(str(req, "password")) || byLogin(userType, str(req, "countryCode"), str(req, "mobileNumber"), str(req, "email")) != null) {
                return status(ACCOUNT_BIND_ELNOLIN_EXIST);
            }
            guest.countryCode = str(req, "countryCode");
            guest.mobileNumber = str(req, "mobileNumber");
            guest.email = str(req, "email");
            guest.password = str(req, "password");
            guest.type = userType;
            guest.bind = 2;
        } else if ("FACEBOOK".equals(type)) {
            if (guest.socialUid != null) {
                return data(ACCOUNT_BIND_GOT_FACEBOOK, accountReply(guest));
            }
            if (isEmpty(str(req, "socialUid")) || bySocialUid(str(req, "socialUid")) != null) {
                return status(ACCOUNT_BIND_FACEBOOK_EXIST);
            }
            guest.socialUid = str(req, "socialUid");
            guest.bind = 1;
        } else {
            return status(INVALID_PARAMETER);
        }
        print("account " + guest.id + " bound by " + type);
        return data(accountReply(guest));
    }

    private JsonObject socialLogin(JsonObject req) {
        Account account = bySocialUid(str(req, "socialUid"));
        if (account == null) {
            return status(ACCOUNT_NOT_FOUND);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("birthDate", account.birthDate);
        // a guest bound to Facebook has no gender: FEMALE, as for a Facebook profile without one
        reply.addProperty("gender", account.gender == null ? "FEMALE" : account.gender);
        reply.addProperty("name", account.name);
        reply.addProperty("token", account.token);
        reply.addProperty("uid", account.id);
        reply.addProperty("imgUrl", account.avatar);
        return data(reply);
    }

    /** The web channels (mogplay, codapay) get a payment page on this server. */
    private JsonObject createOrder(JsonObject req, String uid) {
        JsonObject product = null;
        for (JsonElement p : products) {
            if (p.getAsJsonObject().get("id").getAsString().equals(str(req, "id"))) {
                product = p.getAsJsonObject();
            }
        }
        if (product == null) {
            return status(PRODUCT_NOT_EXIT);
        }
        if (byId(uid) == null) {
            return status(ACCOUNT_AUTHORIZE_FAILED);
        }
        Order order = new Order();
        order.id = "O" + hex(6);
        order.uid = uid;
        order.orgineId = str(req, "orgineId");
        order.product = product;
        orders.put(order.id, order);
        print("order " + order.id + " for product " + product.get("id") + " (" + product.get("type").getAsString() + ")");
        JsonObject reply = new JsonObject();
        reply.addProperty("id", order.id);
        String type = product.get("type").getAsString();
        if (type.equals("mogplay") || type.equals("codapay")) {
            reply.addProperty("productionURL", url() + "/pay/page?order=" + order.id);
        }
        return data(reply);
    }

    /**
     * Credits the order the purchase names (its developer payload) when the purchase is of that
     * order's Google product; anything else is GOOGLE_ORDER_ERROR.
     */
    private JsonObject googlePay(JsonObject req) {
        Order order = orders.get(str(req, "orderId"));
        if (order == null || isEmpty(str(req, "purchaseInfo")) || isEmpty(str(req, "signature"))) {
            return status(GOOGLE_ORDER_ERROR);
        }
        JsonObject purchase = JsonParser.parseString(str(req, "purchaseInfo")).getAsJsonObject();
        if (!order.id.equals(str(purchase, "developerPayload"))
                || !order.product.get("googleID").getAsString().equals(str(purchase, "productId"))) {
            return status(GOOGLE_ORDER_ERROR);
        }
        order.state = ORDER_CREDITED;
        print("order " + order.id + " paid through Google Play");
        return data(new JsonObject());
    }

    private JsonObject history(JsonObject req) {
        Account account = byToken(str(req, "token"));
        if (account == null) {
            return status(ACCOUNT_AUTHORIZE_FAILED);
        }
        JsonArray list = new JsonArray();
        for (Order order : orders.values()) {
            if (account.id.equals(order.uid)) {
                JsonObject item = new JsonObject();
                item.addProperty("_id", order.id);
                item.addProperty("cts", order.created);
                item.addProperty("status", order.state == ORDER_CREDITED ? "paid" : "pending");
                item.addProperty("name", order.product.get("name").getAsString());
                item.addProperty("price", order.product.get("price").getAsInt());
                item.addProperty("type", order.product.get("type").getAsString());
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return data(reply);
    }

    private JsonObject transaction(JsonObject req) {
        if (byToken(str(req, "token")) == null) {
            return status(ACCOUNT_AUTHORIZE_FAILED);
        }
        JsonObject reply = status(OK);
        reply.addProperty("data", "T" + hex(6));
        return reply;
    }

    /** The post part as JSON and the number of image parts. */
    private static JsonObject multipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject req = new JsonObject();
        int images = 0;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4).replaceAll("\r\n$", "");
            if (headers.contains("name=\"post\"")) {
                req.add("post", JsonParser.parseString(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
            } else if (headers.contains("name=\"image")) {
                images++;
            }
        }
        req.addProperty("images", images);
        return req;
    }

    private Account newAccount(String type) {
        Account account = new Account();
        account.id = "8" + digits(12);
        account.token = hex(16);
        account.type = type;
        accounts.add(account);
        return account;
    }

    private JsonObject accountReply(Account account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", account.id);
        reply.addProperty("name", account.name);
        reply.addProperty("token", account.token);
        reply.addProperty("bind", account.bind);
        reply.addProperty("avatar", account.avatar);
        if ("GUEST".equals(account.type)) {
            reply.addProperty("password", account.password);
        }
        return reply;
    }

    private Account byId(String id) {
        for (Account a : accounts) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private Account byToken(String token) {
        for (Account a : accounts) {
            if (equalsNotEmpty(a.token, token)) {
                return a;
            }
        }
        return null;
    }

    private Account bySocialUid(String socialUid) {
        for (Account a : accounts) {
            if (equalsNotEmpty(a.socialUid, socialUid)) {
                return a;
            }
        }
        return null;
    }

    private Account byLogin(String userType, String countryCode, String mobile, String email) {
        for (Account a : accounts) {
            if ("MOBILE".equals(userType) && equalsNotEmpty(a.mobileNumber, mobile) && equalsNotEmpty(a.countryCode, countryCode)) {
                return a;
            }
            if ("EMAIL".equals(userType) && a.email != null && email != null && a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject status(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    private static JsonObject data(JsonElement data) {
        return data(OK, data);
    }

    private static JsonObject data(int code, JsonElement data) {
        JsonObject reply = status(code);
        reply.add("data", data);
        return reply;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean equalsNotEmpty(String a, String b) {
        return !isEmpty(a) && a.equals(b);
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the server on the port given (default 8080) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("backend listening on " + server.url());
    }
}
