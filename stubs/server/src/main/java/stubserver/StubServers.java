// Stand-in for the app's backend and socket server: starts both (once per JVM) and holds the tests' hooks.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

/**
 * The stand-in servers for the app: the HTTP backend on 127.0.0.1:18080 and the socket server on
 * 127.0.0.1:18081, sharing one in-memory state seeded from stubserver/seed.json. {@link #start()}
 * starts them once per JVM (tests and the start command); {@link #main} runs them alone. The public
 * methods are the tests' hooks into the state.
 */
public final class StubServers {

    public static final int HTTP_PORT = 18080;
    public static final int SOCKET_PORT = 18081;

    /** A frame a client sent to the socket server: its driver (null before login), ids and protobuf body. */
    public static final class Frame {
        public final String driverId;
        public final int service;
        public final int command;
        public final byte[] body;

        Frame(String driverId, int service, int command, byte[] body) {
            this.driverId = driverId;
            this.service = service;
            this.command = command;
            this.body = body;
        }
    }

    private static StubServers running;

    private final Store store = new Store();
    private final SocketServer socket = new SocketServer(store, SOCKET_PORT);
    private final HttpApi http = new HttpApi(store);
    private final WalletApi wallet = new WalletApi(store);

    private StubServers() throws Exception {
        new AccountApi(store, socket).register(http);
        new OrderApi(store).register(http);
        wallet.register(http);
        new CommonApi(store, HTTP_PORT).register(http);
        socket.start();
        http.start(HTTP_PORT);
    }

    /** Starts both servers, or returns the ones already running in this JVM. */
    public static synchronized StubServers start() {
        if (running == null) {
            try {
                running = new StubServers();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in servers did not start", e);
            }
        }
        return running;
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in HTTP backend on http://127.0.0.1:" + HTTP_PORT + "/, socket server on 127.0.0.1:"
                + SOCKET_PORT + " (Ctrl-C stops them)");
    }

    // ---- hooks --------------------------------------------------------------------------

    /** Back to the seed: accounts, orders, wallets, messages, codes and files as at start; sockets dropped. */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
        socket.clear();
    }

    /** The last SMS code the server kept for [phone], or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** A driver (by id or phone) as the server holds it, less its secrets; null if none. */
    public JsonObject driver(String idOrPhone) {
        synchronized (store) {
            JsonObject d = store.driver(idOrPhone);
            if (d == null) return null;
            JsonObject o = Store.open(d);
            o.addProperty("hasPayPassword", d.has("_payPwd"));
            o.addProperty("hasBankCard", d.has("_bankCard"));
            return o;
        }
    }

    /** An order as the app gets it; null if none. */
    public JsonObject order(String orderId) {
        synchronized (store) {
            JsonObject o = store.orders.get(orderId);
            return o == null ? null : store.view(o);
        }
    }

    /** The receipt code of an order (what completedTrip checks). */
    public String orderCode(String orderId) {
        synchronized (store) {
            return Store.str(need(store.orders.get(orderId), orderId), "_code");
        }
    }

    /**
     * A new order to take: [specJson] over the seed's orderTemplate (points, memberId, cityCode,
     * money, vehicle, mark, designated ...). It goes into the task hall (offered to "designated" only,
     * when given) and the drivers on duty who are connected get the new-order push (2, 0x0223).
     * Returns the order id.
     */
    public String newOrder(String specJson) {
        synchronized (store) {
            JsonObject o = store.createOrder(spec(specJson));
            String to = Store.str(o, "_designated"), city = Store.str(o, "_cityCode");
            for (JsonObject d : store.drivers.values()) {
                String id = Store.str(d, "driverId"), dc = Store.str(d, "_cityCode");
                boolean sameCity = city.isEmpty() || dc == null || dc.isEmpty() || dc.equals(city);
                if (to != null ? to.equals(id) : "LISTENING".equals(Store.str(d, "workState")) && sameCity) {
                    socket.notify(id, 0x0223, new JsonObject());
                }
            }
            return Store.str(o, "orderId");
        }
    }

    /**
     * The platform gives an order to a driver: theirs, TO_BE_SET_OFF, with a message and the push
     * (2, 0x0207) {"pushOrderType":"PUSH_ORDER","orderId"}. False if the driver is not connected.
     */
    public boolean assignOrder(String orderId, String driverId) {
        synchronized (store) {
            JsonObject o = need(store.orders.get(orderId), orderId);
            need(store.drivers.get(driverId), driverId);
            store.give(o, driverId);
            store.message(driverId, "新的派单", "平台已为您指派订单" + Store.str(o, "orderNo") + "，请及时前往。");
            JsonObject json = new JsonObject();
            json.addProperty("pushOrderType", "PUSH_ORDER");
            json.addProperty("orderId", orderId);
            return socket.notify(driverId, 0x0207, json);
        }
    }

    /**
     * The passenger (CANCEL_MEMBER) or the platform (CANCEL_ADMIN) cancels: the driver gets a
     * message and the push (2, 0x0201) {"id": orderId, "state"}. False if the driver is not connected.
     */
    public boolean cancelOrder(String orderId, String by) {
        synchronized (store) {
            JsonObject o = need(store.orders.get(orderId), orderId);
            store.setState(o, by);
            String driverId = Store.str(o, "driverId");
            if (driverId == null) return false;
            store.message(driverId, "订单已取消", "订单" + Store.str(o, "orderNo") + "已被" + Store.STATES.get(by).substring(0, 2) + "取消。");
            JsonObject json = new JsonObject();
            json.addProperty("id", orderId);
            json.addProperty("state", by);
            return socket.notify(driverId, 0x0201, json);
        }
    }

    /**
     * The consignee confirms receipt of a company-car order: IN_ITINERARY → TO_BE_PAID, so the
     * driver can confirm it complete (completedOrder), and the driver gets a message.
     */
    public void confirmReceipt(String orderId) {
        synchronized (store) {
            JsonObject o = need(store.orders.get(orderId), orderId);
            if (!"IN_ITINERARY".equals(Store.stateOf(o))) throw new IllegalStateException("order not in itinerary: " + orderId);
            store.setState(o, "TO_BE_PAID");
            store.message(Store.str(o, "driverId"), "用户已收货", "订单" + Store.str(o, "orderNo") + "的收货人已确认收货，请确认完成订单。");
        }
    }

    /** Asks a connected driver for the appearance check (1, 0x0211). */
    public boolean requestAppearanceCheck(String driverId) {
        return socket.push(driverId, 1, 0x0211, new byte[0]);
    }

    /** The platform puts a driver offline: their session ends and a connected app gets (1, 0x0219). */
    public boolean putOffline(String driverId) {
        synchronized (store) {
            store.sessions.values().removeIf(s -> driverId.equals(Store.str(s.driver, "driverId")));
        }
        return socket.push(driverId, 1, 0x0219, new byte[0]);
    }

    /** The WeChat payment of a recharge order arrives: the order succeeds and the balance grows. */
    public void completePayment(String orderNo) {
        synchronized (store) {
            wallet.paid(orderNo);
        }
    }

    /** Feedback received, oldest first. */
    public List<JsonObject> feedback() {
        synchronized (store) {
            return new java.util.ArrayList<>(store.feedback);
        }
    }

    /** The first frame (service, command) not yet taken by this call, waiting up to [timeoutMs]; null if none. */
    public Frame awaitFrame(int service, int command, long timeoutMs) throws InterruptedException {
        return socket.awaitFrame(service, command, timeoutMs);
    }

    /** A frame to every connected client; how many got it. */
    public int pushFrame(int service, int command, byte[] body) {
        return socket.pushAll(service, command, body);
    }

    private JsonObject spec(String json) {
        JsonObject spec = store.seed.getAsJsonObject("orderTemplate").deepCopy();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) spec.add(e.getKey(), e.getValue());
        return spec;
    }

    private static <T> T need(T value, String what) {
        if (value == null) throw new IllegalArgumentException("no such driver or order: " + what);
        return value;
    }
}
