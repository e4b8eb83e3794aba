/*
 * ShopServer: a stand-in for the shop's server, for running and testing the app on this machine.
 *
 * It serves the endpoints of com.zalteno.silverstar.network.Api under /KM/api/ on 127.0.0.1,
 * keeps its data in memory (loaded from a small JSON seed file, changed by the requests) and
 * plays the SMS gateway too: codes it "sends" are printed on the console and kept for sentCode().
 * Uses only the JDK's HttpServer and Gson.
 */
package com.zalteno.silverstar.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {

    private static final String PREFIX = "/KM/api/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] CONTACT_KEYS = {"address", "mobile", "phone", "phone2", "whatsapp",
            "telegram", "instagram", "facebook", "email", "website", "about", "policy"};

    // ---- seed / data shapes (field names as in the seed file) ----

    static class Seed {
        boolean phone_verification;
        AppVersion app_version;
        List<User> users = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
        List<Note> notifications = new ArrayList<>();
        List<Portfolio> portfolio = new ArrayList<>();
        Map<String, String> contact = new HashMap<>();
    }

    static class AppVersion {
        int version;
        String link;
    }

    static class Portfolio {
        int id;
        String name, image;
    }

    static class User {
        String id, name, password, address;
        int is_verified, sms_verified, type;
        String phone, created_at;
    }

    static class Category {
        int cat_id;
        String name, photo;
        List<Integer> types = new ArrayList<>();
    }

    static class Product {
        int product_id, cat_id;
        String name, des, image, file_des;
        double w_app_price, r_app_price;
        Double agent_sale, client_sale; // absent in the seed = no sale = -1 on the wire
    }

    static class Offer {
        int offer_id, product_id, type, visible;
        String name, des, image;
        double price, agent_price, client_price;
        Integer start_in_days, end_in_days; // seed: offsets from the day the server loads
        String start, end;                  // computed at load
        List<Integer> types = new ArrayList<>();
    }

    static class Note {
        int notifiy_id, type;
        String text, image, created_at;
        Integer product_id, offer_id;
        List<Integer> types = new ArrayList<>();
    }

    static class Cart {
        int id, products_id, count;
        double price;
        String name, image;
    }

    static class OrderSent {
        List<Cart> carts;
        int user_id;
        String phone;
        double total;
    }

    static class Order {
        int order_id;
        String user_id, phone, created_at;
        double total;
        List<Cart> carts;
    }

    // ---- state ----

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Object lock = new Object();
    private final Seed data;
    private final Map<String, String> signupCodes = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, String> lastSent = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Map<String, String>> suggestions = new ArrayList<>();
    private boolean phoneVerification;
    private Set<String> failing = Set.of();
    private final Map<String, Integer> hits = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public ShopServer(Path seedFile) throws IOException {
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, Seed.class);
        }
        phoneVerification = data.phone_verification;
        LocalDate today = LocalDate.now();
        for (Offer o : data.offers) {
            o.start = o.start_in_days == null ? null : today.plusDays(o.start_in_days).toString();
            o.end = o.end_in_days == null ? null : today.plusDays(o.end_in_days).toString();
        }
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void setPhoneVerification(boolean on) {
        synchronized (lock) {
            phoneVerification = on;
        }
    }

    /** From now on exactly these endpoints ("GET orders") answer 500 with no data, as a failing server does. */
    public void fail(String... endpoints) {
        synchronized (lock) {
            failing = Set.of(endpoints);
        }
    }

    /** How many requests the endpoint ("GET offers") has had. */
    public int hits(String endpoint) {
        synchronized (lock) {
            return hits.getOrDefault(endpoint, 0);
        }
    }

    public String sentCode(String phone) {
        synchronized (lock) {
            return lastSent.get(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/shop-data.json");
        ShopServer s = new ShopServer(seed);
        s.start(port);
        System.out.println("Shop stub server at " + s.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String name = ex.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = ctype != null && ctype.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(body) : new HashMap<>();
            String key = ex.getRequestMethod() + " " + name;
            synchronized (lock) {
                hits.merge(key, 1, Integer::sum);
                if (failing.contains(key)) {
                    status = 500;
                    answer = Map.of("error", "failing " + key);
                } else {
                    answer = route(key, query, form, body);
                }
            }
            if (answer == null) {
                status = 404;
                answer = Map.of("error", "no endpoint " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = Map.of("error", String.valueOf(e));
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Returns the answer object, or null for an unknown endpoint. Called holding the lock. */
    private Object route(String key, Map<String, String> q, Map<String, String> f, String body) {
        switch (key) {
            case "POST signin": return signin(f.get("phone"), f.get("password"));
            case "POST config": return Map.of("exist", userByPhone(f.get("phone")) != null ? 1 : 0,
                    "phone_vertification", phoneVerification ? 1 : 0);
            case "POST send_code": {
                signupCodes.put(f.get("phone"), sendSms(f.get("phone")));
                return Map.of("code", 1);
            }
            case "POST signup": return signup(gson.fromJson(body, User.class), q.get("code"));
            case "POST send_reset_code": {
                if (userByPhone(f.get("phone")) == null) return Map.of("code", 0);
                resetCodes.put(f.get("phone"), sendSms(f.get("phone")));
                return Map.of("code", 1);
            }
            case "POST checkvpass": return checkvpass(f.get("phone"), f.get("code"));
            case "POST update_password": {
                User u = userById(f.get("id"));
                if (u == null) return Map.of("code", 0);
                u.password = f.get("password");
                return userAnswer(u);
            }
            case "GET app_version": return data.app_version;
            case "GET categories": {
                int type = Integer.parseInt(q.get("type"));
                List<Object> out = new ArrayList<>();
                for (Category c : data.categories)
                    if (c.types.contains(type)) out.add(categoryJson(c));
                return out;
            }
            case "GET category_products": {
                Category c = categoryById(Integer.parseInt(q.get("cat_id")));
                int type = Integer.parseInt(q.get("type"));
                List<Object> out = new ArrayList<>();
                if (c != null && c.types.contains(type))
                    for (Product p : data.products)
                        if (p.cat_id == c.cat_id) out.add(productJson(p));
                return out;
            }
            case "GET products": {
                int type = Integer.parseInt(q.get("type"));
                List<Object> out = new ArrayList<>();
                for (Product p : data.products) {
                    Category c = categoryById(p.cat_id);
                    if (c != null && c.types.contains(type)) out.add(productJson(p));
                }
                return out;
            }
            case "GET offers": {
                int type = Integer.parseInt(q.get("type"));
                List<Object> out = new ArrayList<>();
                for (Offer o : data.offers)
                    if (o.visible == 1 && o.types.contains(type)) out.add(offerJson(o));
                return out;
            }
            case "POST order": return order(gson.fromJson(body, OrderSent.class));
            case "GET orders": {
                List<Object> out = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) { // stored in time order: newest last
                    Order o = orders.get(i);
                    if (o.user_id.equals(q.get("user_id")))
                        out.add(map("order_id", o.order_id, "created_at", o.created_at, "total", o.total));
                }
                return out;
            }
            case "GET notifications": return notifications(Integer.parseInt(q.get("type")), q.get("created_at"));
            case "GET portfolio": return data.portfolio;
            case "GET contact": {
                Map<String, Object> out = new LinkedHashMap<>();
                for (String k : CONTACT_KEYS) out.put(k, data.contact.getOrDefault(k, ""));
                return out;
            }
            case "POST suggest": {
                String text = f.get("text");
                if (userById(f.get("user_id")) == null || text == null || text.isBlank()) return Map.of("code", 0);
                suggestions.add(Map.of("user_id", f.get("user_id"), "text", text, "created_at", now()));
                return Map.of("code", 1);
            }
            default: return null;
        }
    }

    // ---- endpoints ----

    private Object signin(String phone, String password) {
        for (User u : data.users)
            if (Objects.equals(u.phone, phone) && Objects.equals(u.password, password)) return userAnswer(u);
        return Map.of("code", 0);
    }

    private Object signup(User body, String code) {
        if (userByPhone(body.phone) != null)
            return Map.of("code", 0, "message", "المستخدم موجود مسبقاً");
        boolean verified = code != null && code.equals(signupCodes.get(body.phone));
        if (phoneVerification && !verified)
            return Map.of("code", 0, "message", "رمز التحقق غير صحيح");
        if (verified) signupCodes.remove(body.phone);
        User u = new User();
        int max = 0;
        for (User x : data.users) max = Math.max(max, Integer.parseInt(x.id));
        u.id = String.valueOf(max + 1);
        u.name = body.name;
        u.password = body.password;
        u.address = body.address;
        u.type = body.type;
        u.phone = body.phone;
        u.is_verified = 0;
        u.sms_verified = verified ? 1 : 0;
        u.created_at = now();
        data.users.add(u);
        return Map.of("code", 1, "message", "تم إنشاء الحساب");
    }

    private Object checkvpass(String phone, String code) {
        User u = userByPhone(phone);
        if (u == null || code == null || !code.equals(resetCodes.get(phone))) return Map.of("code", 0);
        resetCodes.remove(phone);
        return userAnswer(u);
    }

    private Object order(OrderSent sent) {
        User u = userById(String.valueOf(sent.user_id));
        if (u == null || sent.carts == null || sent.carts.isEmpty()) return Map.of("code", 0);
        Order o = new Order();
        o.order_id = orders.size() + 1;
        o.user_id = u.id;
        o.phone = sent.phone;
        o.total = sent.total;
        o.carts = sent.carts;
        o.created_at = now();
        orders.add(o);
        return Map.of("code", 1);
    }

    private Object notifications(int type, String after) {
        List<Note> notes = new ArrayList<>();
        for (Note n : data.notifications)
            if (n.types.contains(type) && (after == null || after.isEmpty() || n.created_at.compareTo(after) > 0))
                notes.add(n);
        notes.sort(Comparator.comparing((Note n) -> n.created_at).reversed());
        List<Object> out = new ArrayList<>();
        for (Note n : notes) {
            Product p = n.type == 1 && n.product_id != null ? productById(n.product_id) : null;
            Offer o = n.type == 3 && n.offer_id != null ? offerById(n.offer_id) : null;
            out.add(map("notifiy_id", n.notifiy_id, "text", n.text, "image", n.image, "type", n.type,
                    "product", p == null ? null : productJson(p), "offer", o == null ? null : offerJson(o)));
        }
        return out;
    }

    // ---- helpers ----

    private String sendSms(String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        lastSent.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Object userAnswer(User u) {
        return map("code", 1, "user", u);
    }

    private User userByPhone(String phone) {
        for (User u : data.users) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    private User userById(String id) {
        for (User u : data.users) if (id != null && id.equals(u.id)) return u;
        return null;
    }

    private Category categoryById(int id) {
        for (Category c : data.categories) if (c.cat_id == id) return c;
        return null;
    }

    private Product productById(int id) {
        for (Product p : data.products) if (p.product_id == id) return p;
        return null;
    }

    private Offer offerById(int id) {
        for (Offer o : data.offers) if (o.offer_id == id) return o;
        return null;
    }

    private static Object categoryJson(Category c) {
        return map("cat_id", c.cat_id, "name", c.name, "photo", c.photo);
    }

    private static Object productJson(Product p) {
        return map("product_id", p.product_id, "name", p.name, "des", p.des, "image", p.image,
                "file_des", p.file_des == null ? "" : p.file_des,
                "w_app_price", p.w_app_price, "r_app_price", p.r_app_price,
                "agent_sale", p.agent_sale == null ? -1.0 : p.agent_sale,
                "client_sale", p.client_sale == null ? -1.0 : p.client_sale);
    }

    private static Object offerJson(Offer o) {
        return map("offer_id", o.offer_id, "product_id", o.product_id, "name", o.name, "des", o.des,
                "image", o.image, "price", o.price, "agent_price", o.agent_price, "client_price", o.client_price,
                "type", o.type, "start", o.start, "end", o.end, "visible", o.visible);
    }
}
