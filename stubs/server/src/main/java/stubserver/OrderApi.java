// Stand-in for the app's backend: the order and trip paths.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static stubserver.HttpApi.DRIVER_PATH;
import static stubserver.Store.ERR;
import static stubserver.Store.num;
import static stubserver.Store.round;
import static stubserver.Store.str;
import static stubserver.Store.stateOf;

/**
 * Orders and the driver's work: the task hall, taking an order, the trip steps that move an
 * order's state, cancelling, completing (the fare goes to the wallet), lists, tracks, the home
 * page's figures, orders the driver calls for a passenger, nearby drivers and statistics.
 */
final class OrderApi {

    private final Store store;

    OrderApi(Store store) {
        this.store = store;
    }

    void register(HttpApi http) {
        http.route(DRIVER_PATH + "jobPoolByDriver", c -> pool(c, false));
        http.route(DRIVER_PATH + "assignPoolByDriver", c -> pool(c, true));
        http.route(DRIVER_PATH + "grabOrderByDriver", c -> {
            take(c);
            return true;
        });
        http.route("to/driverOrder/responseOrder", c -> str(take(c), "orderId"));
        http.route(DRIVER_PATH + "orderDetailByDriver", c -> {
            JsonObject o = order(orderId(c));
            String owner = str(o, "driverId");
            if (owner != null && !owner.equals(c.driverId())) throw new HttpApi.ApiError(ERR, "无权查看该订单");
            return store.view(o);
        });
        http.route(DRIVER_PATH + "orderToDriver", c -> {
            JsonObject o = step(c, "TO_DEP_ADDRESS", "TO_BE_SET_OFF");
            o.addProperty("carrierName", c.need("driverName"));
            o.addProperty("carrierPhone", c.need("driverPhone"));
            return store.view(o);
        });
        http.route(DRIVER_PATH + "toDepAddressByDriver", c -> store.view(step(c, "TO_DEP_ADDRESS", "TO_BE_SET_OFF")));
        http.route(DRIVER_PATH + "arriveDepAddressByDriver", c -> store.view(step(c, "ARRIVE_DEP_ADDRESS", "TO_DEP_ADDRESS")));
        http.route(DRIVER_PATH + "confirmOnCar", c -> store.view(step(c, "CONFIRM_ON_CAR", "ARRIVE_DEP_ADDRESS")));
        http.route(DRIVER_PATH + "startTrip", c -> store.view(step(c, "IN_ITINERARY", "ARRIVE_DEP_ADDRESS", "CONFIRM_ON_CAR")));
        http.route(DRIVER_PATH + "completedTrip", c -> {
            JsonObject o = mine(c, c.need("orderId"));
            if (!str(o, "_code").equals(c.str("code"))) throw new HttpApi.ApiError(ERR, "收货码错误");
            return store.view(step(c, "TO_BE_PAID", "IN_ITINERARY"));
        });
        http.route(DRIVER_PATH + "completedOrder", this::completedOrder);
        http.route(DRIVER_PATH + "getOrderTrack", c -> {
            JsonObject o = mine(c, c.need("orderId"));
            JsonObject t = new JsonObject();
            t.addProperty("serviceId", "100001");
            t.addProperty("terminalId", c.driverId());
            t.addProperty("trackId", str(o, "orderId"));
            return t;
        });
        http.route(DRIVER_PATH + "predictOrderCancelPenalize", c -> penalty(mine(c, c.need("id"))));
        http.route(DRIVER_PATH + "cancelOrder", c -> cancel(c, c.need("id"), c.str("cancelReason"), c.str("reasonMark")));
        http.route("to/userOrder/cancelOrder", c -> cancel(c, c.need("orderId"), c.str("reason"), c.str("reasonMark")));
        http.route("od/driver/getServiceOrderList", c -> store.views(mineWhere(c, "SERVICE")));
        http.route("od/driver/getOrderList", this::orderList);
        http.route(DRIVER_PATH + "driverIndex", c -> {
            JsonObject d = c.driver();
            JsonObject o = new JsonObject();
            o.addProperty("workState", str(d, "workState"));
            o.addProperty("hasBalance", num(d, "balanceMoney") > 0);
            o.addProperty("userType", str(d, "driverType"));
            o.add("orderList", store.views(mineWhere(c, "SERVICE")));
            return o;
        });
        http.route(DRIVER_PATH + "startOffWork", this::startOffWork);
        http.route("od/driverOrder/nearDrivers", this::nearDrivers);
        http.route("od/driverOrder/callCostList", this::costList);
        http.route("od/driverOrder/comfirmCall", this::confirmCall);
        http.route("od/driverOrder/changeOrder", c -> {
            JsonObject o = mine(c, c.need("orderId"));
            if (Store.cancelled(o)) throw new HttpApi.ApiError(ERR, "订单已取消");
            if (!Arrays.asList("TO_BE_SET_OFF", "TO_DEP_ADDRESS", "ARRIVE_DEP_ADDRESS", "CONFIRM_ON_CAR", "IN_ITINERARY").contains(stateOf(o))) {
                throw new HttpApi.ApiError(ERR, "当前订单状态不能修改目的地");
            }
            JsonArray points = o.getAsJsonArray("orderPoints");
            JsonObject last = points.get(points.size() - 1).getAsJsonObject();
            last.addProperty("address", c.need("destAddress"));
            last.addProperty("lat", c.dbl("destLat"));
            last.addProperty("lon", c.dbl("destLon"));
            o.add("destAddress", last.get("address"));
            o.add("destLat", last.get("lat"));
            o.add("destLon", last.get("lon"));
            return null;
        });
        http.routePrefix("od/driverOrder/orderTrack/", c -> {
            JsonObject o = mine(c, c.path.substring(c.path.lastIndexOf('/') + 1));
            JsonObject t = new JsonObject();
            t.add("orderPaths", o.getAsJsonArray("_track").deepCopy());
            return t;
        });
        http.route("od/driverOrder/tape", c -> {
            JsonObject o = mine(c, c.need("orderId"));
            if (!o.has("_tapes")) o.add("_tapes", new JsonArray());
            o.getAsJsonArray("_tapes").add(c.need("tapeUrl"));
            return null;
        });
        http.route("od/driver/statistics", this::statistics);
    }

    /** Open orders in the city asked for (any city when none is known): offered to this driver, or to all. */
    private Object pool(HttpApi.Call c, boolean offered) {
        String city = c.str("cityCode");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : store.orders.values()) {
            if (!stateOf(o).equals("TO_BE_RESPONSE")) continue;
            String to = str(o, "_designated");
            if (offered ? !c.driverId().equals(to) : to != null) continue;
            String oc = str(o, "_cityCode");
            if (!offered && city != null && !city.isEmpty() && !oc.isEmpty() && !oc.equals(city)) continue;
            list.add(o);
        }
        return store.views(list);
    }

    /** The driver takes an open order: it becomes theirs, TO_BE_SET_OFF. */
    private JsonObject take(HttpApi.Call c) {
        JsonObject o = order(c.need("orderId"));
        if (Store.cancelled(o)) throw new HttpApi.ApiError(ERR, "订单已取消");
        if (!stateOf(o).equals("TO_BE_RESPONSE")) throw new HttpApi.ApiError(ERR, "该订单已接单");
        String to = str(o, "_designated");
        if (to != null && !to.equals(c.driverId())) throw new HttpApi.ApiError(ERR, "该订单已指派给其他司机");
        store.give(o, c.driverId());
        return o;
    }

    /** The id of a detail request: {"orderId"}, {"id"}, or the id alone as the body. */
    private static String orderId(HttpApi.Call c) {
        if (c.str("orderId") != null) return c.str("orderId");
        if (c.str("id") != null) return c.str("id");
        if (c.body.isJsonPrimitive()) return c.body.getAsString();
        throw new HttpApi.ApiError(ERR, "缺少参数orderId");
    }

    private JsonObject order(String id) {
        JsonObject o = store.orders.get(id);
        if (o == null) throw new HttpApi.ApiError(ERR, "订单不存在");
        return o;
    }

    private JsonObject mine(HttpApi.Call c, String id) {
        JsonObject o = order(id);
        if (!c.driverId().equals(str(o, "driverId"))) throw new HttpApi.ApiError(ERR, "无权操作该订单");
        return o;
    }

    /** Moves the driver's order {orderId} to [to] when it is in one of [from]. */
    private JsonObject step(HttpApi.Call c, String to, String... from) {
        JsonObject o = mine(c, c.need("orderId"));
        if (Store.cancelled(o)) throw new HttpApi.ApiError(ERR, "订单已取消");
        if (!Arrays.asList(from).contains(stateOf(o))) throw new HttpApi.ApiError(ERR, "订单状态已变更，请刷新后重试");
        store.setState(o, to);
        return o;
    }

    /**
     * TO_BE_PAID → SUCCESS: the fare (and the loading fee upMoney, with its photos fileIds) goes
     * into the driver's wallet.
     */
    private Object completedOrder(HttpApi.Call c) {
        JsonObject o = mine(c, c.need("orderId"));
        double up = c.dbl("upMoney");
        if (up < 0) throw new HttpApi.ApiError(ERR, "装卸费不能为负");
        JsonArray images = new JsonArray();
        JsonElement ids = c.params.get("fileIds");
        if (ids != null && ids.isJsonPrimitive()) ids = com.google.gson.JsonParser.parseString(ids.getAsString());
        for (JsonElement id : Store.array(ids)) {
            JsonObject f = store.files.get(id.getAsString());
            if (f == null) throw new HttpApi.ApiError(ERR, "图片不存在");
            images.add(str(f, "url"));
        }
        step(c, "SUCCESS", "TO_BE_PAID", "NO_PAY_ADD");
        JsonObject m = o.getAsJsonObject("orderMoney");
        m.addProperty("upPayMoney", round(up));
        o.add("overImages", images);
        double fare = round(num(m, "money") + num(m, "redPayMoney") + up);
        JsonObject d = c.driver();
        store.move(d, fare, "ORDER_INCOME", "订单" + str(o, "orderNo") + "收入");
        d.addProperty("orderMoney", round(num(d, "orderMoney") + fare));
        o.addProperty("_finishTime", Store.now());
        return null;
    }

    /** Free before setting off; 5 yuan once on the way; 20% of the fare (at least 10) after arriving. */
    static double penalty(JsonObject o) {
        switch (stateOf(o)) {
            case "TO_DEP_ADDRESS":
                return 5.0;
            case "ARRIVE_DEP_ADDRESS":
            case "CONFIRM_ON_CAR":
            case "IN_ITINERARY":
                return Math.max(10.0, round(num(o.getAsJsonObject("orderMoney"), "money") * 0.2));
            default:
                return 0.0;
        }
    }

    /** The driver cancels: CANCEL_DRIVER, and the penalty leaves the wallet. */
    private Object cancel(HttpApi.Call c, String id, String reason, String mark) {
        JsonObject o = mine(c, id);
        if (Store.cancelled(o)) throw new HttpApi.ApiError(ERR, "订单已取消");
        if (Arrays.asList("TO_BE_PAID", "NO_PAY_ADD", "SUCCESS").contains(stateOf(o))) {
            throw new HttpApi.ApiError(ERR, "订单已完成，不能取消");
        }
        double fee = penalty(o);
        store.setState(o, "CANCEL_DRIVER");
        o.addProperty("cancelReason", reason == null ? "" : reason);
        o.addProperty("reasonMark", mark == null ? "" : mark);
        if (fee > 0) {
            JsonObject d = c.driver();
            store.move(d, -fee, "PENALTY", "取消订单" + str(o, "orderNo") + "扣款");
            d.addProperty("cancelOrderMoney", round(num(d, "cancelOrderMoney") + fee));
        }
        return null;
    }

    /** The driver's orders: SERVICE (in service), ALL, PAY (to be paid), DONE, CANCEL. */
    private List<JsonObject> mineWhere(HttpApi.Call c, String which) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : store.orders.values()) {
            if (!c.driverId().equals(str(o, "driverId"))) continue;
            String st = stateOf(o);
            boolean in = which.equals("ALL")
                    || which.equals("SERVICE") && Store.inService(o)
                    || which.equals("PAY") && (st.equals("TO_BE_PAID") || st.equals("NO_PAY_ADD"))
                    || which.equals("DONE") && st.equals("SUCCESS")
                    || which.equals("CANCEL") && Store.cancelled(o);
            if (in) list.add(0, o);
        }
        return list;
    }

    /** {type: "0" all, "1" to be paid, "2" done, "3" cancelled; current, size} → {records, current}. */
    private Object orderList(HttpApi.Call c) {
        String type = c.str("type") == null ? "0" : c.str("type");
        List<JsonObject> all = mineWhere(c, type.equals("1") ? "PAY" : type.equals("2") ? "DONE" : type.equals("3") ? "CANCEL" : "ALL");
        JsonObject page = new JsonObject();
        page.add("records", store.views(Store.page(c, all)));
        page.addProperty("current", (int) Math.max(1, c.dbl("current")));
        return page;
    }

    /** LISTENING / UN_LISTED; the time spent listening counts as online time. */
    private Object startOffWork(HttpApi.Call c) {
        String state = c.need("workState");
        if (!state.equals("LISTENING") && !state.equals("UN_LISTED")) throw new HttpApi.ApiError(ERR, "未知的出车状态");
        JsonObject d = c.driver();
        long now = System.currentTimeMillis();
        if ("LISTENING".equals(str(d, "workState"))) {
            d.addProperty("_onlineMs", (long) num(d, "_onlineMs") + now - (long) num(d, "_listenSince"));
        }
        d.addProperty("_listenSince", now);
        d.addProperty("workState", state);
        d.addProperty("onlineState", state.equals("LISTENING") ? "ONLINE" : "OFFLINE");
        if (c.str("cityCode") != null) d.addProperty("_cityCode", c.str("cityCode"));
        return null;
    }

    /** Other drivers whose position the socket knows, within 50 km, nearest first (distances in km). */
    private Object nearDrivers(HttpApi.Call c) {
        double lat = c.dbl("lat"), lon = c.dbl("lon");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : store.drivers.values()) {
            JsonObject pos = store.positions.get(str(d, "driverId"));
            if (pos == null || str(d, "driverId").equals(c.driverId())) continue;
            double km = Store.km(lat, lon, pos.get("lat").getAsDouble(), pos.get("lng").getAsDouble());
            if (km > 50) continue;
            boolean busy = false;
            for (JsonObject o : store.orders.values()) busy |= str(d, "driverId").equals(str(o, "driverId")) && Store.inService(o);
            boolean listening = "LISTENING".equals(str(d, "workState"));
            JsonObject n = new JsonObject();
            n.addProperty("id", str(d, "driverId"));
            n.add("lat", pos.get("lat"));
            n.add("lon", pos.get("lng"));
            n.addProperty("distances", round(km));
            n.addProperty("onlineState", listening ? "出车" : "收车");
            n.addProperty("driverName", str(d, "name"));
            n.addProperty("phone", str(d, "phone"));
            n.addProperty("avatar", str(d, "avatar"));
            n.addProperty("workState", listening ? 1 : 0);
            n.addProperty("serviceState", busy ? 1 : 0);
            list.add(n);
        }
        list.sort((a, b) -> Double.compare(a.get("distances").getAsDouble(), b.get("distances").getAsDouble()));
        return list;
    }

    /** The fare of each service type from the straight-line distance and the minutes it takes. */
    private Object costList(HttpApi.Call c) {
        double km = Store.km(c.dbl("depLat"), c.dbl("depLon"), c.dbl("destLat"), c.dbl("destLon"));
        JsonObject member = passenger(c.str("phone"), c.str("name"));
        JsonArray list = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonArray("serviceTypes")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject ct = price(t, km);
            ct.addProperty("userId", member == null ? "" : str(member, "id"));
            list.add(ct);
        }
        return list;
    }

    static JsonObject price(JsonObject t, double km) {
        int min = Store.minutes(km);
        double kmFee = round(Math.max(0, km - num(t, "startKm")) * num(t, "kmFee"));
        double longFee = round(Math.max(0, km - num(t, "longKm")) * num(t, "longKmFee"));
        double timeFee = round(min * num(t, "minuteFee"));
        double cost = round(num(t, "startFee") + kmFee + longFee + timeFee);
        JsonObject ct = new JsonObject();
        for (String k : new String[]{"typeId", "serviceName", "serviceImg"}) ct.add(k, t.get(k));
        ct.addProperty("cost", cost);
        ct.addProperty("linePointCost", cost);
        ct.addProperty("couponId", "");
        ct.addProperty("couponMoney", 0.0);
        ct.addProperty("orderKm", round(km));
        ct.addProperty("destination", min);
        ct.addProperty("startFee", num(t, "startFee"));
        ct.addProperty("orderFee", kmFee);
        ct.addProperty("orderTimeFee", timeFee);
        ct.addProperty("orderTimeMin", String.valueOf(min));
        ct.addProperty("longFee", longFee);
        ct.addProperty("nightKmFee", 0.0);
        ct.addProperty("nightTimeFee", 0.0);
        return ct;
    }

    /** The passenger with [phone], made on first sight. */
    private JsonObject passenger(String phone, String name) {
        if (phone == null || phone.isEmpty()) return null;
        for (JsonObject m : store.members.values()) if (phone.equals(str(m, "phone"))) return m;
        JsonObject m = new JsonObject();
        m.addProperty("id", store.id());
        m.addProperty("nickName", name == null || name.isEmpty() ? phone : name);
        m.addProperty("phone", phone);
        m.addProperty("avatar", "");
        m.addProperty("gender", "男");
        m.addProperty("orderCount", 0);
        store.members.put(str(m, "id"), m);
        return m;
    }

    /**
     * The driver calls a car for a passenger: a new order, priced here; theirs (TO_BE_SET_OFF) when
     * driverId is sent, else open in the task hall of cityId.
     */
    private Object confirmCall(HttpApi.Call c) {
        JsonObject member = store.members.get(c.need("userId"));
        if (member == null) throw new HttpApi.ApiError(ERR, "乘客信息不存在");
        JsonObject type = null;
        for (JsonElement e : store.seed.getAsJsonArray("serviceTypes")) {
            if (str(e, "typeId").equals(c.need("serviceTypeId"))) type = e.getAsJsonObject();
        }
        if (type == null) throw new HttpApi.ApiError(ERR, "服务类型不存在");
        JsonObject spec = new JsonObject();
        JsonArray points = new JsonArray();
        points.add(point(c.need("depAddress"), c.dbl("depLat"), c.dbl("depLon"), c.str("linkman"), c.str("linkphone")));
        points.add(point(c.need("destAddress"), c.dbl("destLat"), c.dbl("destLon"), str(member, "nickName"), str(member, "phone")));
        spec.add("points", points);
        int riders = Math.max(1, (int) c.dbl("ridingNum"));
        double cost = price(type, Store.km(c.dbl("depLat"), c.dbl("depLon"), c.dbl("destLat"), c.dbl("destLon"))).get("cost").getAsDouble();
        spec.addProperty("money", round(riders * cost));
        spec.addProperty("memberId", str(member, "id"));
        String driverId = c.str("driverId");
        if (driverId != null && !driverId.isEmpty() && !driverId.equals("null")) spec.addProperty("driverId", c.driverId());
        spec.addProperty("cityCode", c.str("cityId") == null ? "" : c.str("cityId"));
        spec.addProperty("vehicle", str(type, "serviceName"));
        spec.addProperty("vehicleId", str(type, "typeId"));
        spec.addProperty("ridingNum", String.valueOf(riders));
        spec.addProperty("mark", c.str("mark") == null ? "" : c.str("mark"));
        spec.addProperty("appointment", "1".equals(c.str("isAppointmentOrder")));
        spec.addProperty("serviceType", "REPLACE_CAR");
        String ridingTime = c.str("ridingTime");
        spec.addProperty("createTime", Store.now());
        try {
            if (ridingTime != null) {
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ridingTime);
                spec.addProperty("createTime", ridingTime);
            }
        } catch (java.text.ParseException ignored) {
            // not a date: the order is for now
        }
        JsonObject o = store.createOrder(spec);
        JsonObject r = new JsonObject();
        r.add("orderId", o.get("orderId"));
        r.add("orderNo", o.get("orderNo"));
        return r;
    }

    static JsonObject point(String address, double lat, double lon, String linkman, String phone) {
        JsonObject p = new JsonObject();
        p.addProperty("address", address);
        p.addProperty("lat", lat);
        p.addProperty("lon", lon);
        p.addProperty("linkman", linkman == null ? "" : linkman);
        p.addProperty("linkPhone", phone == null ? "" : phone);
        return p;
    }

    /** {type: 1 today, 2 yesterday, 3 this month, 4 all}: the driver's orders in that period. */
    private Object statistics(HttpApi.Call c) {
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        for (Calendar cal : new Calendar[]{from, to}) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        }
        to.add(Calendar.DAY_OF_MONTH, 1);
        String type = c.str("type") == null ? "4" : c.str("type");
        if (type.equals("2")) {
            from.add(Calendar.DAY_OF_MONTH, -1);
            to.add(Calendar.DAY_OF_MONTH, -1);
        } else if (type.equals("3")) {
            from.set(Calendar.DAY_OF_MONTH, 1);
        } else if (!type.equals("1")) {
            from.setTimeInMillis(0);
            to.setTimeInMillis(Long.MAX_VALUE);
        }
        int total = 0, done = 0, cancelled = 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonObject o : mineWhere(c, "ALL")) {
            try {
                long t = f.parse(str(o, "createTime")).getTime();
                if (t < from.getTimeInMillis() || t >= to.getTimeInMillis()) continue;
            } catch (Exception e) {
                continue;
            }
            total++;
            if (stateOf(o).equals("SUCCESS") || stateOf(o).equals("TO_BE_PAID")) done++;
            if (stateOf(o).equals("CANCEL_DRIVER")) cancelled++;
        }
        double score = 0;
        List<JsonObject> evaluations = Store.owned(store.evaluations, "driverId", c.driverId());
        for (JsonObject e : evaluations) score += num(e, "serviceScore");
        JsonObject d = c.driver();
        long online = (long) num(d, "_onlineMs");
        if ("LISTENING".equals(str(d, "workState"))) online += System.currentTimeMillis() - (long) num(d, "_listenSince");
        JsonObject st = new JsonObject();
        st.addProperty("avgServiceScore", evaluations.isEmpty() ? 5.0 : round(score / evaluations.size()));
        st.addProperty("orderCount", String.valueOf(total));
        st.addProperty("overCount", String.valueOf(done));
        st.addProperty("orderRate", total == 0 ? "0" : String.valueOf(Math.round(100.0 * (total - cancelled) / total)));
        st.addProperty("cancelRate", total == 0 ? "0" : String.valueOf(Math.round(100.0 * cancelled / total)));
        st.addProperty("onlineTime", online);
        return st;
    }
}
