// Stand-in for the app's backend: the account paths.
package stubserver;

import com.google.gson.JsonObject;

import static stubserver.Store.ERR;
import static stubserver.Store.str;

/**
 * Accounts: login, the driver's profile, registration, SMS codes, the login and trade passwords,
 * the bound phone, and where the socket server is.
 */
final class AccountApi {

    private final Store store;
    private final SocketServer socket;

    AccountApi(Store store, SocketServer socket) {
        this.store = store;
        this.socket = socket;
    }

    void register(HttpApi http) {
        http.route("api/oauth/noToken/login", this::login);
        http.route("api/freight/open/driver/driverDetail", c -> detail(c.driver()));
        http.route("api/msg/tcpLogin/msg_server", c -> {
            JsonObject o = new JsonObject();
            o.addProperty("ip", SocketServer.HOST);
            o.addProperty("port", socket.port);
            return o;
        });
        // A code for the signed-in driver's use (bank card, phone): answers true once kept.
        http.route("api/msg/verification/send", c -> {
            store.sendCode(c.need("mobile"));
            return true;
        });
        http.route("api/msg/verification/noToken/send", c -> {
            store.sendCode(c.need("phone"));
            return null;
        });
        http.route("api/msg/verification/noToken/check", c -> {
            store.checkCode(c.need("phone"), c.str("code"));
            return null;
        });
        http.route("api/freight/open/driver/noToken/driverRegister", this::driverRegister);
        http.routePrefix("api/freight/open/driver/noToken/faceImg/", c -> {
            JsonObject file = store.files.get(c.path.substring(c.path.lastIndexOf('/') + 1));
            if (file == null) throw new HttpApi.ApiError(ERR, "人脸照片不存在");
            return null;
        });
        http.route("api/freight/open/driver/noToken/driverForgetPwd", c -> {
            JsonObject d = existing(c.need("phone"));
            store.checkCode(c.str("phone"), c.str("verificationCode"));
            d.addProperty("_pwd", Store.md5(c.needBase64("newPassword")));
            return null;
        });
        http.route("api/freight/open/driver/changePhone", c -> {
            String phone = c.need("newPhone");
            JsonObject other = store.driverByPhone(phone);
            if (other != null && other != c.driver()) throw new HttpApi.ApiError(ERR, "该手机号已被使用");
            store.checkCode(phone, c.str("code"));
            c.driver().addProperty("phone", phone);
            if (c.str("newAreaNo") != null) c.driver().addProperty("areaNo", c.str("newAreaNo"));
            return null;
        });
        http.route("api/freight/open/driver/noToken/driverPayForgetPwd", c -> {
            JsonObject d = existing(c.need("phone"));
            store.checkCode(c.str("phone"), c.str("verificationCode"));
            return setPayPwd(d, c);
        });
        http.route("api/freight/open/driver/driverPayResetPwd", c -> {
            // The signed-in driver; a code, when one is sent, must be the one sent to the phone.
            String code = c.str("verificationCode");
            if (code != null && !code.isEmpty()) store.checkCode(str(c.driver(), "phone"), code);
            return setPayPwd(c.driver(), c);
        });
    }

    /** {account, password: Base64} → {userId, token, randomKey}; the account's earlier session ends. */
    private Object login(HttpApi.Call c) {
        JsonObject d = store.driverByPhone(c.need("account"));
        if (d == null) throw new HttpApi.ApiError(ERR, "账号不存在");
        if (!Store.md5(c.needBase64("password")).equals(str(d, "_pwd"))) throw new HttpApi.ApiError(ERR, "账号或密码错误");
        Store.Session session = store.login(d);
        socket.kickOut(str(d, "driverId"), session.token);
        JsonObject o = new JsonObject();
        o.addProperty("userId", str(d, "driverId"));
        o.addProperty("token", session.token);
        o.addProperty("randomKey", session.randomKey);
        return o;
    }

    /** The profile: User's fields and faceUrl, driverType, moduleId, the registration state, the bound card. */
    private static JsonObject detail(JsonObject d) {
        JsonObject o = Store.open(d);
        // the bound card, as the app keeps it: cardNo and ownerName Base64, bankName plain
        JsonObject card = d.getAsJsonObject("_bankCard");
        if (card != null) for (String k : new String[]{"bankName", "cardNo", "ownerName"}) o.add(k, card.get(k));
        return o;
    }

    /**
     * Three bodies: {mobile, code, type} only checks an SMS code (→ Boolean); the flat registration
     * (phone, driverPwd md5, code, driverName, gender, idCard, photos ...) and the nested one
     * (baseInfo, detailInfo, vehicleInfo, verificationCode) create a driver (→ null), once per phone.
     */
    private Object driverRegister(HttpApi.Call c) {
        if (c.params.has("mobile") && !c.params.has("phone")) return store.codeMatches(c.str("mobile"), c.str("code"));
        JsonObject base = c.params.has("baseInfo") ? c.params.getAsJsonObject("baseInfo") : c.params;
        JsonObject detail = c.params.has("detailInfo") ? c.params.getAsJsonObject("detailInfo") : c.params;
        String phone = str(base, "phone");
        if (phone == null || phone.isEmpty()) throw new HttpApi.ApiError(ERR, "手机号不能为空");
        // A registration still waiting for review is replaced when resubmitted with repeatFlag.
        JsonObject earlier = store.driverByPhone(phone);
        boolean repeat = c.params.has("repeatFlag") && c.params.get("repeatFlag").getAsBoolean();
        if (earlier != null && !(repeat && Store.stateOf(earlier).equals("CREATED"))) throw new HttpApi.ApiError(ERR, "该手机号已注册");
        store.checkCode(phone, c.params.has("baseInfo") ? c.str("verificationCode") : c.str("code"));
        String nested = str(base, "password");
        String pwd = c.params.has("baseInfo") ? (nested == null ? null : Store.md5(nested)) : c.str("driverPwd");
        if (pwd == null || pwd.isEmpty()) throw new HttpApi.ApiError(ERR, "密码不能为空");
        String face = c.params.has("baseInfo") ? url(str(detail, "faceRecognitionImg")) : c.str("faceRecognitionUrl");
        String gender = str(base, "gender");
        boolean female = "W".equals(gender) || "女".equals(gender);
        JsonObject d = new JsonObject();
        String id = store.id();
        d.addProperty("driverId", id);
        d.addProperty("phone", phone);
        d.addProperty("areaNo", str(base, "areaNo") == null ? "86" : str(base, "areaNo"));
        d.addProperty("_pwd", pwd);
        d.addProperty("name", str(base, c.params.has("baseInfo") ? "idCardName" : "driverName"));
        d.add("gender", Store.state(female ? "FEMALE" : "MALE", female ? "女" : "男"));
        d.add("workType", "FULL_TIME".equals(str(base, "workType"))
                ? Store.state("FULL_TIME", "全职") : Store.state("PART_TIME", "兼职"));
        d.addProperty("idCard", str(base, "idCard"));
        d.addProperty("avatar", face);
        d.addProperty("faceUrl", face);
        d.addProperty("driverType", "PERSON");
        String module = c.str("serviceModuleIds");
        d.addProperty("moduleId", module == null || module.isEmpty() ? "2" : module);
        d.addProperty("registerCityId", c.params.has("baseInfo") ? str(detail, "registerCityId") : c.str("registeredPlaceId"));
        d.addProperty("lockState", "NORMAL");
        d.addProperty("onlineState", "OFFLINE");
        d.addProperty("workState", "UN_LISTED");
        d.addProperty("serviceState", "FREE");
        d.add("state", Store.state("CREATED", "待审核"));
        d.addProperty("balanceMoney", 0.0);
        d.addProperty("orderMoney", 0.0);
        d.addProperty("cancelOrderMoney", 0.0);
        d.add("_registration", c.params.deepCopy());
        if (earlier != null) store.drivers.remove(str(earlier, "driverId"));
        store.drivers.put(id, d);
        return null;
    }

    /** newPassword and confirmPassword (md5 hex, as the app sends them) must agree. */
    private static Object setPayPwd(JsonObject d, HttpApi.Call c) {
        String pwd = c.need("newPassword");
        if (!pwd.equals(c.str("confirmPassword"))) throw new HttpApi.ApiError(ERR, "两次输入的密码不一致");
        d.addProperty("_payPwd", pwd);
        return null;
    }

    private JsonObject existing(String phone) {
        JsonObject d = store.driverByPhone(phone);
        if (d == null) throw new HttpApi.ApiError(ERR, "该手机号未注册");
        return d;
    }

    private String url(String fileId) {
        JsonObject f = fileId == null ? null : store.files.get(fileId);
        return f == null ? fileId : str(f, "url");
    }
}
