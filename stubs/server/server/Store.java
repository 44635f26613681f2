// State of the replacement API server (see ApiServer): the seed file read into memory, plus what the
// app writes at run time (users, verification codes, carts, favourites, addresses, orders, messages,
// coupon use). Also builds the JSON shapes of ref/api.md §2 from that state.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class Store {

    static final String IMAGE_HOST = "http://image.shop.example";
    static final String PAGE_HOST = "http://api.shop.example";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long CODE_TTL_MILLIS = 10 * 60 * 1000L;

    static final String[] USER_KEYS = {"id", "group_id", "user_name", "password", "salt", "email", "nick_name",
            "avatar", "mobile", "point", "sex", "amount", "exp", "status", "reg_time", "wxCard"};
    static final String[] SHOP_KEYS = {"id", "shopName", "logo", "shop_name_alias", "shop_phone",
            "shop_deliver_fee", "shop_deliver_feem", "shop_discount", "shop_address", "promotednotice",
            "shop_hours", "realx", "realy", "shop_cate", "delivery_dis", "delivery_price", "delivery_lowest_price",
            "delivery_time", "theorder", "shop_grade", "createDate", "sales", "shop_m_phone", "City", "County",
            "shop_other"};
    static final String[] SHOP_LIST_KEYS = {"id", "shopName", "logo", "shop_type", "shop_phone",
            "shop_deliver_fee", "shop_discount", "realx", "realy", "shop_address", "shop_hours", "shop_cate", "state",
            "delivery_dis", "delivery_price", "delivery_lowest_price", "delivery_time", "theorder", "shop_grade",
            "createDate", "sales"};
    static final String[] COUPON_KEYS = {"Id", "ClaimCode", "CardType", "EndTime", "CardName", "UseType",
            "UseWhere", "lowMoney", "Money"};
    static final String[] ORDER_LIST_KEYS = {"id", "order_no", "shopid", "shoplogo", "shopname", "add_time",
            "goods", "real_amount", "status", "final_amount", "paid_amount", "order_amount", "payment_status",
            "otype"};

    final JsonObject version;
    final JsonObject shares;
    final List<JsonObject> users;
    final List<JsonObject> shops;
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final List<JsonObject> coupons;
    final List<JsonObject> payModes;
    final List<JsonObject> articleCategories;
    final List<JsonObject> articles;
    final List<JsonObject> ads;
    final List<JsonObject> healthReports;
    final List<JsonObject> messages;
    final List<JsonObject> addresses;
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    // mobile -> {code, expiry millis}
    private final Map<String, String[]> codes = new HashMap<>();
    // user id -> shop id -> product id -> quantity text as the app sent it
    private final Map<String, Map<String, Map<String, String>>> carts = new HashMap<>();
    // user id -> shop id -> createDate
    private final Map<String, Map<String, String>> favourites = new HashMap<>();
    // "oauthname:code" -> user id
    final Map<String, String> oauth = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 10000;

    /**
     * Reads the seed. Its one user (mobile 13800138000) has as password the hash that LoginActivity
     * sends for the password "123456": MD5 of "123456" + the salt literal in LoginActivity, hex.
     */
    Store(Path seedFile) throws IOException {
        JsonObject seed;
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        version = seed.has("version") ? seed.getAsJsonObject("version") : new JsonObject();
        shares = seed.has("shares") ? seed.getAsJsonObject("shares") : new JsonObject();
        users = list(seed, "users");
        shops = list(seed, "shops");
        coupons = list(seed, "coupons");
        payModes = list(seed, "payModes");
        articleCategories = list(seed, "articleCategories");
        articles = list(seed, "articles");
        ads = list(seed, "ads");
        healthReports = list(seed, "healthReports");
        messages = list(seed, "messages");
        addresses = list(seed, "addresses");
        for (JsonObject shop : shops) {
            for (JsonObject good : list(shop, "goods")) {
                good.addProperty("shopid", str(shop, "id"));
                products.put(str(good, "id"), good);
            }
        }
    }

    private static List<JsonObject> list(JsonObject parent, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (parent.has(key) && parent.get(key).isJsonArray()) {
            for (JsonElement e : parent.getAsJsonArray(key)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    // ---- small helpers ----

    /** The value as text; "" when absent or null. */
    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String key) {
        try {
            return new BigDecimal(str(o, key)).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean flag(JsonObject o, String key) {
        String v = str(o, key);
        return v.equals("true") || v.equals("1");
    }

    /** A decimal from text; zero when it is not a number. */
    static BigDecimal num(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static Double coord(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) ? null : d;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** Great-circle distance in km; realx is the latitude and realy the longitude (api.md §6 #16). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance from (lat, lng) to a shop or address, or -1 when either position is unknown. */
    static double distance(Double lat, Double lng, JsonObject o) {
        Double x = coord(str(o, "realx"));
        Double y = coord(str(o, "realy"));
        if (lat == null || lng == null || x == null || y == null) {
            return -1;
        }
        return km(lat, lng, x, y);
    }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement e = src.get(k);
            if (e == null || e.isJsonNull()) {
                o.addProperty(k, "");
            } else {
                o.add(k, e.deepCopy());
            }
        }
        return o;
    }

    /** A copy without the internal keys (those starting with "_"). */
    static JsonObject strip(JsonObject src) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return o;
    }

    static String img(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path == null ? "" : path;
        }
        return IMAGE_HOST + (path.startsWith("/") ? "" : "/") + path;
    }

    static String page(String kind, String id) {
        return PAGE_HOST + "/h5/" + kind + "/" + URLEncoder.encode(id, StandardCharsets.UTF_8);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static boolean expired(String endTime) {
        try {
            return LocalDateTime.parse(endTime, TIME).isBefore(LocalDateTime.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    String newId(String prefix) {
        return prefix + (++nextId);
    }

    // ---- lookups ----

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject o : list) {
            if (value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    JsonObject user(String id) {
        return find(users, "id", id);
    }

    JsonObject userByMobile(String mobile) {
        return find(users, "mobile", mobile);
    }

    JsonObject userByName(String name) {
        return find(users, "user_name", name);
    }

    JsonObject shop(String id) {
        return find(shops, "id", id);
    }

    JsonObject product(String id) {
        return id == null ? null : products.get(id);
    }

    JsonObject coupon(String id) {
        return find(coupons, "Id", id);
    }

    JsonObject address(String id) {
        return find(addresses, "id", id);
    }

    JsonObject article(String id) {
        return find(articles, "id", id);
    }

    JsonObject ad(String id) {
        return find(ads, "id", id);
    }

    JsonObject healthReport(String id) {
        return find(healthReports, "id", id);
    }

    /** An order by internal id or, failing that, by order number. */
    JsonObject order(String idOrNo) {
        JsonObject o = find(orders, "id", idOrNo);
        return o != null ? o : find(orders, "order_no", idOrNo);
    }

    List<JsonObject> ofUser(List<JsonObject> list, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (str(o, "_userid").equals(userId)) {
                out.add(o);
            }
        }
        return out;
    }

    JsonObject category(JsonObject shop, String cateId) {
        return find(list(shop, "categories"), "cate_id", cateId);
    }

    List<JsonObject> categories(JsonObject shop) {
        return list(shop, "categories");
    }

    List<JsonObject> goods(JsonObject shop) {
        return list(shop, "goods");
    }

    List<String> photos(JsonObject shop) {
        List<String> out = new ArrayList<>();
        if (shop.has("photos")) {
            for (JsonElement e : shop.getAsJsonArray("photos")) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    // ---- verification codes ----

    String issueCode(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, new String[] {code, String.valueOf(System.currentTimeMillis() + CODE_TTL_MILLIS)});
        return code;
    }

    /** The code still valid for this mobile, or null. */
    String currentCode(String mobile) {
        String[] c = codes.get(mobile);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis()) {
            return null;
        }
        return c[0];
    }

    /** True when the code is the one valid for this mobile; a matching code is used up. */
    boolean useCode(String mobile, String code) {
        String current = currentCode(mobile);
        if (current == null || !current.equals(code)) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    // ---- carts and favourites ----

    /** The user's lines for a shop, product id -> quantity, in the order they were saved. */
    Map<String, String> cart(String userId, String shopId) {
        Map<String, Map<String, String>> byShop = carts.get(userId);
        Map<String, String> lines = byShop == null ? null : byShop.get(shopId);
        return lines == null ? new LinkedHashMap<>() : lines;
    }

    /** Shop ids with lines in the user's cart, in the order the carts were first filled. */
    List<String> cartShops(String userId) {
        List<String> out = new ArrayList<>();
        Map<String, Map<String, String>> byShop = carts.get(userId);
        if (byShop != null) {
            for (Map.Entry<String, Map<String, String>> e : byShop.entrySet()) {
                if (!e.getValue().isEmpty()) {
                    out.add(e.getKey());
                }
            }
        }
        return out;
    }

    void setCart(String userId, String shopId, Map<String, String> lines) {
        Map<String, Map<String, String>> byShop = carts.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        if (lines.isEmpty()) {
            byShop.remove(shopId);
        } else {
            byShop.put(shopId, lines);
        }
    }

    Map<String, String> favourites(String userId) {
        return favourites.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    // ---- shapes (ref/api.md §2) ----

    JsonObject userRecord(JsonObject u) {
        JsonObject o = pick(u, USER_KEYS);
        o.addProperty("avatar", img(str(u, "avatar")));
        return o;
    }

    /** ShopRecord (§2.4); follow is computed for the user, diskm from the given position. */
    JsonObject shopRecord(JsonObject shop, String userId, Double lat, Double lng) {
        JsonObject o = pick(shop, SHOP_KEYS);
        o.addProperty("logo", img(str(shop, "logo")));
        boolean follows = userId != null && favourites(userId).containsKey(str(shop, "id"));
        o.addProperty("follow", follows ? "1" : "0");
        double d = distance(lat, lng, shop);
        o.addProperty("diskm", d < 0 ? "" : String.format(Locale.ROOT, "%.2f", d));
        return o;
    }

    /** ShopListItem (§2.5). */
    JsonObject shopListItem(JsonObject shop, String userId, double distance) {
        JsonObject o = pick(shop, SHOP_LIST_KEYS);
        o.addProperty("logo", img(str(shop, "logo")));
        o.addProperty("diskm", distance < 0 ? "" : String.format(Locale.ROOT, "%.2f", distance));
        boolean hasCart = userId != null && !cart(userId, str(shop, "id")).isEmpty();
        o.addProperty("havcart", hasCart ? "1" : "0");
        return o;
    }

    /** Good (§2.2): a product list item or cart line with the given quantity. */
    JsonObject good(JsonObject p, String qty, int rownum) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "productname", "price"}) {
            o.addProperty(k, str(p, k));
        }
        o.addProperty("productnum", qty);
        for (String k : new String[] {"unit", "weight", "steps", "limitweight", "categoryid", "shopid",
                "usecoupon"}) {
            o.addProperty(k, str(p, k));
        }
        o.addProperty("thumbnailsurll", img(str(p, "thumbnailsurll")));
        o.addProperty("shortdesc", str(p, "shortdesc"));
        o.addProperty("funceffect", str(p, "funceffect"));
        for (String k : new String[] {"latest", "hotsale", "recommended", "specialoffer"}) {
            o.addProperty(k, flag(p, k));
            o.addProperty("is" + Character.toUpperCase(k.charAt(0)) + k.substring(1), flag(p, k));
        }
        o.addProperty("promoteseckill", integer(p, "promoteseckill"));
        o.addProperty("description", str(p, "description"));
        o.addProperty("expressdays", str(p, "expressdays"));
        o.addProperty("focusimgurl", img(str(p, "focusimgurl")));
        o.addProperty("otype", str(p, "otype"));
        o.addProperty("limitseed", str(p, "limitseed"));
        o.addProperty("rownum", String.valueOf(rownum));
        o.addProperty("sku", str(p, "sku"));
        o.addProperty("sort_id", str(p, "sort_id"));
        return o;
    }

    /**
     * GoodInfo (§2.3). Its JSON spelling is not known, so each camel-case concept goes out in
     * lowerCamel, PascalCase and lower case; the flags are ints here.
     */
    JsonObject goodInfo(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "unit", "weight", "steps", "limitweight", "categoryid", "shopid",
                "funceffect", "expressdays", "otype", "limitseed", "sku", "sort_id"}) {
            o.addProperty(k, str(p, k));
        }
        o.addProperty("rownum", "1");
        spell(o, "productName", str(p, "productname"));
        spell(o, "salePrice", str(p, "price"));
        spell(o, "shortDesc", str(p, "shortdesc"));
        spell(o, "focusImgUrl", img(str(p, "focusimgurl")));
        spell(o, "thumbnailsUrll", img(str(p, "thumbnailsurll")));
        spell(o, "description", str(p, "description"));
        spell(o, "latest", flag(p, "latest") ? 1 : 0);
        spell(o, "hotsale", flag(p, "hotsale") ? 1 : 0);
        spell(o, "recommended", flag(p, "recommended") ? 1 : 0);
        spell(o, "specialOffer", flag(p, "specialoffer") ? 1 : 0);
        spell(o, "promoteSecKill", integer(p, "promoteseckill"));
        return o;
    }

    private static void spell(JsonObject o, String camel, Object value) {
        String pascal = Character.toUpperCase(camel.charAt(0)) + camel.substring(1);
        for (String k : new String[] {camel, pascal, camel.toLowerCase(Locale.ROOT)}) {
            if (value instanceof Number) {
                o.addProperty(k, (Number) value);
            } else {
                o.addProperty(k, (String) value);
            }
        }
    }

    JsonObject couponItem(JsonObject c) {
        return pick(c, COUPON_KEYS);
    }

    /** MyAddress (§2.8); isCanUse as an int. */
    JsonObject addressItem(JsonObject a, boolean canUse) {
        JsonObject o = pick(a, "id", "accept_name", "mobile", "area", "address", "is_default");
        o.addProperty("isCanUse", canUse ? 1 : 0);
        o.addProperty("realx", str(a, "realx"));
        o.addProperty("realy", str(a, "realy"));
        return o;
    }

    /** MyMessage (§2.11); dataId is sent in both spellings. */
    JsonObject messageItem(JsonObject m) {
        JsonObject o = pick(m, "id", "type", "dataId", "content", "title", "post_time", "is_read");
        o.addProperty("DataId", str(m, "dataId"));
        return o;
    }

    /** ArticleItem (§2.11) for an article or a health report. */
    JsonObject articleItem(JsonObject a, String kind) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(a, "id"));
        o.addProperty("title", str(a, "title"));
        o.addProperty("img_url", img(str(a, "img_url")));
        o.addProperty("link_url", page(kind, str(a, "id")));
        o.addProperty("zhaiyao", str(a, "zhaiyao"));
        o.addProperty("click", str(a, "click"));
        o.addProperty("add_time", str(a, "add_time"));
        return o;
    }

    /** An ad's link: the seed's own link_url when it has one, else its H5 page. */
    String adLink(JsonObject ad) {
        String link = str(ad, "link_url");
        if (link.isEmpty()) {
            return page("ad", str(ad, "id"));
        }
        return link.startsWith("/") ? PAGE_HOST + link : link;
    }

    JsonObject orderListItem(JsonObject order) {
        JsonObject o = pick(order, ORDER_LIST_KEYS);
        o.addProperty("status", str(order, "status"));
        return o;
    }

    JsonObject orderInfo(JsonObject order) {
        JsonObject o = strip(order);
        o.addProperty("status", integer(order, "status"));
        return o;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
