// Stand-in for the app's backend: settings, messages, files, pages, car types, exam and appearance paths.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static stubserver.HttpApi.DRIVER_PATH;
import static stubserver.Store.ERR;
import static stubserver.Store.str;

/**
 * Everything else: app settings (protocol and privacy texts), feedback, messages, uploads and the
 * files served back, the web pages the app opens, car types and brands, evaluations, the exam and
 * the appearance check.
 */
final class CommonApi {

    private final Store store;
    private final String baseUrl;

    CommonApi(Store store, int port) {
        this.store = store;
        this.baseUrl = "http://127.0.0.1:" + port + "/";
    }

    void register(HttpApi http) {
        // {appSetType} → that setting; no body → all of them.
        http.route("api/freight/open/common/noToken/appSet", c -> {
            String type = c.str("appSetType");
            if (type == null) return store.seed.getAsJsonArray("settings");
            JsonObject set = setting(type);
            if (set == null) throw new HttpApi.ApiError(ERR, "设置不存在");
            return set;
        });
        http.route("api/freight/open/common/feedback", c -> {
            JsonObject f = c.params.deepCopy();
            if (c.need("content").trim().isEmpty()) throw new HttpApi.ApiError(ERR, "反馈内容不能为空");
            f.addProperty("driverId", c.driverId());
            f.addProperty("createTime", Store.now());
            store.feedback.add(f);
            return null;
        });
        http.route(DRIVER_PATH + "msgList", c -> {
            List<JsonObject> page = Store.page(c, Store.owned(store.messages, "receiveId", c.driverId()));
            JsonArray out = new JsonArray();
            for (JsonObject m : page) {
                out.add(m.deepCopy());
                m.addProperty("isRead", true);
                m.addProperty("readTime", Store.now());
            }
            return out;
        });
        http.route(DRIVER_PATH + "msgUnRead", c -> {
            int n = 0;
            for (JsonObject m : Store.owned(store.messages, "receiveId", c.driverId())) if (!m.get("isRead").getAsBoolean()) n++;
            return n;
        });
        http.route(DRIVER_PATH + "msgClear", c -> {
            store.messages.removeAll(Store.owned(store.messages, "receiveId", c.driverId()));
            return null;
        });
        http.route("api/file/upload", c -> fileView(upload(c)));
        http.route("api/file/uploadMedia", c -> str(upload(c), "url"));
        http.routePrefix("files/", c -> {
            String id = c.path.split("/")[1];
            byte[] bytes = store.fileBytes.get(id);
            if (bytes == null) throw new HttpApi.ApiError(404, "文件不存在");
            return new HttpApi.Raw(str(store.files.get(id), "contentType"), bytes);
        });
        http.route("h5/carMoney.png", c -> new HttpApi.Raw("image/png", rulesPicture()));
        http.routePrefix("h5/", c -> page(c));
        http.route(DRIVER_PATH + "noToken/vehicleModelRegister", c -> store.seed.getAsJsonArray("carTypes"));
        // Brands of the driver's service module, with their models.
        http.route("common/modelList", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.seed.getAsJsonArray("brands")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                JsonArray modules = (JsonArray) b.remove("_modules");
                if (c.str("moduleId") != null && !modules.toString().contains("\"" + c.str("moduleId") + "\"")) continue;
                out.add(b);
            }
            return out;
        });
        http.route(DRIVER_PATH + "evaluateList", c -> Store.page(c, Store.owned(store.evaluations, "driverId", c.driverId())));
        // The questions without their answers.
        http.route("driverExam/getExamList", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.seed.getAsJsonArray("exam")) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                q.remove("_answer");
                out.add(q);
            }
            return out;
        });
        // [{id, answer, driverId} ...]: every question answered right, or refused with the score.
        http.route("driverExam/check", c -> {
            JsonArray answers = Store.array(c.body);
            int right = 0, total = store.seed.getAsJsonArray("exam").size();
            for (JsonElement q : store.seed.getAsJsonArray("exam")) {
                for (JsonElement a : answers) {
                    if (str(q, "id").equals(str(a, "id")) && str(q, "_answer").equals(str(a, "answer"))) right++;
                }
            }
            if (right < total) throw new HttpApi.ApiError(ERR, "考试未通过，答对" + right + "/" + total + "题");
            c.driver().addProperty("_examPassed", true);
            JsonObject o = new JsonObject();
            o.addProperty("score", 100);
            return o;
        });
        http.route("od/driver/checkGrooming", c -> {
            JsonObject d = c.driver();
            if (!d.has("_grooming")) d.add("_grooming", new JsonArray());
            JsonObject g = new JsonObject();
            g.addProperty("groomingImg", c.need("groomingImg"));
            g.addProperty("createTime", Store.now());
            d.getAsJsonArray("_grooming").add(g);
            return null;
        });
    }

    /** The setting of [type] (its setType's code), or null. */
    private JsonObject setting(String type) {
        for (JsonElement e : store.seed.getAsJsonArray("settings")) {
            if (type.equals(str(e.getAsJsonObject().get("setType"), "code"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The multipart part "file", kept and served at files/{id}/{name}. */
    private JsonObject upload(HttpApi.Call c) {
        HttpApi.Part part = c.files.get("file");
        if (part == null || part.bytes.length == 0) throw new HttpApi.ApiError(ERR, "请选择要上传的文件");
        String id = store.id();
        String name = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("name", name);
        f.addProperty("url", baseUrl + "files/" + id + "/" + name);
        String lower = name.toLowerCase();
        f.addProperty("contentType", lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? "image/jpeg" : "1".equals(c.str("type")) ? "audio/mpeg" : "application/octet-stream");
        for (String k : new String[]{"storageType", "bizType", "folder", "type"}) if (c.str(k) != null) f.addProperty(k, c.str(k));
        store.files.put(id, f);
        store.fileBytes.put(id, part.bytes);
        return f;
    }

    static JsonObject fileView(JsonObject f) {
        JsonObject o = new JsonObject();
        o.add("id", f.get("id"));
        o.add("url", f.get("url"));
        return o;
    }

    /** The pages under h5/: the protocol (driverProtocolH5's page, the DRIVER_PROTOCOL text) and the invitation. */
    private Object page(HttpApi.Call c) {
        String title, body;
        if (c.path.equals("h5/share")) {
            JsonObject d = store.drivers.get(c.need("inviter"));
            if (d == null) throw new HttpApi.ApiError(404, "邀请人不存在");
            title = "邀请加入";
            body = str(d, "name") + "邀请你成为司机";
        } else {
            JsonObject set = c.path.equals("h5/protocol.html") ? setting("DRIVER_PROTOCOL") : null;
            if (set == null) throw new HttpApi.ApiError(404, "页面不存在");
            title = str(set, "remark");
            body = str(set, "valueStr");
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body.replace("\n", "<br>") + "</p></body></html>";
        return new HttpApi.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The billing rules as a picture: one bar per service type, as long as its starting fare. */
    private byte[] rulesPicture() {
        JsonArray types = store.seed.getAsJsonArray("serviceTypes");
        BufferedImage img = new BufferedImage(320, 40 + 40 * types.size(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x2D7BE5));
        for (int i = 0; i < types.size(); i++) {
            g.fillRect(20, 30 + 40 * i, (int) (Store.num(types.get(i).getAsJsonObject(), "startFee") * 8), 20);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
