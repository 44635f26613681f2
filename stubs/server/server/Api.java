// The endpoints of the replacement API server (see ApiServer), one method each, written from
// ref/api.md §3 and the app's onSuccess handlers. Every reply is computed from the Store and the
// request, and always carries code, message, data and count.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Store.array;
import static server.Store.money;
import static server.Store.num;
import static server.Store.str;

/**
 * Holds every endpoint handler in one routing table. Each handler reads merged request parameters
 * through Params, reads and changes the shared Store, and returns a Reply. The HTTP side
 * serialises that Reply with toJson. Handlers run one at a time under the Store's monitor, so each
 * one can change several Store lists without seeing another request's half-done work.
 */
final class Api {

    /** Query and form parameters of one request, merged, in the order they came. */
    static final class Params {
        /**
         * Matches keys such as goods[0][productid] or goods[][productnum]. Group 1 is the list
         * name, group 2 the index text (empty for the [] form), and group 3 the item key. A key
         * that is not in this form, such as goods[0], is skipped by list.
         */
        private static final Pattern LIST_KEY = Pattern.compile("^(\\w+)\\[(\\d*)\\]\\[([^\\]]+)\\]$");
        /**
         * Each entry is {decoded key, decoded value} in arrival order. Duplicates are kept, so get
         * sees the first one and saveCart and testOrderState see every one.
         */
        final List<String[]> pairs = new ArrayList<>();

        /**
         * Appends to pairs, so calling it once for the query and once for the form body merges
         * both. Example: "a=1&b&=x&&" gives (a,1), (b,""), ("",x); the empty part between the two
         * ampersands is dropped.
         */
        void parse(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String part : raw.split("&")) {
                if (part.isEmpty()) {
                    continue;
                }
                int eq = part.indexOf('=');
                String k = decode(eq < 0 ? part : part.substring(0, eq));
                String v = eq < 0 ? "" : decode(part.substring(eq + 1));
                pairs.add(new String[] {k, v});
            }
        }

        /**
         * URLDecoder turns + into a space and %XX into bytes. A malformed escape such as a lone
         * "%" throws, and the raw text is kept instead of failing the whole request.
         */
        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** The first value of the first of these names that is present, trimmed; "" if none is. */
        String get(String... names) {
            // Names are the outer loop, so an earlier name wins even when a later name's pair came
            // first. Example: get("userid", "user_id") on user_id=5&userid=7 gives "7".
            for (String name : names) {
                for (String[] p : pairs) {
                    if (p[0].equals(name)) {
                        return p[1].trim();
                    }
                }
            }
            return "";
        }

        /**
         * get trims, so " 3 " parses as 3. A missing, empty or non-numeric value, or one outside
         * the int range, gives the fallback.
         */
        int integer(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** A list of maps sent as name[0][key]=… or name[][key]=…. */
        List<Map<String, String>> list(String name) {
            // Indexed items are merged by their exact index text, so goods[0][a] and goods[0][b]
            // form one map even when other pairs come between them. "0" and "00" count as
            // different items.
            Map<String, Map<String, String>> indexed = new LinkedHashMap<>();
            // Items appear in order of first sight of their index or of their [] run. Entries of
            // both forms share this one list.
            List<Map<String, String>> out = new ArrayList<>();
            Map<String, String> current = null;
            for (String[] p : pairs) {
                Matcher m = LIST_KEY.matcher(p[0]);
                if (!m.matches() || !m.group(1).equals(name)) {
                    continue;
                }
                // The indexed branch keeps no current item, so a [] run is not broken by indexed
                // keys in between.
                if (!m.group(2).isEmpty()) {
                    Map<String, String> item = indexed.get(m.group(2));
                    if (item == null) {
                        item = new LinkedHashMap<>();
                        indexed.put(m.group(2), item);
                        out.add(item);
                    }
                    item.put(m.group(3), p[1].trim());
                } else {
                    // In the [] form a new item starts whenever its key repeats. Example:
                    // goods[][productid]=1&goods[][productnum]=2&goods[][productid]=3 gives
                    // [{productid=1, productnum=2}, {productid=3}].
                    if (current == null || current.containsKey(m.group(3))) {
                        current = new LinkedHashMap<>();
                        out.add(current);
                    }
                    current.put(m.group(3), p[1].trim());
                }
            }
            return out;
        }
    }

    /** The JSON envelope: code (0 = success), message, data, count. */
    static final class Reply {
        final int code;
        final String message;
        final JsonElement data;
        final int count;

        Reply(int code, String message, JsonElement data, int count) {
            this.code = code;
            // Null message and null data are replaced here, so toJson always writes all four keys,
            // with "" and JSON null.
            this.message = message == null ? "" : message;
            this.data = data == null ? JsonNull.INSTANCE : data;
            this.count = count;
        }

        /**
         * The order of the keys is fixed: code, message, data, count.
         */
        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("message", message);
            o.add("data", data);
            o.addProperty("count", count);
            return o;
        }
    }

    static Reply ok(String message, JsonElement data) {
        // Only an array counts its own elements. Paged endpoints build Reply directly instead, so
        // that count is the total match count and not the page size.
        int count = data instanceof JsonArray ? ((JsonArray) data).size() : 0;
        return new Reply(0, message, data, count);
    }

    static Reply ok(JsonElement data) {
        return ok("ok", data);
    }

    static Reply fail(int code, String message) {
        return new Reply(code, message, JsonNull.INSTANCE, 0);
    }

    /** A page of a list; page below 1 counts as 1. */
    static <T> List<T> page(List<T> all, Params p, int defaultSize) {
        // Page and size come from the request. Example: with 25 items, page=3 and pagesize=10 give
        // from=20 and end=25, so 5 items; page=4 gives from=min(25, 30)=25 and an empty list.
        int page = Math.max(1, p.integer("page", 1));
        int size = p.integer("pagesize", defaultSize);
        // A pagesize of zero, a negative one or one that cannot be read falls back to the
        // endpoint's default.
        if (size <= 0) {
            size = defaultSize;
        }
        int from = Math.min(all.size(), (page - 1) * size);
        // Copies the view, so callers get a list that does not depend on all.
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private final Store s;
    /**
     * Keys are exact normalised paths. A path that differs in any character finds no handler and
     * call returns null.
     */
    private final Map<String, Function<Params, Reply>> routes = new HashMap<>();

    /**
     * Each path is registered once. Registering the same path again would replace the earlier
     * handler without any error.
     */
    Api(Store store) {
        this.s = store;
        // account
        routes.put("api/v1/login", this::login);
        routes.put("api/v1/register", this::register);
        routes.put("api/v1/rndcode", this::rndcode);
        routes.put("api/v1/rndvoicecode", this::rndVoicecode);
        routes.put("api/v1/quicklogin", this::quicklogin);
        routes.put("api/v1/oauthlogin", this::oauthlogin);
        routes.put("api/v1/editpwd", this::editpwd);
        routes.put("api/v1/findpwd", this::findpwd);
        routes.put("api/v1/bindmobile", this::bindmobile);
        routes.put("api/v1/editmobile", this::editmobile);
        routes.put("api/v1/editusername", this::editusername);
        routes.put("api/v1/user", this::user);
        routes.put("api/v1/getver", this::getVer);
        routes.put("api/v1/dm", this::dm);
        // shops and products
        routes.put("api/v1/shop", this::shops);
        routes.put("api/v1/shopdetail", this::shopdetail);
        routes.put("api/v1/shopphoto", this::shopphoto);
        routes.put("api/v1/shopcategory", this::shopcategory);
        routes.put("api/v1/shopproduct", this::shopproduct);
        routes.put("api/v1/mallproductv10", this::mallProduct);
        routes.put("api/v1/saveshopfav", this::saveshopfav);
        routes.put("api/v1/shopfav", this::shopfav);
        routes.put("api/v1/getdefshopid", this::getDefshopid);
        // cart
        routes.put("api/v1/cart", this::cart);
        routes.put("api/v1/cartv10", this::cartV10);
        routes.put("api/v1/savecart", this::saveCart);
        routes.put("api/v1/clearcartv10", this::clearCartLine);
        routes.put("api/v1/clearcart", this::clearCart);
        // coupons, addresses
        routes.put("api/v1/coupon", this::coupons);
        routes.put("api/v1/coupontoorder", this::couponToOrder);
        routes.put("api/v1/address", this::addresses);
        routes.put("api/v1/saveaddress", this::saveaddress);
        routes.put("api/v1/deladdress", this::deladdress);
        // orders and payment
        routes.put("api/v1/saveorder", this::saveOrder);
        routes.put("api/v1/order", this::orders);
        routes.put("api/v1/orderinfo", this::orderInfo);
        routes.put("api/v1/saveorderstatus", this::saveOrderStatus);
        routes.put("api/v1/saveevaluate", this::saveEvaluate);
        routes.put("api/v1/paymentlist", this::payModes);
        routes.put("api/v1/saveorderpayment", this::saveOrderPayment);
        routes.put("payment/alipaymobile", this::alipay);
        routes.put("payment/wxapppay", this::wxpay);
        // for a test's own set-up only; the app never calls it
        routes.put("test/orderstate", this::testOrderState);
        // content and messages
        routes.put("api/v1/adv", this::adv);
        routes.put("api/v1/topappicon", this::topappicon);
        routes.put("api/v1/article", this::articles);
        routes.put("api/v1/articlefind", this::articleFind);
        routes.put("api/v1/healthreport", this::healthreport);
        routes.put("api/v1/message", this::messages);
        routes.put("api/v1/messagestatus", this::messagestatus);
        routes.put("api/v1/savefeedback", this::savefeedback);
        // a test's own set-up (no screen calls it)
        routes.put("test/coupon", this::giveCoupon);
        routes.put("test/sms", this::testSms);
        routes.put("test/ads", this::testAds);
    }

    /** Answers a normalised path (lower case, no leading slash); null when no endpoint has it. */
    Reply call(String path, Params p) {
        // Lookup happens before locking, so an unknown path never waits on the Store.
        Function<Params, Reply> f = routes.get(path);
        if (f == null) {
            return null;
        }
        // Every handler holds the Store's monitor for its whole run. pageText takes the same lock,
        // so page views and API calls never interleave.
        synchronized (s) {
            return f.apply(p);
        }
    }

    /**
     * Reads userid, or user_id when userid is absent, so both spellings sent by the app work.
     * Callers treat null as an unknown or missing user.
     */
    private JsonObject userOf(Params p) {
        return s.user(p.get("userid", "user_id"));
    }

    private static boolean isMobile(String m) {
        // Accepts exactly 11 digits starting with 1. "13800000000" passes, while "+8613800000000"
        // and a 10-digit number fail.
        return m.matches("1\\d{10}");
    }

    private JsonObject newUser(String mobile, String password, String nick) {
        JsonObject u = new JsonObject();
        // The user name is the new id without its first character, prefixed with "au". Fresh ids
        // are drawn until no existing user has that name.
        String id = s.newId("U");
        String name = "au" + id.substring(1);
        while (s.userByName(name) != null) {
            name = "au" + s.newId("U").substring(1);
        }
        // Positional: values[i] is stored under Store.USER_KEYS[i]. The order of this array must
        // follow that key array exactly, and it must have at least as many entries, or the loop
        // below fails or mislabels fields.
        String[] values = {id, "1", name, password, "", "", nick, "", mobile, "0", "", "0.00", "0", "0",
                Store.now(), ""};
        for (int i = 0; i < Store.USER_KEYS.length; i++) {
            u.addProperty(Store.USER_KEYS[i], values[i]);
        }
        // The user is stored before the caller adds optional fields, such as user_name in
        // register.
        s.users.add(u);
        return u;
    }

    private void addMessage(String userId, String type, String dataId, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("id", s.newId("M"));
        m.addProperty("_userid", userId);
        m.addProperty("type", type);
        m.addProperty("dataId", dataId);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("post_time", Store.now());
        // New messages start unread. The user endpoint counts messages whose is_read is "0" into
        // messagenums.
        m.addProperty("is_read", "0");
        s.messages.add(m);
    }

    // ---- A. account ----

    private Reply login(Params p) {
        String name = p.get("username");
        String hash = p.get("password");
        JsonObject u = s.userByName(name);
        if (u == null) {
            // The username field may also hold a mobile number. A user name is tried first.
            u = s.userByMobile(name);
        }
        // The sent password is compared with the stored one ignoring case, so the same hex digest
        // in upper or lower case matches. An empty password never logs in, which also covers
        // accounts made with an empty password by quicklogin or oauthlogin.
        if (u == null || hash.isEmpty() || !hash.equalsIgnoreCase(str(u, "password"))) {
            return fail(1, "用户名或密码错误");
        }
        // On success the user record from the Store is the data.
        return ok("登录成功", s.userRecord(u));
    }

    private Reply register(Params p) {
        String mobile = p.get("mobile");
        String hash = p.get("password");
        if (!isMobile(mobile)) {
            return fail(1, "请输入正确的手机号");
        }
        // Checks run in order, and the first failing one decides the message. useCode is reached
        // only after the mobile, password and user name checks pass.
        if (s.userByMobile(mobile) != null) {
            return fail(1, "该手机号已注册");
        }
        if (hash.isEmpty()) {
            return fail(1, "请设置您的密码");
        }
        String name = p.get("username");
        if (!name.isEmpty() && s.userByName(name) != null) {
            return fail(1, "用户名已存在");
        }
        // Accepts the code under rndcode or, when rndcode is absent, under code.
        if (!s.useCode(mobile, p.get("rndcode", "code"))) {
            return fail(1, "验证码错误或已过期");
        }
        JsonObject u = newUser(mobile, hash, "");
        // An optional user name replaces the generated au… name after the user is stored.
        if (!name.isEmpty()) {
            u.addProperty("user_name", name);
        }
        return ok("注册成功", s.userRecord(u));
    }

    /** Sends an SMS code; the code goes to the phone only, and the server checks it where it is used. */
    private Reply rndcode(Params p) {
        String mobile = p.get("mobile");
        if (!isMobile(mobile)) {
            return fail(1, "请输入正确的手机号");
        }
        String type = p.get("type");
        // type "0" (sign-up) requires an unregistered mobile and type "1" requires a registered
        // one. Any other type sends a code either way.
        boolean registered = s.userByMobile(mobile) != null;
        if (type.equals("0") && registered) {
            return fail(1, "该手机号已注册");
        }
        if (type.equals("1") && !registered) {
            return fail(1, "该手机号未注册");
        }
        // The code is written only to standard output, tagged [sms], besides being kept by the
        // Store.
        String code = s.issueCode(mobile);
        System.out.println("[sms] " + mobile + " " + code);
        return ok("验证码已发送", JsonNull.INSTANCE);
    }

    /** The voice call repeats the code already valid for the mobile. */
    private Reply rndVoicecode(Params p) {
        String mobile = p.get("mobile");
        // No new code is issued here: the voice call can only repeat a code issueCode has already
        // made, so rndcode must come first.
        String code = s.currentCode(mobile);
        if (code == null) {
            return fail(1, "请先获取短信验证码");
        }
        System.out.println("[sms] " + mobile + " " + code);
        return ok("语音验证码已发送", JsonNull.INSTANCE);
    }

    /** Test set-up only: the code last sent to a mobile, as the SMS shows it on that phone. */
    private Reply testSms(Params p) {
        // Reads the same current code as the voice call does, but puts it in data as a JSON
        // string.
        String code = s.currentCode(p.get("mobile"));
        if (code == null) {
            return fail(1, "请先获取短信验证码");
        }
        return ok(new JsonPrimitive(code));
    }

    private Reply quicklogin(Params p) {
        String mobile = p.get("mobile");
        if (!isMobile(mobile)) {
            return fail(1, "请输入正确的手机号");
        }
        // Here code is read before rndcode, the reverse of register and editpwd.
        if (!s.useCode(mobile, p.get("code", "rndcode"))) {
            return fail(1, "验证码错误或已过期");
        }
        JsonObject u = s.userByMobile(mobile);
        // A mobile without an account gets a new user with an empty password, so it signs in by
        // code only until a password is set.
        if (u == null) {
            u = newUser(mobile, "", "");
        }
        return ok("登录成功", s.userRecord(u));
    }

    /** No token can be checked here: a (oauthname, code) pair stands for one outside identity. */
    private Reply oauthlogin(Params p) {
        String name = p.get("oauthname");
        String code = p.get("code");
        if (name.isEmpty() || code.isEmpty()) {
            return fail(1, "授权失败");
        }
        // Example: oauthname "qq" with code "abc" gives the key "qq:abc". Only this exact pair
        // finds the same user again.
        String key = name + ":" + code;
        JsonObject u = s.user(s.oauth.get(key));
        if (u == null) {
            // A new outside identity gets a user with no mobile and no password. Its nickname is
            // chosen by whether oauthname is "qq".
            u = newUser("", "", name.equals("qq") ? "QQ用户" : "微信用户");
            // Mapping the key to the new id makes a second login with the same pair reuse this
            // user.
            s.oauth.put(key, str(u, "id"));
        }
        return ok("登录成功", s.userRecord(u));
    }

    private Reply editpwd(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        String hash = p.get("password");
        if (hash.isEmpty()) {
            return fail(1, "请填写密码");
        }
        // The code must have been issued to the mobile stored on the account, not to any number
        // sent with the request.
        if (!s.useCode(str(u, "mobile"), p.get("rndcode", "code"))) {
            return fail(1, "验证码错误或已过期");
        }
        // The new value is stored as sent. login later compares it ignoring case.
        u.addProperty("password", hash);
        return ok("修改成功", JsonNull.INSTANCE);
    }

    private Reply findpwd(Params p) {
        String mobile = p.get("mobile");
        // Unlike editpwd, no login is needed: the registered mobile and its code prove ownership.
        JsonObject u = s.userByMobile(mobile);
        if (u == null) {
            return fail(1, "该手机号未注册");
        }
        String hash = p.get("password");
        if (hash.isEmpty()) {
            return fail(1, "请填写密码");
        }
        if (!s.useCode(mobile, p.get("rndcode", "code"))) {
            return fail(1, "验证码错误或已过期");
        }
        u.addProperty("password", hash);
        return ok("修改成功", JsonNull.INSTANCE);
    }

    private Reply bindmobile(Params p) {
        return setMobile(p, "绑定成功");
    }

    private Reply editmobile(Params p) {
        return setMobile(p, "修改成功");
    }

    /**
     * Shared by bindmobile and editmobile, which differ only in the success message.
     */
    private Reply setMobile(Params p, String done) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        String mobile = p.get("mobile");
        if (!isMobile(mobile)) {
            return fail(1, "请输入正确的手机号");
        }
        JsonObject other = s.userByMobile(mobile);
        // Sending the mobile already on this account is allowed. Only a mobile held by another
        // user is refused.
        if (other != null && other != u) {
            return fail(1, "该手机号已被其他账号使用");
        }
        // The code must have been issued to the new mobile, so the user proves they hold that
        // phone.
        if (!s.useCode(mobile, p.get("rndcode", "code"))) {
            return fail(1, "验证码错误或已过期");
        }
        u.addProperty("mobile", mobile);
        return ok(done, s.userRecord(u));
    }

    private Reply editusername(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        String name = p.get("username");
        if (name.isEmpty()) {
            return fail(1, "请输入用户名");
        }
        JsonObject other = s.userByName(name);
        // Renaming to the user's own current name is accepted as a no-op change.
        if (other != null && other != u) {
            return fail(1, "用户名已存在");
        }
        u.addProperty("user_name", name);
        return ok("修改成功", s.userRecord(u));
    }

    /** The user plus unread-message and health-report counts; amount as a number. */
    private Reply user(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "用户不存在");
        }
        String id = str(u, "id");
        int unread = 0;
        // Counts only this user's messages whose is_read is still "0". messagestatus sets is_read
        // to "1".
        for (JsonObject m : s.ofUser(s.messages, id)) {
            if (str(m, "is_read").equals("0")) {
                unread++;
            }
        }
        JsonObject o = s.userRecord(u);
        o.addProperty("messagenums", unread);
        o.addProperty("healthreportnums", s.ofUser(s.healthReports, id).size());
        // The stored amount is a string. It is parsed, formatted by money and parsed again into
        // BigDecimal, so data carries a JSON number in money form rather than a string.
        o.add("amount", new JsonPrimitive(new BigDecimal(money(num(str(u, "amount"))))));
        return ok(o);
    }

    /** code 0 means a newer version exists (api.md §6 #15); otherwise code 1. */
    private Reply getVer(Params p) {
        // The latest version comes from the Store's version object. A missing ver parameter or an
        // unset latest version is treated as nothing to update.
        String latest = str(s.version, "ver");
        String ver = p.get("ver");
        // Example: latest "1.2.10" and ver "1.2.9" compare 10 against 9 in the third segment, so
        // the update answer with code 0 is sent.
        if (ver.isEmpty() || latest.isEmpty() || compareVersions(latest, ver) <= 0) {
            return fail(1, "最新版本无需更新");
        }
        JsonObject o = new JsonObject();
        o.addProperty("ver", latest);
        o.addProperty("url", str(s.version, "url"));
        // isup is passed through as an integer, so the app receives a number here, not a string.
        o.addProperty("isup", Store.integer(s.version, "isup"));
        return ok("有新版本", o);
    }

    static int compareVersions(String a, String b) {
        // Splits on runs of non-digits, so "1.2-beta3" becomes [1, 2, 3]. A missing segment counts
        // as 0, so "1.0" equals "1" and "1.10" is greater than "1.9".
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A leading non-digit makes the first segment empty, and an empty segment is read as
            // 0.
            int xi = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int yi = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (xi != yi) {
                return Integer.compare(xi, yi);
            }
        }
        return 0;
    }

    /** Share-card data for call_index ("ebpapp" = the app itself, also the fallback). */
    private Reply dm(Params p) {
        String key = p.get("call_index");
        // Any key not in shares, including an empty one, falls back to "ebpapp".
        if (!s.shares.has(key)) {
            key = "ebpapp";
        }
        // When even "ebpapp" is missing, an empty object is used, so the share fields come out
        // blank.
        JsonObject share = s.shares.has(key) ? s.shares.getAsJsonObject(key) : new JsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("name", str(share, "name"));
        o.addProperty("des", str(share, "des"));
        o.addProperty("img_url", Store.img(str(share, "img_url")));
        // The url is the H5 share page. pageText("share", key) serves it.
        o.addProperty("url", Store.page("share", key));
        return ok(o);
    }

    // ---- B. shops and products ----

    private Double[] position(Params p) {
        // The latitude-like value is read from locy, or from lngy when locy is absent. As with
        // diskm, Store.coord may give null, and Store.distance is handed that value.
        return new Double[] {Store.coord(p.get("locx")), Store.coord(p.get("locy", "lngy"))};
    }

    private Reply shops(Params p) {
        Double[] at = position(p);
        String kw = p.get("keywords");
        // The user id is passed on only when it names a real user. Otherwise shopListItem gets
        // null.
        String userId = userOf(p) == null ? null : p.get("userid", "user_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject shop : s.shops) {
            // An empty keyword keeps every shop. matchesShop uses plain, case-sensitive substring
            // tests.
            if (kw.isEmpty() || matchesShop(shop, kw)) {
                found.add(shop);
            }
        }
        // A negative distance means the distance is unknown. Such shops sort last, and the sort is
        // stable, so they keep their Store order.
        found.sort(Comparator.comparingDouble(shop -> {
            double d = Store.distance(at[0], at[1], shop);
            return d < 0 ? Double.MAX_VALUE : d;
        }));
        JsonArray data = new JsonArray();
        for (JsonObject shop : page(found, p, 30)) {
            data.add(s.shopListItem(shop, userId, Store.distance(at[0], at[1], shop)));
        }
        // count is every matching shop, not just those on this page.
        return new Reply(0, "ok", data, found.size());
    }

    private boolean matchesShop(JsonObject shop, String kw) {
        if (str(shop, "shopName").contains(kw) || str(shop, "shop_cate").contains(kw)) {
            return true;
        }
        // A shop also matches when any of its products' names contains the keyword.
        for (JsonObject g : s.goods(shop)) {
            if (str(g, "productname").contains(kw)) {
                return true;
            }
        }
        return false;
    }

    private Reply shopdetail(Params p) {
        JsonObject shop = s.shop(p.get("shopid"));
        if (shop == null) {
            return fail(1, "店铺不存在");
        }
        Double[] at = position(p);
        JsonArray data = new JsonArray();
        // The user id is passed as sent, without checking that the user exists.
        data.add(s.shopRecord(shop, p.get("userid", "user_id"), at[0], at[1]));
        return ok(data);
    }

    private Reply shopphoto(Params p) {
        JsonObject shop = s.shop(p.get("shopid"));
        if (shop == null) {
            return fail(1, "店铺不存在");
        }
        List<String> all = s.photos(shop);
        JsonArray data = new JsonArray();
        for (String path : page(all, p, 5)) {
            JsonObject o = new JsonObject();
            o.addProperty("thumb_path", Store.img(path));
            data.add(o);
        }
        // Paged photos with a default page size of 5. count is the total number of photos.
        return new Reply(0, "ok", data, all.size());
    }

    private Reply shopcategory(Params p) {
        JsonObject shop = s.shop(p.get("shopid"));
        if (shop == null) {
            return fail(1, "店铺不存在");
        }
        List<JsonObject> all = s.categories(shop);
        JsonArray data = new JsonArray();
        for (JsonObject c : page(all, p, 100)) {
            // Copies only the listed keys and adds the shop id, so the app can tie a category to
            // its shop.
            JsonObject o = Store.pick(c, "cate_id", "title", "limitseed");
            o.addProperty("shopid", str(shop, "id"));
            data.add(o);
        }
        return new Reply(0, "ok", data, all.size());
    }

    /**
     * type 0: by cid (the whole shop when cid is "") and keywords; 1 specials, 2 recommended,
     * 3 latest, 4 hot sale; 6 related (same category as cid). count is the total match count.
     */
    private Reply shopproduct(Params p) {
        JsonObject shop = s.shop(p.get("shopid"));
        if (shop == null) {
            // Unlike most failures, data here is an empty array, not null.
            return new Reply(1, "店铺不存在", new JsonArray(), 0);
        }
        String type = p.get("type");
        String cid = p.get("cid");
        String kw = p.get("keywords");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : s.goods(shop)) {
            boolean in;
            switch (type) {
                case "1": in = Store.flag(g, "specialoffer"); break;
                case "2": in = Store.flag(g, "recommended"); break;
                case "3": in = Store.flag(g, "latest"); break;
                case "4": in = Store.flag(g, "hotsale"); break;
                // The default branch covers type "0", type "6" and any unknown type. All of them
                // filter by category id, where an empty cid keeps every product.
                default: in = cid.isEmpty() || cid.equals(str(g, "categoryid")); break;
            }
            // Keywords narrow every type, matching on name or short description.
            if (in && !kw.isEmpty()) {
                in = str(g, "productname").contains(kw) || str(g, "shortdesc").contains(kw);
            }
            if (in) {
                found.add(g);
            }
        }
        // Maps product id to quantity in the caller's cart for this shop. Products not in the cart
        // show "0", and an unknown user sees "0" everywhere.
        Map<String, String> cart = userOf(p) == null ? new LinkedHashMap<>()
                : s.cart(p.get("userid", "user_id"), str(shop, "id"));
        // Repeats page()'s size rule so that row numbers match the page. Example: page=2 with
        // pagesize=10 starts at row 10, so the first product on that page gets row 11.
        int size = p.integer("pagesize", 10) <= 0 ? 10 : p.integer("pagesize", 10);
        int row = (Math.max(1, p.integer("page", 1)) - 1) * size;
        JsonArray data = new JsonArray();
        for (JsonObject g : page(found, p, 10)) {
            data.add(s.good(g, cart.getOrDefault(str(g, "id"), "0"), ++row));
        }
        return new Reply(0, "ok", data, found.size());
    }

    /**
     * Lines are numbered from 1 in cart order. Ids no longer found as products are skipped without
     * taking a row number.
     */
    private JsonArray cartLines(String userId, String shopId) {
        JsonArray lines = new JsonArray();
        int row = 0;
        for (Map.Entry<String, String> e : s.cart(userId, shopId).entrySet()) {
            JsonObject g = s.product(e.getKey());
            if (g != null) {
                lines.add(s.good(g, e.getValue(), ++row));
            }
        }
        return lines;
    }

    /** Product detail with the user's whole cart for the shop, the shop, and the category id. */
    private Reply mallProduct(Params p) {
        JsonObject g = s.product(p.get("productid"));
        String shopId = p.get("shopid");
        // shopid is optional. When it is sent, it must be the product's own shop.
        if (g == null || (!shopId.isEmpty() && !shopId.equals(str(g, "shopid")))) {
            return fail(1, "商品不存在");
        }
        JsonObject shop = s.shop(str(g, "shopid"));
        JsonObject data = new JsonObject();
        data.add("info", s.goodInfo(g));
        JsonArray cart = userOf(p) == null ? new JsonArray()
                : cartLines(p.get("userid", "user_id"), str(shop, "id"));
        // An empty cart is sent as null rather than [].
        data.add("cart", cart.size() == 0 ? JsonNull.INSTANCE : cart);
        JsonArray shopinfo = new JsonArray();
        // Position is null here, so the shop record is built without a distance.
        shopinfo.add(s.shopRecord(shop, p.get("userid", "user_id"), null, null));
        data.add("shopinfo", shopinfo);
        JsonObject category = new JsonObject();
        category.addProperty("id", str(g, "categoryid"));
        category.addProperty("title", str(s.category(shop, str(g, "categoryid")), "title"));
        data.add("category", category);
        return ok(data);
    }

    /** Follow and unfollow send the same request, so this toggles (api.md §6 #19). */
    private Reply saveshopfav(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        JsonObject shop = s.shop(p.get("shopid"));
        if (shop == null) {
            return fail(1, "店铺不存在");
        }
        // The map from shop id to follow time is updated in place. remove returning a value means
        // the shop was already followed, so this call unfollows it.
        Map<String, String> fav = s.favourites(str(u, "id"));
        JsonObject o = new JsonObject();
        if (fav.remove(str(shop, "id")) != null) {
            o.addProperty("follow", "0");
            return ok("取消关注成功", o);
        }
        // The follow time is kept and shown as createDate by shopfav.
        fav.put(str(shop, "id"), Store.now());
        o.addProperty("follow", "1");
        return ok("关注成功", o);
    }

    private Reply shopfav(Params p) {
        JsonObject u = userOf(p);
        List<JsonObject> all = new ArrayList<>();
        if (u != null) {
            for (Map.Entry<String, String> e : s.favourites(str(u, "id")).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("shopid", e.getKey());
                o.addProperty("title", str(s.shop(e.getKey()), "shopName"));
                o.addProperty("createDate", e.getValue());
                // Inserting at 0 reverses the favourites map's iteration order in the reply.
                all.add(0, o);
            }
        }
        // An unknown or missing user gets an empty list with code 0, not a failure.
        return new Reply(0, "ok", array(page(all, p, 30)), all.size());
    }

    /** The shop nearest to (locx, locy), or the first one when no position is given. */
    private Reply getDefshopid(Params p) {
        Double[] at = position(p);
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        // The first shop is always taken. A later shop replaces it only if its distance is known
        // and smaller. Example: A (unknown), B at 3 km and C at 1 km gives A, then B, then C.
        for (JsonObject shop : s.shops) {
            double d = Store.distance(at[0], at[1], shop);
            if (best == null || (d >= 0 && d < bestKm)) {
                best = shop;
                // An unknown distance is stored as MAX_VALUE, so the first shop with a known
                // distance always replaces it.
                bestKm = d < 0 ? Double.MAX_VALUE : d;
            }
        }
        // Only an empty shop list reaches this failure.
        if (best == null) {
            return fail(1, "获取店铺失败");
        }
        return ok(new JsonPrimitive(str(best, "id")));
    }

    // ---- C. cart ----

    private Reply cart(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        // shopid is not checked here. An unknown shop gives an empty list.
        return ok(cartLines(str(u, "id"), p.get("shopid")));
    }

    /** All of the user's carts grouped by shop, the given shop first; data null when empty. */
    private Reply cartV10(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return ok(JsonNull.INSTANCE);
        }
        String userId = str(u, "id");
        List<String> shopIds = s.cartShops(userId);
        String first = p.get("shopid");
        // remove returns true only when the shop has a cart, so a shopid without one is not put in
        // front.
        if (shopIds.remove(first)) {
            shopIds.add(0, first);
        }
        JsonArray cartinfo = new JsonArray();
        for (String shopId : shopIds) {
            JsonObject shop = s.shop(shopId);
            JsonArray lines = cartLines(userId, shopId);
            // Shops that no longer exist and carts whose lines all vanished are left out.
            if (shop == null || lines.size() == 0) {
                continue;
            }
            JsonObject group = new JsonObject();
            JsonArray shopinfo = new JsonArray();
            shopinfo.add(s.shopRecord(shop, userId, null, null));
            group.add("shopinfo", shopinfo);
            group.add("cart", lines);
            boolean coupon = false;
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                // Example: lines of 3.50 × 2 and 1.20 × 1.5 give a total price of 7.00 + 1.80 =
                // 8.80. The group may use a coupon when any line has usecoupon "1". totalnum
                // counts lines, not quantities.
                coupon |= str(line, "usecoupon").equals("1");
                total = total.add(num(str(line, "price")).multiply(num(str(line, "productnum"))));
            }
            group.addProperty("canusecoupon", coupon ? "1" : "0");
            group.addProperty("totalnum", String.valueOf(lines.size()));
            group.addProperty("totalprice", money(total));
            cartinfo.add(group);
        }
        // With no group left, data is null and the coupon list is not built.
        if (cartinfo.size() == 0) {
            return ok(JsonNull.INSTANCE);
        }
        JsonArray coupons = new JsonArray();
        // The coupon list is the same for every shop group. It holds all of the user's unused,
        // unexpired coupons, with no shop filter.
        for (JsonObject c : usableCoupons(userId)) {
            coupons.add(s.couponItem(c));
        }
        JsonObject data = new JsonObject();
        data.add("cartinfo", cartinfo);
        data.add("coupon", coupons);
        return ok(data);
    }

    /**
     * Replaces the user's cart for the shop with the product-id = quantity pairs sent. Keys that are
     * not products of the shop (userid, shopid, a category id, …) and empty or non-positive
     * quantities are ignored.
     */
    private Reply saveCart(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        JsonObject shop = s.shop(p.get("shopid"));
        if (shop == null) {
            return fail(1, "店铺不存在");
        }
        String shopId = str(shop, "id");
        Map<String, String> lines = new LinkedHashMap<>();
        // Every request pair is tested, including userid and shopid. Only keys naming a product of
        // this shop with a positive quantity become lines. A repeated product key keeps its first
        // position but takes its last quantity.
        for (String[] pair : p.pairs) {
            JsonObject g = s.product(pair[0]);
            String qty = pair[1].trim();
            if (g == null || !shopId.equals(str(g, "shopid")) || num(qty).signum() <= 0) {
                continue;
            }
            lines.put(pair[0], qty);
        }
        // The stored cart for the shop is replaced as a whole, so products left out of this
        // request are dropped.
        s.setCart(str(u, "id"), shopId, lines);
        // The reply rereads the stored cart, so the app sees what was saved after filtering.
        return ok("保存成功", cartLines(str(u, "id"), shopId));
    }

    private Reply clearCartLine(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        String shopId = p.get("shopid");
        // Copies the cart so the stored map is changed only through setCart. An unknown product id
        // changes nothing but still gets the success reply.
        Map<String, String> lines = new LinkedHashMap<>(s.cart(str(u, "id"), shopId));
        lines.remove(p.get("productid"));
        s.setCart(str(u, "id"), shopId, lines);
        return ok("删除成功", JsonNull.INSTANCE);
    }

    private Reply clearCart(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        // Saving an empty map clears the cart for the shop given. Other shops' carts are
        // untouched.
        s.setCart(str(u, "id"), p.get("shopid"), new LinkedHashMap<>());
        return ok("清空成功", JsonNull.INSTANCE);
    }

    // ---- D. coupons ----

    private List<JsonObject> usableCoupons(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : s.ofUser(s.coupons, userId)) {
            // A coupon counts as usable only when _used is "0" and it has not expired.
            if (str(c, "_used").equals("0") && !Store.expired(str(c, "EndTime"))) {
                out.add(c);
            }
        }
        return out;
    }

    /** type 0 unused, 1 used, 2 expired; data null when there are none. */
    private Reply coupons(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        String type = p.get("type");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : s.ofUser(s.coupons, str(u, "id"))) {
            boolean used = str(c, "_used").equals("1");
            boolean expired = Store.expired(str(c, "EndTime"));
            // type "1" lists used coupons, expired or not. "2" lists unused expired ones. Any
            // other type lists unused, unexpired ones, so each coupon shows under exactly one
            // type.
            boolean in = type.equals("1") ? used : type.equals("2") ? !used && expired : !used && !expired;
            if (in) {
                found.add(s.couponItem(c));
            }
        }
        List<JsonObject> shown = page(found, p, 50);
        // data is null for an empty page even when count is above 0. Example: 3 coupons and page=2
        // give data null with count 3.
        return new Reply(0, "ok", shown.isEmpty() ? JsonNull.INSTANCE : array(shown), found.size());
    }

    /** Whether a coupon may be used in this shop on goods of these products. */
    private boolean couponFits(JsonObject c, String shopId, List<String> productIds) {
        String only = str(c, "_shopid");
        // An empty _shopid means the coupon is valid in any shop.
        if (!only.isEmpty() && !only.equals(shopId)) {
            return false;
        }
        // UseType 0 means any goods. Otherwise at least one product's category title must equal
        // UseWhere, so matching is by category title, not category id.
        if (Store.integer(c, "UseType") == 0) {
            return true;
        }
        for (String pid : productIds) {
            JsonObject g = s.product(pid);
            if (g != null && str(s.category(s.shop(str(g, "shopid")), str(g, "categoryid")), "title")
                    .equals(str(c, "UseWhere"))) {
                return true;
            }
        }
        return false;
    }

    /** Coupons usable for this order, best discount first; data null when none applies. */
    private Reply couponToOrder(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        BigDecimal amount = num(p.get("money"));
        List<String> productIds = new ArrayList<>();
        // Builds the product list from comma-separated ids, dropping blanks. Example: "P1, ,P2,"
        // gives [P1, P2].
        for (String id : p.get("productids").split(",")) {
            if (!id.trim().isEmpty()) {
                productIds.add(id.trim());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : usableCoupons(str(u, "id"))) {
            // Money is the spending threshold. A coupon stays only when the order amount sent
            // reaches it, so money=50 keeps a coupon with Money 50 but not one with Money 60.
            if (num(str(c, "Money")).compareTo(amount) <= 0 && couponFits(c, p.get("shopid"), productIds)) {
                found.add(c);
            }
        }
        // lowMoney is the discount that saveOrder subtracts, so the largest discount comes first.
        found.sort((a, b) -> num(str(b, "lowMoney")).compareTo(num(str(a, "lowMoney"))));
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject c : page(found, p, 50)) {
            shown.add(s.couponItem(c));
        }
        return new Reply(0, "ok", shown.isEmpty() ? JsonNull.INSTANCE : array(shown), found.size());
    }

    /**
     * For a test's own set-up, since no screen of the app hands out coupons: gives the user an unused
     * copy of the seed coupon "from"; data is the new coupon's Id.
     */
    private Reply giveCoupon(Params p) {
        JsonObject u = userOf(p);
        JsonObject from = s.coupon(p.get("from"));
        if (u == null || from == null) {
            return fail(1, "用户或优惠券不存在");
        }
        // The deep copy leaves the seed coupon itself unchanged and unowned.
        JsonObject c = from.deepCopy();
        c.addProperty("Id", s.newId("K"));
        c.addProperty("_userid", str(u, "id"));
        c.addProperty("_used", "0");
        s.coupons.add(c);
        return ok(new JsonPrimitive(str(c, "Id")));
    }

    // ---- E. addresses ----

    /** Default first; isCanUse 1 when no shop position is given, the address has no position, or it is within diskm. */
    private Reply addresses(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        Double[] at = position(p);
        Double radius = Store.coord(p.get("diskm"));
        List<JsonObject> mine = s.ofUser(s.addresses, str(u, "id"));
        List<JsonObject> sorted = new ArrayList<>();
        // The reversal gives newest first. The stable sort then lifts the default address to the
        // top and keeps the rest newest first.
        for (int i = mine.size() - 1; i >= 0; i--) {
            sorted.add(mine.get(i));
        }
        sorted.sort(Comparator.comparing(a -> str(a, "is_default").equals("1") ? 0 : 1));
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject a : page(sorted, p, 30)) {
            double d = Store.distance(at[0], at[1], a);
            // Available when no radius was sent, when the distance is unknown (negative), or when
            // the address is within diskm.
            shown.add(s.addressItem(a, radius == null || d < 0 || d <= radius));
        }
        return new Reply(0, "ok", shown.isEmpty() ? JsonNull.INSTANCE : array(shown), sorted.size());
    }

    private Reply saveaddress(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        String userId = str(u, "id");
        String id = p.get("addrid");
        JsonObject a;
        if (id.isEmpty()) {
            // A new address is stored first with is_default "0". The fields and the default rule
            // below then apply to it, just as to an edited one.
            a = new JsonObject();
            a.addProperty("id", s.newId("A"));
            a.addProperty("_userid", userId);
            a.addProperty("is_default", "0");
            s.addresses.add(a);
        } else {
            a = s.address(id);
            // Editing needs an address id that belongs to this user. Any other id gets the same
            // "not found" answer.
            if (a == null || !str(a, "_userid").equals(userId)) {
                return fail(1, "地址不存在");
            }
        }
        for (String k : new String[] {"accept_name", "area", "jiedao", "address", "mobile", "telphone", "email",
                "post_code", "realx", "realy"}) {
            // An empty value overwrites a key only when the address lacks it. So a new address
            // gets every key, with "" where nothing was sent, but an edit cannot clear a field.
            if (!p.get(k).isEmpty() || !a.has(k)) {
                a.addProperty(k, p.get(k));
            }
        }
        List<JsonObject> mine = s.ofUser(s.addresses, userId);
        String isDefault = p.get("is_default");
        // is_default "1", or being the user's only address, makes this address the single default
        // and clears the flag on the others.
        if (isDefault.equals("1") || mine.size() == 1) {
            for (JsonObject other : mine) {
                other.addProperty("is_default", other == a ? "1" : "0");
            }
        } else if (isDefault.equals("0")) {
            a.addProperty("is_default", "0");
        }
        ensureDefault(userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", str(a, "id"));
        return ok(id.isEmpty() ? "添加地址成功" : "修改地址成功", o);
    }

    /** Keeps exactly one default address while the user has any. */
    private void ensureDefault(String userId) {
        // Does nothing when a default already exists. It sets no flags on the others, so at most
        // it adds one default.
        List<JsonObject> mine = s.ofUser(s.addresses, userId);
        for (JsonObject a : mine) {
            if (str(a, "is_default").equals("1")) {
                return;
            }
        }
        if (!mine.isEmpty()) {
            mine.get(0).addProperty("is_default", "1");
        }
    }

    private Reply deladdress(Params p) {
        JsonObject u = userOf(p);
        JsonObject a = s.address(p.get("addrid"));
        // A missing user, an unknown address and another user's address all give the same failure.
        if (u == null || a == null || !str(a, "_userid").equals(str(u, "id"))) {
            return fail(1, "删除失败");
        }
        s.addresses.remove(a);
        // Deleting the default promotes the first remaining address.
        ensureDefault(str(u, "id"));
        return ok("删除地址成功", JsonNull.INSTANCE);
    }

    // ---- F. orders and payment ----

    private static JsonObject orderLine(String orderId, String lineId, JsonObject g, BigDecimal qty) {
        JsonObject o = new JsonObject();
        o.addProperty("id", lineId);
        o.addProperty("order_id", orderId);
        o.addProperty("goods_id", str(g, "id"));
        o.addProperty("goods_title", str(g, "productname"));
        o.addProperty("goods_unit", str(g, "unit"));
        // Prices are copied from the product now, so later price changes do not alter the order.
        // The real_ values start equal to the ordered ones.
        o.addProperty("goods_price", str(g, "price"));
        o.addProperty("real_price", str(g, "price"));
        o.addProperty("quantity", qty.toPlainString());
        o.addProperty("real_qty", qty.toPlainString());
        o.addProperty("point", "0");
        return o;
    }

    /**
     * Places an order from goods[] or, when none is sent, from the stored cart of the shop, at
     * server prices. On success message is the new order_no.
     */
    private Reply saveOrder(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(4001, "请先登录");
        }
        // Only accounts whose status is "0" may order.
        if (!str(u, "status").equals("0")) {
            return fail(4040, "当前账号存在异常，请联系客服");
        }
        JsonObject shop = s.shop(p.get("shopid"));
        if (shop == null) {
            return fail(4001, "订单信息不全，请补充");
        }
        String userId = str(u, "id");
        String shopId = str(shop, "id");
        Map<String, BigDecimal> lines = new LinkedHashMap<>();
        // An item sent without productid gets the id "", which the filter below drops. A product
        // sent twice keeps the later quantity.
        List<Map<String, String>> sent = p.list("goods");
        if (sent.isEmpty()) {
            for (Map.Entry<String, String> e : s.cart(userId, shopId).entrySet()) {
                lines.put(e.getKey(), num(e.getValue()));
            }
        } else {
            for (Map<String, String> item : sent) {
                lines.put(item.getOrDefault("productid", ""), num(item.getOrDefault("productnum", "")));
            }
        }
        // Drops lines with zero or negative quantity, unknown products, and products of another
        // shop. If nothing is left, the order is refused below.
        lines.entrySet().removeIf(e -> e.getValue().signum() <= 0 || s.product(e.getKey()) == null
                || !shopId.equals(str(s.product(e.getKey()), "shopid")));
        if (lines.isEmpty()) {
            return fail(4001, "订单信息不全，请补充");
        }
        String contactId = p.get("contactid");
        JsonObject addr = null;
        // Without contactid the default address is used. With contactid only the address with that
        // id among the user's own is accepted.
        for (JsonObject a : s.ofUser(s.addresses, userId)) {
            if (contactId.isEmpty() ? str(a, "is_default").equals("1") : str(a, "id").equals(contactId)) {
                addr = a;
            }
        }
        if (addr == null) {
            return fail(4001, "订单信息不全，请补充");
        }
        Double radius = Store.coord(str(shop, "delivery_dis"));
        // The distance is measured from the shop's coordinates to the address. An unknown distance
        // is negative, never exceeds the radius and passes, as does a shop with no delivery_dis.
        if (radius != null && Store.distance(Store.coord(str(shop, "realx")), Store.coord(str(shop, "realy")), addr)
                > radius) {
            return fail(4040, "收货地址超出配送范围");
        }
        // The signature is the shop id followed by the line map's text, for example "S1{P1=2,
        // P2=1.5}". An identical order from the same user within 5000 ms is refused. Note that
        // quantities "2" and "2.0" give different texts.
        String signature = shopId + lines;
        for (JsonObject o : s.ofUser(s.orders, userId)) {
            if (str(o, "_signature").equals(signature)
                    && System.currentTimeMillis() - Long.parseLong(str(o, "_created")) < 5000) {
                return fail(4003, "订单已提交");
            }
        }
        BigDecimal goodsTotal = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> e : lines.entrySet()) {
            // The goods total uses current product prices. Quantities may be fractional.
            goodsTotal = goodsTotal.add(num(str(s.product(e.getKey()), "price")).multiply(e.getValue()));
        }
        JsonObject coupon = null;
        String couponId = p.get("couponid");
        if (!couponId.isEmpty()) {
            coupon = s.coupon(couponId);
            // The coupon must be among this user's unused, unexpired coupons, and it must fit the
            // shop and at least one ordered product.
            if (coupon == null || !usableCoupons(userId).contains(coupon)
                    || !couponFits(coupon, shopId, new ArrayList<>(lines.keySet()))) {
                return fail(4040, "优惠券不可用");
            }
            // The threshold is checked against the goods total, before discount and delivery fee.
            if (num(str(coupon, "Money")).compareTo(goodsTotal) > 0) {
                return fail(4040, "未达到优惠券的使用金额");
            }
        }
        // The discount is capped at the goods total. Example: goods of 30 and lowMoney 50 give a
        // discount of 30.
        BigDecimal discount = coupon == null ? BigDecimal.ZERO : num(str(coupon, "lowMoney")).min(goodsTotal);
        boolean voucher = coupon != null && !str(coupon, "CardType").equals("0");
        // A coupon whose CardType is not "0" switches the fee to the shop's shop_deliver_feem
        // value.
        BigDecimal fee = num(str(shop, voucher ? "shop_deliver_feem" : "shop_deliver_fee"));
        // The fee applies only when goods minus discount is below delivery_price. Example: goods
        // 40, discount 10 and delivery_price 35 give 30 < 35, so the fee is charged and total is
        // 30 plus the fee.
        BigDecimal express = goodsTotal.subtract(discount).compareTo(num(str(shop, "delivery_price"))) < 0
                ? fee : BigDecimal.ZERO;
        BigDecimal total = goodsTotal.subtract(discount).add(express);
        BigDecimal paid = BigDecimal.ZERO;
        if (p.get("amount").equals("1")) {
            // Balance paid is clamped to between 0 and the total. Example: balance 20 and total 35
            // give paid 20, balance 0 and due 15.
            paid = num(str(u, "amount")).max(BigDecimal.ZERO).min(total);
            u.addProperty("amount", money(num(str(u, "amount")).subtract(paid)));
        }
        BigDecimal due = total.subtract(paid);

        String id = s.newId("O");
        // The order number is the local time to the second followed by the id without its first
        // character.
        String orderNo = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + id.substring(1);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("order_no", orderNo);
        o.addProperty("shopid", shopId);
        o.addProperty("shopname", str(shop, "shopName"));
        o.addProperty("shopphone", str(shop, "shop_phone"));
        o.addProperty("shoplogo", Store.img(str(shop, "logo")));
        // Status is stored as a number, unlike most fields. orders and saveOrderStatus read it
        // through Store.integer.
        o.addProperty("status", 1);
        o.addProperty("otype", "1");
        // An order fully covered by the balance is marked paid at once and named as a balance
        // payment. A zero total with no balance used is marked paid with a blank name.
        o.addProperty("payment_status", due.signum() == 0 ? "1" : "0");
        o.addProperty("payment_name", due.signum() == 0 && paid.signum() > 0 ? "余额支付" : "");
        o.addProperty("order_amount", money(goodsTotal));
        o.addProperty("real_amount", money(total));
        o.addProperty("final_amount", money(due));
        o.addProperty("paid_amount", money(paid));
        o.addProperty("express_fee", money(express));
        o.addProperty("CouponMoney", money(discount));
        o.addProperty("final_number", "");
        o.addProperty("accept_name", str(addr, "accept_name"));
        o.addProperty("mobile", str(addr, "mobile"));
        o.addProperty("area", str(addr, "area"));
        o.addProperty("address", str(addr, "address"));
        // The requested delivery time is kept under the message key.
        o.addProperty("message", p.get("sendtime"));
        o.addProperty("remark", p.get("remark"));
        o.addProperty("add_time", Store.now());
        for (String k : new String[] {"confirm_time", "express_time", "complete_time", "cancel_time",
                "delivery_name", "delivery_phone"}) {
            o.addProperty(k, "");
        }
        o.addProperty("isevaluate", "0");
        JsonArray goods = new JsonArray();
        for (Map.Entry<String, BigDecimal> e : lines.entrySet()) {
            goods.add(orderLine(id, s.newId("G"), s.product(e.getKey()), e.getValue()));
        }
        o.add("goods", goods);
        o.add("relatedgoods", new JsonArray());
        o.addProperty("_userid", userId);
        o.addProperty("_couponid", coupon == null ? "" : couponId);
        o.addProperty("_signature", signature);
        // The creation time in milliseconds is what the duplicate check above compares against.
        o.addProperty("_created", String.valueOf(System.currentTimeMillis()));
        s.orders.add(o);

        if (coupon != null) {
            // The coupon is used up only once the order is stored. saveOrderStatus frees it again
            // on cancel.
            coupon.addProperty("_used", "1");
        }
        // Only the ordered products leave the stored cart. This holds also for orders sent as
        // goods[], and any other cart lines stay.
        Map<String, String> left = new LinkedHashMap<>(s.cart(userId, shopId));
        left.keySet().removeAll(lines.keySet());
        s.setCart(userId, shopId, left);
        addMessage(userId, "per_order", id, "订单提交成功", "您的订单" + orderNo + "已提交，等待商家接单。");

        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("order_no", orderNo);
        // message carries the order number itself, as the method comment says, and data repeats it
        // with the id.
        return ok(orderNo, data);
    }

    /** Order tabs: 6 → status 1, 0 → 2, 1 → 3/4/7, 2 → 5, 4 → 6, anything else → all. */
    private Reply orders(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        String type = p.get("type");
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> mine = s.ofUser(s.orders, str(u, "id"));
        // Walking backwards lists the newest orders first.
        for (int i = mine.size() - 1; i >= 0; i--) {
            int status = Store.integer(mine.get(i), "status");
            boolean in;
            switch (type) {
                case "6": in = status == 1; break;
                case "0": in = status == 2; break;
                case "1": in = status == 3 || status == 4 || status == 7; break;
                case "2": in = status == 5; break;
                case "4": in = status == 6; break;
                default: in = true; break;
            }
            if (in) {
                found.add(s.orderListItem(mine.get(i)));
            }
        }
        return new Reply(0, "ok", array(page(found, p, 30)), found.size());
    }

    private Reply orderInfo(Params p) {
        String id = p.get("id");
        // Looks up by id first, then tries the same lookup with order_no when id is empty or
        // unknown.
        JsonObject o = id.isEmpty() ? null : s.order(id);
        if (o == null) {
            o = s.order(p.get("order_no"));
        }
        if (o == null) {
            return fail(1, "订单不存在");
        }
        return ok(s.orderInfo(o));
    }

    /** Only cancelling (status 6) an order that is still at status 1. */
    private Reply saveOrderStatus(Params p) {
        JsonObject o = s.order(p.get("orderid"));
        if (o == null) {
            return fail(1, "订单不存在");
        }
        if (!p.get("status").equals("6")) {
            return fail(1, "不支持的订单状态");
        }
        if (Store.integer(o, "status") != 1) {
            return fail(1, "订单已被商家接单，无法取消");
        }
        o.addProperty("status", 6);
        o.addProperty("cancel_time", Store.now());
        // Cancelling frees the coupon so it becomes usable again, and refunds any balance that was
        // paid.
        JsonObject coupon = s.coupon(str(o, "_couponid"));
        if (coupon != null) {
            coupon.addProperty("_used", "0");
        }
        JsonObject u = s.user(str(o, "_userid"));
        BigDecimal paid = num(str(o, "paid_amount"));
        if (u != null && paid.signum() > 0) {
            u.addProperty("amount", money(num(str(u, "amount")).add(paid)));
        }
        addMessage(str(o, "_userid"), "per_order", str(o, "id"), "订单已取消",
                "您的订单" + str(o, "order_no") + "已取消。");
        return ok("取消成功", JsonNull.INSTANCE);
    }

    /** The user's stars and comment are kept with the order, which then counts as rated (isevaluate "1"). */
    private Reply saveEvaluate(Params p) {
        JsonObject o = s.order(p.get("orderid"));
        // Only the exact userid parameter is compared here, with no user_id fallback.
        if (o == null || !str(o, "_userid").equals(p.get("userid"))) {
            return fail(1, "订单不存在");
        }
        // Score and content are stored as sent, as strings, and the order is marked rated.
        o.addProperty("score", p.get("score"));
        o.addProperty("evaluate", p.get("content"));
        o.addProperty("isevaluate", "1");
        return ok("评价成功", JsonNull.INSTANCE);
    }

    private Reply payModes(Params p) {
        JsonArray data = new JsonArray();
        for (JsonObject m : s.payModes) {
            JsonObject o = Store.pick(m, "id", "title");
            o.addProperty("img_url", Store.img(str(m, "img_url")));
            data.add(o);
        }
        return ok(data);
    }

    /**
     * Cash on delivery (paymentid names the 货到付款 mode): payment_name becomes 货到付款 and
     * payment_status stays "0". otype becomes "0", so the order screen stops asking for payment at
     * once and asks again only once weighed.
     */
    private Reply saveOrderPayment(Params p) {
        JsonObject o = s.order(p.get("orderid"));
        if (o == null) {
            return fail(1, "订单不存在");
        }
        JsonObject mode = null;
        // The id is matched against each configured mode. Only a mode titled 货到付款 is accepted.
        for (JsonObject m : s.payModes) {
            if (str(m, "id").equals(p.get("paymentid"))) {
                mode = m;
            }
        }
        if (mode == null || !str(mode, "title").equals("货到付款")) {
            return fail(1, "支付方式不正确");
        }
        o.addProperty("payment_name", "货到付款");
        o.addProperty("otype", "0");
        return ok("支付方式为货到付款", JsonNull.INSTANCE);
    }

    /** No real Alipay order can be signed here: an unsigned order-info string. */
    private Reply alipay(Params p) {
        JsonObject o = s.order(p.get("orderid"));
        if (o == null) {
            return fail(1, "订单不存在");
        }
        // The total is final_amount, which is what is still due after any balance payment. Each
        // value is wrapped in double quotes.
        String info = "out_trade_no=\"" + str(o, "order_no") + "\"&subject=\"" + str(o, "shopname")
                + "\"&total_fee=\"" + str(o, "final_amount") + "\"&sign_type=\"NONE\"&sign=\"\"";
        return ok(new JsonPrimitive(info));
    }

    /** No real WeChat prepay order can be made here: an unsigned request. */
    private Reply wxpay(Params p) {
        JsonObject o = s.order(p.get("orderid"));
        if (o == null) {
            return fail(1, "订单不存在");
        }
        JsonObject d = new JsonObject();
        d.addProperty("appid", "YOUR_WECHAT_APP_ID");
        // The nonce is the hex of System.nanoTime. The timestamp is in whole seconds, and the
        // prepay id is derived from the order number.
        d.addProperty("noncestr", Long.toHexString(System.nanoTime()));
        d.addProperty("partnerid", "0000000000");
        d.addProperty("prepayid", "wx" + str(o, "order_no"));
        d.addProperty("sign", "");
        d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        d.addProperty("package", "Sign=WXPay");
        return ok(d);
    }

    /**
     * Test set-up only (the shop's back office that moves orders on is not part of the API): puts
     * an order at {@code status}, stamping the times of the steps it has reached, and sets any
     * other order key sent (e.g. isevaluate, payment_status, delivery_name). Related goods the shop
     * adds come as relatedgoods[i][goods_id], with any line key to set (e.g. real_qty).
     */
    private Reply testOrderState(Params p) {
        JsonObject o = s.order(p.get("orderid"));
        if (o == null) {
            return fail(1, "订单不存在");
        }
        // A missing or unreadable status keeps the order's current one.
        int status = p.integer("status", Store.integer(o, "status"));
        o.addProperty("status", status);
        String[][] steps = {{"2", "confirm_time"}, {"4", "express_time"}, {"5", "complete_time"}};
        for (String[] step : steps) {
            // Stamps only steps at or below the new status, and only for statuses up to 5.
            // Existing times are kept. Example: status 4 sets confirm_time and express_time but
            // not complete_time; status 7 stamps nothing.
            if (status >= Integer.parseInt(step[0]) && status <= 5 && str(o, step[1]).isEmpty()) {
                o.addProperty(step[1], Store.now());
            }
        }
        if (status == 6 && str(o, "cancel_time").isEmpty()) {
            o.addProperty("cancel_time", Store.now());
        }
        for (String[] pair : p.pairs) {
            // Only keys the order already has as plain values are set, and never keys starting
            // with "_". So goods, relatedgoods and hidden fields cannot be replaced this way, and
            // new keys are not added.
            if (!pair[0].equals("orderid") && !pair[0].equals("status") && !pair[0].startsWith("_")
                    && o.has(pair[0]) && o.get(pair[0]).isJsonPrimitive()) {
                o.addProperty(pair[0], pair[1]);
            }
        }
        List<Map<String, String>> related = p.list("relatedgoods");
        if (!related.isEmpty()) {
            JsonArray lines = new JsonArray();
            for (Map<String, String> r : related) {
                // Each related line starts as quantity 1 at the product's price. Every key sent,
                // goods_id included, then overwrites the line's values as strings.
                JsonObject line = orderLine(str(o, "id"), s.newId("G"), s.product(r.get("goods_id")), BigDecimal.ONE);
                r.forEach(line::addProperty);
                lines.add(line);
            }
            // Sending any related goods replaces the whole relatedgoods list.
            o.add("relatedgoods", lines);
        }
        return ok(s.orderInfo(o));
    }

    /** Ads that test/ads took down, until it puts them back. */
    private final List<JsonObject> takenDown = new ArrayList<>();

    /**
     * Test set-up only (the back office that fills the ad slots is not part of the API): takes the
     * ads of slot cid down, or with restore=1 puts back every ad taken down.
     */
    private Reply testAds(Params p) {
        if (p.get("restore").equals("1")) {
            // Restored ads are appended after the current ones, so the slot order can change.
            s.ads.addAll(takenDown);
            takenDown.clear();
        } else {
            // Iterates over a copy so ads can be removed from the Store list during the loop.
            for (JsonObject ad : new ArrayList<>(s.ads)) {
                if (str(ad, "cid").equals(p.get("cid"))) {
                    s.ads.remove(ad);
                    takenDown.add(ad);
                }
            }
        }
        return ok(JsonNull.INSTANCE);
    }

    // ---- G. content and messages ----

    private static JsonObject adItem(Store s, JsonObject ad) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(ad, "id"));
        o.addProperty("title", str(ad, "title"));
        o.addProperty("link_url", s.adLink(ad));
        o.addProperty("file_path", Store.img(str(ad, "file_path")));
        // The same image path is sent under both file_path and img_url.
        o.addProperty("img_url", Store.img(str(ad, "file_path")));
        return o;
    }

    /** The ads of slot cid (the home slot when cid is ""), at most nums of them. */
    private Reply adv(Params p) {
        String cid = p.get("cid").isEmpty() ? "home" : p.get("cid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ad : s.ads) {
            if (cid.equals(str(ad, "cid"))) {
                found.add(adItem(s, ad));
            }
        }
        int nums = p.integer("nums", found.size());
        // nums defaults to every ad in the slot, and a negative nums gives none. Unlike the paged
        // lists, count is the number shown, not the total.
        List<JsonObject> shown = found.subList(0, Math.max(0, Math.min(nums, found.size())));
        return new Reply(0, "ok", array(shown), shown.size());
    }

    /** The home icon grid: the ads of slot "icon" as {link_url, ico_url, title}. */
    private Reply topappicon(Params p) {
        JsonArray data = new JsonArray();
        for (JsonObject ad : s.ads) {
            if (str(ad, "cid").equals("icon")) {
                JsonObject o = new JsonObject();
                o.addProperty("link_url", s.adLink(ad));
                o.addProperty("ico_url", Store.img(str(ad, "file_path")));
                o.addProperty("title", str(ad, "title"));
                data.add(o);
            }
        }
        return ok(data);
    }

    private Reply articles(Params p) {
        String cid = p.get("cid");
        String kw = p.get("keywords");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : s.articles) {
            // An empty cid keeps every category. Keywords match the title or zhaiyao.
            if ((cid.isEmpty() || cid.equals(str(a, "cid")))
                    && (kw.isEmpty() || str(a, "title").contains(kw) || str(a, "zhaiyao").contains(kw))) {
                found.add(s.articleItem(a, "article"));
            }
        }
        return new Reply(0, "ok", array(page(found, p, 10)), found.size());
    }

    /** The find tab: newest articles of the grid categories, the top banners, the grid categories. */
    private Reply articleFind(Params p) {
        List<String> grid = new ArrayList<>();
        JsonArray category = new JsonArray();
        for (JsonObject c : s.articleCategories) {
            // Only categories flagged _grid feed the grid and the article list.
            if (Store.flag(c, "_grid")) {
                grid.add(str(c, "id"));
                JsonObject o = Store.pick(c, "id", "title");
                o.addProperty("img_url", Store.img(str(c, "img_url")));
                category.add(o);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : s.articles) {
            if (grid.contains(str(a, "cid"))) {
                list.add(a);
            }
        }
        // add_time is compared as text. This matches time order only while all values share one
        // zero-padded format.
        list.sort(Comparator.comparing((JsonObject a) -> str(a, "add_time")).reversed());
        JsonArray articlelist = new JsonArray();
        // At most the 10 newest articles are sent, with no paging.
        for (JsonObject a : list.subList(0, Math.min(10, list.size()))) {
            articlelist.add(s.articleItem(a, "article"));
        }
        JsonArray topbanner = new JsonArray();
        for (JsonObject ad : s.ads) {
            if (str(ad, "cid").equals("find-topbanner")) {
                topbanner.add(adItem(s, ad));
            }
        }
        JsonObject data = new JsonObject();
        data.add("articlelist", articlelist);
        data.add("topbanner", topbanner);
        data.add("category", category);
        return ok(data);
    }

    private Reply healthreport(Params p) {
        JsonObject u = userOf(p);
        List<JsonObject> found = new ArrayList<>();
        if (u != null) {
            List<JsonObject> mine = s.ofUser(s.healthReports, str(u, "id"));
            // Walking backwards lists the newest reports first. An unknown user gets an empty list
            // with code 0.
            for (int i = mine.size() - 1; i >= 0; i--) {
                found.add(s.articleItem(mine.get(i), "health"));
            }
        }
        return new Reply(0, "ok", array(page(found, p, 10)), found.size());
    }

    private List<JsonObject> messageList(String userId) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> mine = s.ofUser(s.messages, userId);
        // Walking backwards lists the newest messages first, which both message endpoints rely on.
        for (int i = mine.size() - 1; i >= 0; i--) {
            out.add(s.messageItem(mine.get(i)));
        }
        return out;
    }

    private Reply messages(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        List<JsonObject> all = messageList(str(u, "id"));
        return new Reply(0, "ok", array(page(all, p, 30)), all.size());
    }

    /** Marks a message read and answers like message with the whole list (api.md §6 #11). */
    private Reply messagestatus(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        // An unknown message id marks nothing and still returns the list. Only the user's own
        // messages can be marked.
        for (JsonObject m : s.ofUser(s.messages, str(u, "id"))) {
            if (str(m, "id").equals(p.get("messageid"))) {
                m.addProperty("is_read", "1");
            }
        }
        List<JsonObject> all = messageList(str(u, "id"));
        // The whole list is returned without paging, and count equals its size.
        return new Reply(0, "ok", array(all), all.size());
    }

    /** Keeps a user's feedback text; an empty one is refused. */
    private Reply savefeedback(Params p) {
        JsonObject u = userOf(p);
        if (u == null) {
            return fail(1, "请先登录");
        }
        String content = p.get("content");
        // get trims, so text of only spaces is refused as empty.
        if (content.isEmpty()) {
            return fail(1, "请输入您的意见");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", s.newId("F"));
        f.addProperty("_userid", str(u, "id"));
        f.addProperty("content", content);
        f.addProperty("add_time", Store.now());
        s.feedback.add(f);
        return ok("提交成功", JsonNull.INSTANCE);
    }

    /** Text of an H5 page: {title, paragraph, ebpapp link or "", link text}; null when unknown. */
    String[] pageText(String kind, String id) {
        // Called outside call(), so it takes the Store lock itself, because reading an article
        // changes its click count.
        synchronized (s) {
            JsonObject o;
            switch (kind) {
                case "article":
                    o = s.article(id);
                    if (o != null) {
                        // Each view adds one to click, stored back as a string.
                        o.addProperty("click", String.valueOf(Store.integer(o, "click") + 1));
                    }
                    break;
                case "ad":
                    o = s.ad(id);
                    break;
                case "health":
                    o = s.healthReport(id);
                    if (o != null) {
                        // Health pages always link back with fixed text. They never use the stored
                        // link fields.
                        return new String[] {str(o, "title"), str(o, "body"), "ebpapp://back", "返回"};
                    }
                    break;
                case "share":
                    o = s.shares.has(id) ? s.shares.getAsJsonObject(id) : null;
                    if (o != null) {
                        return new String[] {str(o, "name"), str(o, "body"),
                                "ebpapp://share?call_index=" + id, "分享给微信好友"};
                    }
                    break;
                case "download":
                    // The download page always has text, even when no version is configured.
                    return new String[] {"下载新版本", "当前最新版本 " + str(s.version, "ver") + "。", "", ""};
                default:
                    o = null;
            }
            if (o == null) {
                return null;
            }
            // The body falls back to zhaiyao when empty. The link and its text come from the
            // record's own _app_link and _app_text.
            String body = str(o, "body").isEmpty() ? str(o, "zhaiyao") : str(o, "body");
            return new String[] {str(o, "title"), body, str(o, "_app_link"), str(o, "_app_text")};
        }
    }
}
