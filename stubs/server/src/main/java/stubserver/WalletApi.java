// Stand-in for the app's backend: the wallet paths.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.HttpApi.DRIVER_PATH;
import static stubserver.Store.ERR;
import static stubserver.Store.num;
import static stubserver.Store.round;
import static stubserver.Store.str;
import static stubserver.Store.stateOf;

/**
 * The wallet: balance, records, withdrawals, recharge orders (WeChat pay stays unpaid until a
 * test calls StubServers.completePayment), the real-name check and the bound bank card.
 */
final class WalletApi {

    private final Store store;

    WalletApi(Store store) {
        this.store = store;
    }

    void register(HttpApi http) {
        http.route(DRIVER_PATH + "walletHome", c -> {
            JsonObject d = c.driver();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"balanceMoney", "orderMoney", "cancelOrderMoney"}) o.addProperty(k, num(d, k));
            JsonObject owner = d.has("_bankCard") ? d.getAsJsonObject("_bankCard") : d.getAsJsonObject("_cardInfo");
            if (owner != null) {
                o.add("ownerName", owner.get("ownerName"));
                o.add("idCard", owner.get("idCard"));
            }
            return o;
        });
        http.route(DRIVER_PATH + "bindCardInfo", c -> {
            JsonObject d = c.driver();
            if (d.has("_cardInfo")) throw new HttpApi.ApiError(80001, "申请已提交，请勿重复提交");
            for (String k : new String[]{"idCardFront", "idCardReverse"}) {
                if (!store.files.containsKey(c.need(k))) throw new HttpApi.ApiError(ERR, "身份证照片不存在");
            }
            String idCard = c.needBase64("idCard");
            if (idCard.length() != 15 && idCard.length() != 18) throw new HttpApi.ApiError(ERR, "身份证号格式不正确");
            c.needBase64("ownerName");
            JsonObject info = c.params.deepCopy();
            d.add("_cardInfo", info);
            JsonObject o = new JsonObject();
            o.addProperty("state", "SUBMITTED");
            return o;
        });
        http.route(DRIVER_PATH + "bindBank", c -> {
            JsonObject d = c.driver();
            String cardNo = c.needBase64("cardNo");
            if (cardNo.length() < 16 || !cardNo.matches("\\d+")) throw new HttpApi.ApiError(ERR, "银行卡号不正确");
            JsonObject info = d.getAsJsonObject("_cardInfo");
            if (info != null && (!str(info, "ownerName").equals(c.str("ownerName")) || !str(info, "idCard").equals(c.str("idCard")))) {
                throw new HttpApi.ApiError(ERR, "持卡人信息与实名信息不一致");
            }
            String front = c.str("bankFront");
            if (front != null && !front.isEmpty() && !store.files.containsKey(front)) throw new HttpApi.ApiError(ERR, "银行卡照片不存在");
            JsonObject card = new JsonObject();
            for (String k : new String[]{"bankName", "cardNo", "bankFront", "bankNameAddress", "mobile", "idCard", "ownerName"}) {
                card.addProperty(k, c.str(k));
            }
            d.add("_bankCard", card);
            d.remove("_cardInfo");
            String pay = c.str("payPassword");
            if (pay != null && !pay.isEmpty()) d.addProperty("_payPwd", pay);
            return true;
        });
        http.route(DRIVER_PATH + "withdraw", c -> {
            JsonObject d = c.driver();
            double money = c.dbl("applyMoney");
            if (!d.has("_bankCard")) throw new HttpApi.ApiError(ERR, "请先绑定银行卡");
            if (!d.has("_payPwd")) throw new HttpApi.ApiError(ERR, "请先设置交易密码");
            if (!str(d, "_payPwd").equals(c.str("payPassword"))) throw new HttpApi.ApiError(ERR, "交易密码错误");
            if (money <= 0) throw new HttpApi.ApiError(ERR, "提现金额不正确");
            if (money > num(d, "balanceMoney")) throw new HttpApi.ApiError(ERR, "余额不足");
            store.move(d, -money, "WITHDRAW", "提现到" + str(d.getAsJsonObject("_bankCard"), "bankName"));
            JsonObject w = new JsonObject();
            w.addProperty("driverId", c.driverId());
            w.addProperty("applyMoney", round(money));
            w.addProperty("auditState", 0);
            w.addProperty("createTime", Store.now());
            store.withdrawals.add(0, w);
            walletOrder(d, "WITHDRAW", money);
            return null;
        });
        http.route("driver/wallet/recordList", c -> {
            double in = 0, out = 0;
            List<JsonObject> mine = Store.owned(store.records, "driverId", c.driverId());
            for (JsonObject r : mine) {
                if (str(r.getAsJsonObject("calculationType"), "code").equals("ADD")) in += num(r, "amount");
                else out += num(r, "amount");
            }
            JsonObject pages = new JsonObject();
            pages.addProperty("current", (int) Math.max(1, c.dbl("current")));
            pages.add("records", store.gson.toJsonTree(Store.page(c, mine)));
            JsonObject o = new JsonObject();
            o.addProperty("inCome", round(in));
            o.addProperty("expenses", round(out));
            o.add("pages", pages);
            return o;
        });
        http.route("driver/wallet/penaltyList", c -> {
            String begin = c.str("beginTime"), end = c.str("endTime");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : Store.owned(store.records, "driverId", c.driverId())) {
                String t = str(r, "createTime");
                if (!"PENALTY".equals(str(r.getAsJsonObject("category"), "code"))) continue;
                if (begin != null && !begin.isEmpty() && t.compareTo(begin) < 0) continue;
                if (end != null && !end.isEmpty() && t.substring(0, Math.min(t.length(), end.length())).compareTo(end) > 0) continue;
                list.add(r);
            }
            return Store.page(c, list);
        });
        http.route("driver/wallet/withdrawList", c -> Store.page(c, Store.owned(store.withdrawals, "driverId", c.driverId())));
        http.route(DRIVER_PATH + "walletOrderList", c -> Store.page(c, walletOrders(c, c.str("state"))));
        http.route(DRIVER_PATH + "createRechargeOrder", c -> {
            double money = c.dbl("buyMoney");
            if (money <= 0) throw new HttpApi.ApiError(ERR, "充值金额不正确");
            JsonObject w = walletOrder(c.driver(), "RECHARGE", money);
            JsonObject o = new JsonObject();
            o.addProperty("buyMoney", String.valueOf(round(money)));
            o.add("orderNo", w.get("orderNo"));
            return o;
        });
        http.route("api/pay/pay/miniAppPay", c -> {
            JsonObject w = walletOrder(c.need("outTradeNo"));
            if (!c.driverId().equals(str(w, "driverId"))) throw new HttpApi.ApiError(ERR, "订单不存在");
            if (!"PAYMENTS".equals(stateOf(w))) throw new HttpApi.ApiError(ERR, "订单已支付或已关闭");
            JsonObject pay = new JsonObject();
            pay.addProperty("appid", str(store.seed, "payAppId"));
            pay.addProperty("partnerid", str(store.seed, "payPartnerId"));
            // The prepay id is made from the order number here, whereas a backend gets it from
            // WeChat Pay's order call before the app can pay.
            pay.addProperty("prepayid", "wx" + str(w, "orderNo"));
            pay.addProperty("package", "Sign=WXPay");
            pay.addProperty("noncestr", Long.toHexString(store.random.nextLong()));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is the upper-case MD5 of the JSON text of the fields added so far. WeChat
            // Pay signs the sorted key=value pairs joined with a merchant key, so these parameters
            // only have the shape of a real pay request.
            pay.addProperty("sign", Store.md5(pay.toString()).toUpperCase());
            pay.addProperty("outTradeNo", str(w, "orderNo"));
            JsonObject o = new JsonObject();
            o.add("data", pay);
            return o;
        });
    }

    /** A wallet order (RECHARGE or WITHDRAW) of [money], processing. */
    private JsonObject walletOrder(JsonObject d, String category, double money) {
        JsonObject w = new JsonObject();
        String id = store.id();
        w.addProperty("id", id);
        w.addProperty("orderId", id);
        w.addProperty("orderNo", (category.equals("RECHARGE") ? "CZ" : "TX") + System.currentTimeMillis() + id);
        w.addProperty("driverId", str(d, "driverId"));
        w.add("category", Store.state(category, Store.CATEGORIES.get(category)));
        w.add("state", Store.state("PAYMENTS", "处理中"));
        w.addProperty("orderAmt", String.valueOf(round(money)));
        w.addProperty("createTime", Store.now());
        store.walletOrders.add(0, w);
        return w;
    }

    JsonObject walletOrder(String orderNo) {
        for (JsonObject w : store.walletOrders) if (orderNo.equals(str(w, "orderNo"))) return w;
        throw new HttpApi.ApiError(ERR, "订单不存在");
    }

    /** A paid recharge: SUCCESS, and the money reaches the balance. */
    void paid(String orderNo) {
        JsonObject w = walletOrder(orderNo);
        if (!"PAYMENTS".equals(stateOf(w))) throw new HttpApi.ApiError(ERR, "订单已支付或已关闭");
        w.add("state", Store.state("SUCCESS", "已完成"));
        w.addProperty("endTime", Store.now());
        store.move(store.drivers.get(str(w, "driverId")), Double.parseDouble(str(w, "orderAmt")), "RECHARGE", "微信充值");
    }

    /** The driver's wallet orders, those in [state] when one is asked for. */
    private List<JsonObject> walletOrders(HttpApi.Call c, String state) {
        List<JsonObject> list = Store.owned(store.walletOrders, "driverId", c.driverId());
        if (state != null) list.removeIf(w -> !state.equals(stateOf(w)));
        return list;
    }
}
