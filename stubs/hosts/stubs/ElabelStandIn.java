/*
 * Each request is parsed by its Content-Type into a CloudStandIn.Seen: multipart bodies are split
 * into files, form bodies are merged into the params, and any other body is kept under the empty
 * key. The request is then recorded in seen before anything is answered. The help page and stored
 * files are served directly, and every other path goes through answer, which reads and changes the
 * shared labels, orders and tokens maps. An Http thrown with a positive code sets the HTTP status,
 * while a negative code keeps HTTP 200 and puts the absolute value in the envelope status; any
 * other exception becomes a plain-text 500.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the e-label cloud (ApiUrls.BASE_URL, http://api.example, the /api/... paths RequestExecutor
 * sends with "Authorization: Bearer e_token") and for the e-label help page (http://help.example/help/index.html).
 * A plain HTTP server on 127.0.0.1 (free port). Answers are the envelope the e-label presenters read:
 * {"status":200,"success":true,"data":...,"message":""}; a request without a Bearer token the stand-in issued
 * gets HTTP 401. It keeps what it is told: a created label is then listed, a saved label is returned with its
 * data and preview, a deleted one is gone, a print job moves from waiting (1) to printed (0) after
 * {@link #queriesUntilPrinted} queries. Start: {@code new ElabelStandIn().start().pointAppHere()} (sets the
 * host.elabel and host.help settings); {@link #joinCloud} adds the e-label printer list
 * (/imc/printer/GetUser180Printers) to the main cloud stand-in.
 */
public class ElabelStandIn {

    private HttpServer server;
    public final List<CloudStandIn.Seen> seen = Collections.synchronizedList(new ArrayList<>());
    /** Tokens issued by /api/accounts/token. */
    public final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    /** Labels by id; each has id, name, width, height, radius, category (1 mine, 2 draft), data, previewPath, creationTime. */
    public final Map<Integer, JSONObject> labels = new ConcurrentHashMap<>();
    /** Print jobs by orderId: {labelId, deviceId, copies, paperInterval, queries}. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Files it serves (previews, icons). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public int queriesUntilPrinted = 1;
    private int nextId = 1;

    public ElabelStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        files.put("/files/icon-star.png", png(0x1E88E5));
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's e-label host and help page (the app.net.Hosts settings) at this stand-in. */
    public ElabelStandIn pointAppHere() {
        System.setProperty("host.elabel", url());
        System.setProperty("host.help", url());
        return this;
    }

    /** The main cloud's e-label printer list: the printers bound there. */
    public ElabelStandIn joinCloud(CloudStandIn cloud) {
        cloud.routeLoggedIn("/imc/printer/GetUser180Printers", r -> cloud.printers);
        return this;
    }

    /** Adds a label as if it had been saved before. */
    public synchronized JSONObject addLabel(String name, int width, int height, int category, String data) throws Exception {
        int id = nextId++;
        JSONObject l = new JSONObject().put("id", id).put("name", name).put("width", width).put("height", height).put("radius", 0)
                .put("category", category).put("data", data == null ? "" : data).put("previewPath", url() + "/files/icon-star.png")
                .put("creationTime", System.currentTimeMillis() / 1000).put("lastModificationTime", "");
        labels.put(id, l);
        return l;
    }

    /** The last request seen on a path, or null. */
    public CloudStandIn.Seen last(String method, String path) {
        synchronized (seen) {
            for (int i = seen.size() - 1; i >= 0; i--)
                if (seen.get(i).path.equals(path) && seen.get(i).method.equals(method)) return seen.get(i);
        }
        return null;
    }

    private static final Pattern LABEL = Pattern.compile("/api/labels/(\\d+)(/save|/print)?");

    private Object answer(CloudStandIn.Seen r) throws Exception {
        String p = r.path;
        if (p.equals("/api/accounts/token")) {
            String phone = r.params.get("phoneNumber");
            if (phone == null || phone.isEmpty()) return refuse(400, "手机号不能为空");
            String token = "e-" + phone + "-" + tokens.size();
            tokens.add(token);
            return token;
        }
        String auth = r.headers.get("authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) throw new Http(401, "未登录");
        if (p.equals("/api/icons")) {
            return new JSONArray().put(new JSONObject().put("name", "常用")
                    .put("items", new JSONArray().put(new JSONObject().put("path", url() + "/files/icon-star.png"))));
        }
        if (p.equals("/api/printtasks/query")) {
            JSONObject o = orders.get(String.valueOf(r.params.get("orderId")));
            if (o == null) return refuse(404, "订单不存在");
            int q = o.getInt("queries") + 1;
            o.put("queries", q);
            boolean done = q >= queriesUntilPrinted;
            return new JSONObject().put("orderId", o.getString("orderId")).put("status", done ? 0 : 1).put("message", done ? "打印完成" : "等待打印");
        }
        if (p.equals("/api/labels")) {
            switch (r.method) {
                case "GET": return list(r);
                case "POST": {
                    JSONObject in = new JSONObject(r.params.get(""));
                    if (in.optString("name").isEmpty()) return refuse(400, "名称不能为空");
                    return addLabel(in.getString("name"), in.optInt("width"), in.optInt("height"), 2, "").put("radius", in.optInt("radius"));
                }
                case "DELETE":
                    for (String id : r.params.get("ids").split(",")) labels.remove(Integer.parseInt(id.trim()));
                    return "";
            }
        }
        Matcher m = LABEL.matcher(p);
        if (m.matches()) {
            JSONObject l = labels.get(Integer.parseInt(m.group(1)));
            if (l == null) return refuse(404, "标签不存在");
            if (m.group(2) == null && r.method.equals("PUT")) {
                JSONObject in = new JSONObject(r.params.get(""));
                for (String k : new String[]{"name", "width", "height", "radius"}) if (in.has(k)) l.put(k, in.get(k));
                return l;
            }
            if ("/save".equals(m.group(2))) return save(l, r);
            if ("/print".equals(m.group(2))) {
                JSONObject in = new JSONObject(r.params.get(""));
                if (in.optString("deviceId").isEmpty()) return new JSONObject().put("status", 2).put("message", "请选择打印机").put("orderId", "");
                String orderId = "o" + (orders.size() + 1);
                orders.put(orderId, new JSONObject().put("orderId", orderId).put("labelId", l.getInt("id")).put("deviceId", in.getString("deviceId"))
                        .put("copies", in.optInt("copies")).put("paperInterval", in.optInt("paperInterval")).put("queries", 0));
                return new JSONObject().put("orderId", orderId).put("status", 1).put("message", "已提交打印");
            }
        }
        throw new Http(404, "no such path");
    }

    private Object list(CloudStandIn.Seen r) throws Exception {
        int category = Integer.parseInt(r.params.getOrDefault("category", "1"));
        String query = r.params.getOrDefault("query", "");
        int skip = Integer.parseInt(r.params.getOrDefault("skip", "0")), count = Integer.parseInt(r.params.getOrDefault("count", "20"));
        List<Integer> ids = new ArrayList<>(labels.keySet());
        Collections.sort(ids);
        JSONArray items = new JSONArray();
        int matched = 0;
        for (int id : ids) {
            JSONObject l = labels.get(id);
            if (l.getInt("category") != category || !l.getString("name").contains(query)) continue;
            if (matched++ >= skip && items.length() < count) items.put(l);
        }
        return new JSONObject().put("items", items).put("totalCount", matched);
    }

    private Object save(JSONObject l, CloudStandIn.Seen r) throws Exception {
        JSONObject target = l;
        if ("true".equals(r.params.get("moveToMySelf"))) {
            target = addLabel(l.getString("name"), l.getInt("width"), l.getInt("height"), 1, null).put("radius", l.optInt("radius"));
        } else {
            if (r.params.containsKey("Name")) {
                l.put("name", r.params.get("Name")).put("width", Integer.parseInt(r.params.get("Width")))
                        .put("height", Integer.parseInt(r.params.get("Height"))).put("radius", Integer.parseInt(r.params.get("Radius")));
            }
        }
        target.put("data", r.params.getOrDefault("data", ""));
        for (String key : r.files.keySet()) {
            String file = "/files/" + target.getInt("id") + "-" + key.replace('/', '-');
            files.put(file, r.files.get(key));
            if (key.startsWith("preview/")) target.put("previewPath", url() + file);
        }
        return target;
    }

    private static Object refuse(int status, String msg) throws Http {
        throw new Http(-status, msg);
    }

    /** An answer other than 200: HTTP status (code > 0) or envelope status (code < 0). */
    private static class Http extends Exception {
        final int code;
        Http(int code, String msg) { super(msg); this.code = code; }
    }

    private void handle(HttpExchange ex) throws IOException {
        CloudStandIn.Seen req = new CloudStandIn.Seen();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        CloudStandIn.parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = CloudStandIn.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) CloudStandIn.parseMultipart(body, type, req);
        else if (type != null && type.startsWith("application/x-www-form-urlencoded")) CloudStandIn.parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
        else if (body.length > 0) req.params.put("", new String(body, StandardCharsets.UTF_8));
        seen.add(req);
        if (req.path.equals("/help/index.html")) {
            CloudStandIn.reply(ex, 200, "text/html; charset=utf-8", "<html><body><h1>操作说明</h1><a href=\"/files/icon-star.png\">下载</a></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] file = files.get(req.path);
        if (file != null) { CloudStandIn.reply(ex, 200, "image/png", file); return; }
        JSONObject env = new JSONObject();
        int http = 200;
        try {
            try {
                env.put("status", 200).put("success", true).put("message", "").put("data", answer(req));
            } catch (Http h) {
                if (h.code > 0) http = h.code;
                env.put("status", Math.abs(h.code)).put("success", false).put("message", h.getMessage()).put("data", h.getMessage());
            }
        } catch (Exception e) {
            CloudStandIn.reply(ex, 500, "text/plain", String.valueOf(e).getBytes());
            return;
        }
        CloudStandIn.reply(ex, http, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(int rgb) {
        try {
            BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 24; x++) for (int y = 0; y < 24; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
