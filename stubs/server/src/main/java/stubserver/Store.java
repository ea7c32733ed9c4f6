// Stand-in for the app's backend's data: its state in memory, from the seed file.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in backend's state, in memory: drivers with their passwords, sessions, wallets, cards
 * and positions, passengers, orders, messages, records, files and SMS codes. It starts from the seed
 * file (resources stubserver/seed.json) and {@link #reset()} goes back to it. Fields whose name
 * starts with "_" are the server's own and never leave it.
 */
final class Store {

    /** A business refusal (wrong code, wrong state, not enough money ...): the app shows its msg. */
    static final int ERR = 1001;

    final Gson gson = new Gson();
    final Random random = new Random();

    JsonObject seed;
    final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, JsonObject> members = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, JsonObject> files = new HashMap<>();
    final Map<String, byte[]> fileBytes = new HashMap<>();
    final Map<String, JsonObject> positions = new HashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> records = new ArrayList<>();
    final List<JsonObject> withdrawals = new ArrayList<>();
    final List<JsonObject> walletOrders = new ArrayList<>();
    final List<JsonObject> evaluations = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    private int nextId;

    /** A signed-in driver: the login's token and signing key. */
    static final class Session {
        final String token;
        final String randomKey;
        final JsonObject driver;
        boolean replaced;

        Session(String token, String randomKey, JsonObject driver) {
            this.token = token;
            this.randomKey = randomKey;
            this.driver = driver;
        }
    }

    Store() {
        reset();
    }

    /** Back to the seed: every account, order, message and code made since is gone. */
    synchronized void reset() {
        seed = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map<?, ?> m : new Map<?, ?>[]{drivers, sessions, members, orders, smsCodes, files, fileBytes, positions}) m.clear();
        for (List<?> l : new List<?>[]{messages, records, withdrawals, walletOrders, evaluations, feedback}) l.clear();
        nextId = 30000;
        for (JsonElement e : seed.getAsJsonArray("members")) members.put(str(e, "id"), e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("_pwd", md5(str(d, "_pwd")));
            drivers.put(str(d, "driverId"), d);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) createOrder(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            message(str(m, "receiveId"), str(m, "title"), str(m, "content"));
        }
        for (JsonElement e : seed.getAsJsonArray("evaluations")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.addProperty("id", id());
            evaluations.add(v);
        }
    }

    // ---- sessions -------------------------------------------------------------------------

    /**
     * The session of [token]; paths that need none (noToken, login, uploads, pages, files) take the
     * session if there is one. Re-login codes otherwise: 40000 no token, 40001 unknown token, 701
     * the account has logged in elsewhere since.
     */
    Session authenticate(String path, String token) {
        Session s = token == null ? null : sessions.get(token);
        boolean open = path.contains("noToken") || path.startsWith("api/oauth/") || path.startsWith("api/file/")
                || path.startsWith("h5/") || path.startsWith("files/");
        if (open) return s == null || s.replaced ? null : s;
        if (token == null || token.isEmpty()) throw new HttpApi.ApiError(40000, "请先登录");
        if (s == null) throw new HttpApi.ApiError(40001, "登录已失效，请重新登录");
        if (s.replaced) throw new HttpApi.ApiError(701, "您的账号已在其他设备登录，请重新登录");
        return s;
    }

    /** A new session for [driver]; an earlier one of the same account stops working. */
    Session login(JsonObject driver) {
        for (Session old : sessions.values()) if (old.driver == driver) old.replaced = true;
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""),
                Long.toHexString(random.nextLong()), driver);
        sessions.put(s.token, s);
        driver.addProperty("_token", s.token);
        return s;
    }

    JsonObject driverByPhone(String phone) {
        for (JsonObject d : drivers.values()) if (phone != null && phone.equals(str(d, "phone"))) return d;
        return null;
    }

    /** A driver by id or phone, or null. */
    JsonObject driver(String idOrPhone) {
        JsonObject d = drivers.get(idOrPhone);
        return d != null ? d : driverByPhone(idOrPhone);
    }

    // ---- SMS codes ------------------------------------------------------------------------

    /** A new 6-digit code for [phone] (no SMS goes out; the code waits here for the check). */
    String sendCode(String phone) {
        if (phone == null || phone.isEmpty()) throw new HttpApi.ApiError(ERR, "手机号不能为空");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    boolean codeMatches(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    void checkCode(String phone, String code) {
        if (!codeMatches(phone, code)) throw new HttpApi.ApiError(ERR, "验证码错误");
    }

    // ---- orders ---------------------------------------------------------------------------

    static final Map<String, String> STATES = codes("TO_BE_RESPONSE", "待接单", "TO_BE_SET_OFF", "待出发",
            "TO_DEP_ADDRESS", "前往装货地点", "ARRIVE_DEP_ADDRESS", "已到达装货地点", "CONFIRM_ON_CAR", "已装货",
            "IN_ITINERARY", "行程中", "TO_BE_PAID", "待确认完成", "NO_PAY_ADD", "待支付加价", "SUCCESS", "已完成",
            "CANCEL_MEMBER", "乘客取消", "CANCEL_DRIVER", "司机取消", "CANCEL_ADMIN", "平台取消",
            "WAIT_PAY_CANCEL_MEMBER", "待支付取消");

    /**
     * An order from a spec: points [{address, lat, lon, linkman, linkPhone}] (first = start, last =
     * end), memberId, cityCode, money, vehicle, ridingNum, hasTransport, transport, mark,
     * appointment; optionally driverId, state, designated (a driver it is offered to) and orderId.
     */
    JsonObject createOrder(JsonObject spec) {
        String id = spec.has("orderId") ? str(spec, "orderId") : id();
        JsonArray points = spec.getAsJsonArray("points").deepCopy();
        JsonObject first = points.get(0).getAsJsonObject();
        JsonObject last = points.get(points.size() - 1).getAsJsonObject();
        JsonObject member = members.get(str(spec, "memberId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("orderId", id);
        o.addProperty("orderNo", "HS" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        o.addProperty("createTime", spec.has("createTime") ? str(spec, "createTime") : now());
        o.add("orderPoints", points);
        o.addProperty("depLat", first.get("lat").getAsDouble());
        o.addProperty("depLon", first.get("lon").getAsDouble());
        o.addProperty("depAddress", str(first, "address"));
        o.addProperty("destLat", last.get("lat").getAsDouble());
        o.addProperty("destLon", last.get("lon").getAsDouble());
        o.addProperty("destAddress", str(last, "address"));
        double km = routeKm(points);
        double money = spec.has("money") ? spec.get("money").getAsDouble() : round(10 + 3 * km);
        JsonObject m = new JsonObject();
        m.addProperty("orderId", id);
        m.addProperty("money", money);
        m.addProperty("price", money);
        m.addProperty("couponMoney", spec.has("couponMoney") ? spec.get("couponMoney").getAsDouble() : 0.0);
        m.addProperty("redPayMoney", spec.has("redPayMoney") ? spec.get("redPayMoney").getAsDouble() : 0.0);
        m.addProperty("upPayMoney", 0.0);
        m.addProperty("startFee", 10.0);
        m.addProperty("serviceFee", 0.0);
        m.addProperty("orderMileageKm", round(km));
        m.addProperty("orderMileageFee", round(money - 10));
        m.addProperty("orderTimeMinute", minutes(km));
        m.addProperty("orderTimeFee", 0.0);
        m.add("callPriceType", state(spec.has("selfPrice") ? "SELF_PRICE" : "PLATFORM_PRICE",
                spec.has("selfPrice") ? "自主定价" : "平台定价"));
        o.add("orderMoney", m);
        if (member != null) {
            o.addProperty("memberId", str(member, "id"));
            JsonObject info = member.deepCopy();
            info.remove("id");
            o.add("memberInfo", info);
            o.add("memberInfoVO", info.deepCopy());
            o.addProperty("secretPhone", str(member, "phone"));
        }
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("name", spec.has("vehicle") ? str(spec, "vehicle") : "小面包车");
        o.add("vehicleModelSub", vehicle);
        o.addProperty("vehicleModelSubId", spec.has("vehicleId") ? str(spec, "vehicleId") : "1");
        o.addProperty("ridingNum", spec.has("ridingNum") ? str(spec, "ridingNum") : "0");
        boolean transport = spec.has("hasTransport") && spec.get("hasTransport").getAsBoolean();
        o.addProperty("hasTransport", transport);
        if (transport) o.add("transportType", state("DRIVER_TRANSPORT", spec.has("transport") ? str(spec, "transport") : "司机装卸"));
        o.addProperty("mark", spec.has("mark") ? str(spec, "mark") : "");
        o.add("overImages", new JsonArray());
        o.addProperty("evaluate", false);
        o.addProperty("appointmentOrder", spec.has("appointment") && spec.get("appointment").getAsBoolean());
        o.addProperty("waitTimeState", false);
        o.addProperty("waitTimeMillis", "0");
        o.addProperty("serviceType", spec.has("serviceType") ? str(spec, "serviceType") : "FREIGHT");
        o.addProperty("cancelReason", "");
        o.addProperty("reasonMark", "");
        o.addProperty("_cityCode", spec.has("cityCode") ? str(spec, "cityCode") : "");
        o.addProperty("_code", String.format("%04d", random.nextInt(10000)));
        o.add("_track", new JsonArray());
        if (spec.has("designated")) o.addProperty("_designated", str(spec, "designated"));
        if (spec.has("driverId")) o.addProperty("driverId", str(spec, "driverId"));
        setState(o, spec.has("state") ? str(spec, "state") : spec.has("driverId") ? "TO_BE_SET_OFF" : "TO_BE_RESPONSE");
        orders.put(id, o);
        return o;
    }

    /** The order becomes [driverId]'s, to set off. */
    void give(JsonObject order, String driverId) {
        order.addProperty("driverId", driverId);
        order.remove("_designated");
        setState(order, "TO_BE_SET_OFF");
    }

    void setState(JsonObject order, String code) {
        if (!STATES.containsKey(code)) throw new HttpApi.ApiError(ERR, "未知的订单状态" + code);
        order.add("state", state(code, STATES.get(code)));
    }

    static String stateOf(JsonObject order) {
        return order.getAsJsonObject("state").get("code").getAsString();
    }

    static boolean cancelled(JsonObject order) {
        return stateOf(order).startsWith("CANCEL") || stateOf(order).equals("WAIT_PAY_CANCEL_MEMBER");
    }

    /** Finished, cancelled or still waiting to be taken: not in service. */
    static boolean inService(JsonObject order) {
        String st = stateOf(order);
        return !cancelled(order) && !st.equals("SUCCESS") && !st.equals("TO_BE_RESPONSE");
    }

    /** The order as the app sees it: no server fields, with the trip view (parentOrderId, orderList). */
    JsonObject view(JsonObject order) {
        JsonObject o = open(order);
        JsonObject trip = o.deepCopy();
        o.addProperty("parentOrderId", str(order, "orderId"));
        o.addProperty("parentOrderNo", str(order, "orderNo"));
        JsonArray list = new JsonArray();
        list.add(trip);
        o.add("orderList", list);
        return o;
    }

    JsonArray views(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(view(o));
        return a;
    }

    // ---- wallet and messages --------------------------------------------------------------

    /** Adds [amount] to the driver's balance (negative takes away) and records it. */
    void move(JsonObject driver, double amount, String category, String remark) {
        driver.addProperty("balanceMoney", round(num(driver, "balanceMoney") + amount));
        JsonObject r = new JsonObject();
        r.addProperty("driverId", str(driver, "driverId"));
        r.addProperty("amount", round(Math.abs(amount)));
        r.addProperty("createTime", now());
        r.addProperty("remark", remark);
        r.add("calculationType", amount >= 0 ? state("ADD", "收入") : state("REDUCE", "支出"));
        r.add("category", state(category, CATEGORIES.get(category)));
        records.add(0, r);
    }

    static final Map<String, String> CATEGORIES = codes("ORDER_INCOME", "订单收入", "RECHARGE", "充值",
            "WITHDRAW", "提现", "PENALTY", "取消订单扣款");

    /** A notice to a driver, unread. */
    JsonObject message(String driverId, String title, String content) {
        JsonObject m = new JsonObject();
        String id = id();
        m.addProperty("id", id);
        m.addProperty("ids", id);
        m.addProperty("createTime", now());
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("author", "平台");
        m.addProperty("handlerUrl", "");
        m.addProperty("isRead", false);
        m.addProperty("receiveId", driverId);
        m.add("msgType", state("NOTICE", "通知"));
        m.add("bizType", state("SYSTEM", "系统消息"));
        messages.add(0, m);
        return m;
    }

    /** The page {current (1-based), size (20)} of [list]. */
    static <T> List<T> page(HttpApi.Call c, List<T> list) {
        int current = (int) Math.max(1, c.dbl("current"));
        int size = c.str("size") == null ? 20 : (int) c.dbl("size");
        return list.subList(Math.min(list.size(), (current - 1) * size), Math.min(list.size(), current * size));
    }

    // ---- helpers --------------------------------------------------------------------------

    /** A copy of [o] without the server's own ("_") fields. */
    static JsonObject open(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (String k : o.keySet()) if (!k.startsWith("_")) copy.add(k, o.get(k).deepCopy());
        return copy;
    }

    /** The entries of [list] whose [key] is [driverId], in order. */
    static List<JsonObject> owned(List<JsonObject> list, String key, String driverId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : list) if (driverId.equals(str(o, key))) mine.add(o);
        return mine;
    }

    static JsonArray array(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static Map<String, String> codes(String... codeThenDesc) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < codeThenDesc.length; i += 2) m.put(codeThenDesc[i], codeThenDesc[i + 1]);
        return m;
    }

    String id() {
        return String.valueOf(++nextId);
    }

    static JsonObject state(String code, String desc) {
        JsonObject st = new JsonObject();
        st.addProperty("code", code);
        st.addProperty("desc", desc);
        return st;
    }

    static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double routeKm(JsonArray points) {
        double sum = 0;
        for (int i = 1; i < points.size(); i++) {
            JsonObject a = points.get(i - 1).getAsJsonObject(), b = points.get(i).getAsJsonObject();
            sum += km(a.get("lat").getAsDouble(), a.get("lon").getAsDouble(), b.get("lat").getAsDouble(), b.get("lon").getAsDouble());
        }
        return sum;
    }

    /** Minutes to drive [km] at 30 km/h. */
    static int minutes(double km) {
        return (int) Math.ceil(km / 30 * 60);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
