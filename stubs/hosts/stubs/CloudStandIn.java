package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's cloud servers: the /imc/... API (MyConstants.GET_BASE_URL, http://api.example),
 * ApiRequest's default host (http://app.example), the e-label API, the cloud print host, the file/APK downloads
 * (http://203.0.113.1/ftp..., files put in {@link #files}) and the help pages (any *.html path).
 * A plain HTTP server on 127.0.0.1 (free port). Every /imc answer is the envelope BasePresenter reads:
 * {"Status":1,"Message":"","Data":...} (Status 1 = ok, 0 = Message is shown, 401 = the ClientToken of the
 * Zalvobex-Header is not valid). It keeps what it is told: a bound printer is then listed, a login token is
 * then valid; it binds only the printers it knows ({@link #knownPrinters}). An uploaded document comes back as a
 * PDF: a PDF with its own pages, an image on a page, any other type (no library here converts it) one blank page.
 * Each answer closes its connection. Area helpers add their paths with {@link #route}. Start:
 * {@code new CloudStandIn().start()}, then point the app at it with {@link #pointAppHere()}.
 */
public class CloudStandIn {

    /** One request as the stand-in saw it. */
    public static class Seen {
        public String method, path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The ClientToken of the Zalvobex-Header, or null. */
        public String token() {
            String h = headers.get("zalvobex-header");
            if (h == null) return null;
            for (String part : h.split(";")) if (part.startsWith("ClientToken=")) return part.substring(12);
            return null;
        }
        @Override public String toString() { return method + " " + path + " " + params; }
    }

    /** Answers one path; returns the Data of the envelope (a JSONArray/JSONObject/String), or throws Refused. */
    public interface Route { Object answer(Seen req) throws Exception; }

    /** Thrown by a route to answer with another Status and a Message. */
    public static class Refused extends Exception {
        final int status;
        public Refused(int status, String msg) { super(msg); this.status = status; }
    }

    public static final int STATUS_TOKEN_INVALID = 401;

    private HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Set<String> loginPaths = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> rawPaths = Collections.synchronizedSet(new HashSet<>());
    /** e-label API: bearer tokens issued, and the labels saved. */
    public final Set<String> labelTokens = Collections.synchronizedSet(new HashSet<>());
    public final JSONArray labels = new JSONArray();
    public final List<Seen> seen = Collections.synchronizedList(new ArrayList<>());
    /** Tokens the stand-in treats as logged in. */
    public final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    /** Files served for downloads: path (e.g. "/ftp/x.pdf", "/apk/app.apk") to bytes. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** What it keeps. */
    public final JSONArray printers = new JSONArray(), userApps = new JSONArray(), apps = new JSONArray(), ads = new JSONArray();
    /** The codes of the printers that exist (a run or test adds them): BindPrinter refuses any other code. */
    public final Set<String> knownPrinters = Collections.synchronizedSet(new HashSet<>());
    public String apkUrl = "";
    /** Cloud print jobs received (/imc/user/print, /imc/user/DocPrint), and the file-server account it hands out. */
    public final List<Seen> printJobs = Collections.synchronizedList(new ArrayList<>());
    public String ftpUser = "ftpuser", ftpPassword = "ftppwd";

    public CloudStandIn() {
        try {
            ads.put(new JSONObject().put("AdId", 1).put("AdName", "stand-in ad").put("AdImgUrl", "").put("AdDetailsUrl", "").put("AdRemarks", ""));
            apps.put(new JSONObject().put("AppId", 1).put("AppName", "stand-in app").put("IconUrl", "").put("LinkUrl", "").put("AppIntroduction", "").put("IsBind", 0));
        } catch (Exception e) { throw new RuntimeException(e); }
        route("/imc/sys/CheckAppVersion", r -> apkUrl);
        route("/imc/printer/GetAd", r -> ads);
        route("/imc/printer/GetApp", r -> apps);
        routeLoggedIn("/imc/sys/Logout", r -> { tokens.remove(r.token()); return ""; });
        routeLoggedIn("/imc/printer/GetUserPrinters", r -> printers);
        routeLoggedIn("/imc/printer/GetUser535Printers", r -> printers);
        routeLoggedIn("/imc/printer/GetPrintRelationApp", r -> userApps);
        routeLoggedIn("/imc/printer/BindPrinter", r -> {
            String code = r.params.get("PrinterCode");
            if (code == null || code.isEmpty()) throw new Refused(0, "打印机编码不能为空");
            if (!knownPrinters.contains(code)) throw new Refused(0, "打印机不存在");
            if (indexOf(code) < 0)
                printers.put((new JSONObject().put("PrinterCode", code).put("PrinterName", "P-" + code).put("PrinterType", 3)
                        .put("IsAdmin", 1).put("IsRemote", 0).put("PrinterStatus", 0).put("BindEmail", "").put("CartridgeVol", 100)));
            return (new JSONObject().put("PrintType", 3));
        });
        routeLoggedIn("/imc/printer/RemoveBind", r -> {
            int i = indexOf(r.params.get("PrinterCode"));
            if (i >= 0) printers.remove(i);
            return "";
        });
        routeLoggedIn("/imc/user/print", r -> { printJobs.add(r); return ""; });
        routeLoggedIn("/imc/user/DocPrint", r -> { printJobs.add(r); return ""; });
        // the account CipherUtil.decrypt reads: DES/CBC, the app's placeholder key and IV, Base64
        route("/imc/sys/getFileToken", r -> {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec("KEY_HERE".getBytes(), "DES"),
                    new javax.crypto.spec.IvParameterSpec("!~#$%^8&".getBytes()));
            return java.util.Base64.getEncoder().encodeToString(c.doFinal((ftpUser + ";" + ftpPassword).getBytes(StandardCharsets.UTF_8)));
        });
        // an uploaded document is converted to a PDF of the same name (see converted) and served for download under /ftp<FilePath>
        routeLoggedIn("/imc/user/uploadFiles", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                String name = f.getKey().substring(f.getKey().indexOf('/') + 1);
                String path = "/upload/" + System.nanoTime() + "/" + name.replaceAll("\\.[^.]*$", "") + ".pdf";
                try (PDDocument doc = converted(f.getValue()); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    doc.save(out);
                    files.put("/ftp" + path, out.toByteArray());
                    list.put(new JSONObject().put("FilePath", path).put("FileName", name).put("FileId", String.valueOf(files.size()))
                            .put("FileType", 2).put("PageSize", doc.getNumberOfPages()));
                }
            }
            return new JSONObject().put("PrintFiles", list);
        });
        routeRaw("/api/accounts/token", r -> {
            String token = "e-" + Math.abs(first(r, "phoneNumber").hashCode());
            labelTokens.add(token);
            return label(200, token);
        });
        routeRaw("/api/icons", r -> label(200, new JSONArray().put(new JSONObject().put("name", "stand-in").put("items", new JSONArray()))));
        routeRaw("/api/labels", r -> {
            String auth = r.headers.get("authorization");
            if (auth == null || !labelTokens.contains(auth.replace("Bearer ", ""))) return label(401, "登录已失效");
            if ("POST".equals(r.method)) {
                JSONObject l = new JSONObject(r.params.get("")).put("id", labels.length() + 1);
                labels.put(l);
                return label(200, l);
            }
            return label(200, new JSONObject().put("items", labels));
        });
        homeRoutes();
        accountRoutes(); // login / my
        // printer settings: admin, remote flag, e-mail, name, whitelist, homework bindings, firmware check
        PrinterSettingsStandIn.addCloudRoutes(this);
    }

    /** As route, but the answer is sent as it is (the e-label API's own envelope {status, data, success, message}). */
    public CloudStandIn routeRaw(String path, Route route) { rawPaths.add(path); return route(path, route); }

    /** Adds or replaces the answer for a path. */
    public CloudStandIn route(String path, Route route) { routes.put(path, route); return this; }

    /** As route, but the Zalvobex-Header must carry a token the stand-in issued (else Status 401). */
    public CloudStandIn routeLoggedIn(String path, Route route) { loginPaths.add(path); return route(path, route); }

    public CloudStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() { if (server != null) server.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    /** Points the app's cloud hosts (the app.net.Hosts settings) at this stand-in. */
    public CloudStandIn pointAppHere() {
        for (String key : new String[]{"host.api", "host.app", "host.elabel", "host.cloudprint", "host.help"}) System.setProperty(key, url());
        System.setProperty("host.ftp", url() + "/ftp");
        return this;
    }

    /** The last request seen on a path, or null. */
    public Seen last(String path) {
        synchronized (seen) {
            for (int i = seen.size() - 1; i >= 0; i--) if (seen.get(i).path.equals(path)) return seen.get(i);
        }
        return null;
    }

    private int indexOf(String code) {
        for (int i = 0; i < printers.length(); i++) if (printers.optJSONObject(i).optString("PrinterCode").equals(code)) return i;
        return -1;
    }

    private static JSONObject label(int status, Object data) throws Exception {
        return new JSONObject().put("status", status).put("data", data).put("success", status == 200).put("message", status == 200 ? "" : String.valueOf(data));
    }

    private static String first(Seen r, String... keys) {
        for (String k : keys) if (r.params.get(k) != null) return r.params.get(k);
        return "";
    }

    /**
     * An uploaded document as the cloud converts it: a PDF keeps its own pages, an image (one ImageIO reads) is put on a
     * page; a type that no library here converts (Word, Excel, ...) becomes one blank page.
     */
    private static PDDocument converted(byte[] upload) throws IOException {
        if (new String(upload, 0, Math.min(5, upload.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) return PDDocument.load(upload);
        PDDocument doc = new PDDocument();
        PDPage page = new PDPage();
        doc.addPage(page);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(upload));
        if (image != null) {
            PDRectangle box = page.getMediaBox();
            float scale = Math.min(box.getWidth() / image.getWidth(), box.getHeight() / image.getHeight());
            float w = image.getWidth() * scale, h = image.getHeight() * scale;
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.drawImage(LosslessFactory.createFromImage(doc, image), 0, box.getHeight() - h, w, h);
            }
        }
        return doc;
    }

    private void handle(HttpExchange ex) throws IOException {
        Seen req = new Seen();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) parseMultipart(body, type, req);
        else if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
        else if (body.length > 0) req.params.put("", new String(body, StandardCharsets.UTF_8));
        seen.add(req);
        byte[] file = files.get(req.path);
        if (file != null) { reply(ex, 200, "application/octet-stream", file); return; }
        if (req.path.endsWith(".html")) {
            reply(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>stand-in page</h1>" + req.path + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Route route = routes.get(req.path);
        if (route == null) { reply(ex, 404, "text/plain", "no such path".getBytes()); return; }
        JSONObject env = new JSONObject();
        try {
            try {
                if (loginPaths.contains(req.path) && (req.token() == null || !tokens.contains(req.token())))
                    throw new Refused(STATUS_TOKEN_INVALID, "登录已失效,请重新登录");
                Object data = route.answer(req);
                if (rawPaths.contains(req.path)) env = (JSONObject) data;
                else env.put("Status", 1).put("Message", "").put("Data", data);
            } catch (Refused r) {
                env.put("Status", r.status).put("Message", r.getMessage()).put("Data", r.getMessage());
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes());
            return;
        }
        reply(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An answer of the stand-ins' HTTP servers (this one, ElabelStandIn, PrinterPageStandIn). */
    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // the app's HTTP client then never reuses a connection the server closed
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    /** The parts of a multipart body (CloudStandIn's and ElabelStandIn's): files into req.files, fields into req.params. */
    static void parseMultipart(byte[] body, String type, Seen req) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = new String(part.substring(0, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8); // the app writes names in UTF-8
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fn.find()) {
                req.files.put(name.group(1) + "/" + fn.group(1), bytes);
                req.params.put(name.group(1), fn.group(1));
            } else {
                req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // home: app status, the apps linked to a printer -------------------------------------------------
    /** GetAppStatus's answer per app id (1 = available, else taken down); ids not listed are 1. */
    public final Map<Integer, Integer> appStatus = new ConcurrentHashMap<>();
    /** The ids of the apps linked to each printer code (BindPrintApp); "my apps" are the apps linked to any. */
    public final Map<String, Set<Integer>> printerApps = new ConcurrentHashMap<>();

    private void homeRoutes() {
        route("/imc/printer/GetAppStatus", r -> String.valueOf(appStatus.getOrDefault(Integer.valueOf(first(r, "appId")), 1)));
        routeLoggedIn("/imc/printer/GetPrintApp", r -> {
            String code = r.params.get("PrinterCode");
            if (indexOf(code) < 0) throw new Refused(0, "打印机未绑定");
            Set<Integer> linked = printerApps.getOrDefault(code, Collections.emptySet());
            JSONArray out = new JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = new JSONObject(apps.getJSONObject(i).toString());
                out.put(app.put("IsBind", linked.contains(app.optInt("AppId")) ? 1 : 0));
            }
            return out;
        });
        routeLoggedIn("/imc/printer/BindPrintApp", r -> {
            String code = r.params.get("PrinterCode");
            if (indexOf(code) < 0) throw new Refused(0, "打印机未绑定");
            Set<Integer> ids = new HashSet<>();
            for (String id : first(r, "AppId").split(",")) if (!id.trim().isEmpty()) ids.add(Integer.valueOf(id.trim()));
            printerApps.put(code, ids);
            Set<Integer> all = new HashSet<>();
            for (Set<Integer> s : printerApps.values()) all.addAll(s);
            synchronized (userApps) {
                while (userApps.length() > 0) userApps.remove(0);
                for (int i = 0; i < apps.length(); i++)
                    if (all.contains(apps.getJSONObject(i).optInt("AppId"))) userApps.put(new JSONObject(apps.getJSONObject(i).toString()).put("IsBind", 1));
            }
            return "";
        });
    }
    // end home
    // ---- login / my: accounts, SMS codes, WeChat, password reset, feedback -------------------------------
    // Kept: the last SMS code sent to each phone (smsCodes), the users (phone -> user JSON with its
    // Password, OpenId), the feedback texts. WeChat codes come from WeChatStandIn: "wx-code-<openId>".

    /** Phone -> the last SMS code sent to it (4 digits). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Phone -> user {Mobile, UserId, NickName, HeadImgurl, OpenId, Password (null until set)}. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** Phone -> the token StartResetPwd issued for ResetPwd. */
    public final Map<String, String> resetTokens = new ConcurrentHashMap<>();
    public final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<>());

    private void accountRoutes() {
        route("/imc/sys/GetVerifyCode", r -> {
            String mobile = r.params.getOrDefault("Mobile", "");
            if (!mobile.matches("1[3-9]\\d{9}")) throw new Refused(0, "手机号码不正确");
            smsCodes.put(mobile, String.valueOf(1000 + new java.util.Random().nextInt(9000)));
            return "";
        });
        route("/imc/sys/Login", r -> {
            String type = r.params.getOrDefault("LoginType", "");
            String mobile = r.params.getOrDefault("Mobile", "");
            if ("3".equals(type)) {
                String code = r.params.getOrDefault("Code", "");
                if (!code.startsWith("wx-code-")) throw new Refused(0, "微信授权失败");
                String openId = code.substring(8);
                for (JSONObject u : users.values())
                    if (openId.equals(u.optString("OpenId"))) return session(u, u.isNull("Password") ? "1" : "0");
                return new JSONObject().put("OpenId", openId).put("NickName", "微信用户").put("HeadImgurl", "").put("Mobile", "");
            }
            if ("2".equals(type)) {
                JSONObject u = users.get(mobile);
                if (u == null || u.isNull("Password") || !u.getString("Password").equals(r.params.get("Password")))
                    throw new Refused(0, "账号或密码错误");
                return session(u, "0");
            }
            checkCode(mobile, r.params.get("Code"));
            return session(user(mobile), "0");
        });
        route("/imc/sys/BindWxMobile", r -> {
            String mobile = r.params.getOrDefault("Mobile", "");
            checkCode(mobile, r.params.get("Code"));
            JSONObject u = user(mobile);
            u.put("OpenId", r.params.get("OpenId")).put("NickName", r.params.get("NickName")).put("HeadImgurl", r.params.get("HeadImgurl"));
            return session(u, "0");
        });
        route("/imc/sys/StartResetPwd", r -> {
            String mobile = r.params.getOrDefault("Mobile", "");
            checkCode(mobile, r.params.get("Code"));
            if (!users.containsKey(mobile)) throw new Refused(0, "该手机号未注册");
            String token = "reset-" + Math.abs((mobile + System.nanoTime()).hashCode());
            resetTokens.put(mobile, token);
            return new JSONObject().put("Mobile", mobile).put("AccessToken", token);
        });
        route("/imc/sys/ResetPwd", r -> {
            String mobile = r.params.getOrDefault("Mobile", ""), token = r.params.get("AccessToken");
            JSONObject u = users.get(mobile);
            if (u == null || !(token != null && (token.equals(resetTokens.get(mobile)) || token.equals(u.optString("AccessToken")))))
                throw new Refused(0, "验证已失效，请重新获取验证码");
            resetTokens.remove(mobile);
            u.put("Password", r.params.get("Password"));
            return "";
        });
        routeLoggedIn("/imc/sys/Feedback", r -> {
            JSONObject f = new JSONObject().put("Content", r.params.get("Content")).put("Contact", r.params.get("Contact"));
            feedbacks.add(f);
            return "";
        });
        routeLoggedIn("/imc/device/bindAdminMobile", r -> {
            String mobile = r.params.getOrDefault("Mobile", "");
            checkCode(mobile, r.params.get("Code"));
            int i = indexOf(r.params.get("PrinterCode"));
            if (i < 0) throw new Refused(0, "打印机不存在");
            printers.getJSONObject(i).put("AdminMobile", mobile);
            return "";
        });
    }

    private void checkCode(String mobile, String code) throws Refused {
        if (code == null || !code.equals(smsCodes.get(mobile))) throw new Refused(0, "验证码错误");
        smsCodes.remove(mobile);
    }

    private JSONObject user(String mobile) throws Exception {
        JSONObject u = users.get(mobile);
        if (u == null) {
            u = new JSONObject().put("Mobile", mobile).put("UserId", users.size() + 1).put("NickName", mobile)
                    .put("HeadImgurl", "").put("OpenId", "").put("Password", JSONObject.NULL);
            users.put(mobile, u);
        }
        return u;
    }

    /** A new login token for the user; the answer is the user without its password. */
    private JSONObject session(JSONObject u, String check) throws Exception {
        String token = "token-" + Math.abs((u.getString("Mobile") + System.nanoTime()).hashCode());
        tokens.add(token);
        u.put("AccessToken", token);
        JSONObject answer = new JSONObject(u.toString());
        answer.remove("Password");
        return answer.put("Check", check);
    }
    // ---- end login / my

    // print: document printing and the cloud print service (FileUploadPresenter) --------------------------------
    /** Tasks the cloud print service was sent (PrintFileToImage): cus_orderid to the request. */
    public final Map<String, Seen> printTasks = new ConcurrentHashMap<>();

    /** Adds the cloud print service's routes. */
    public CloudStandIn printRoutes() {
        // the cloud print service (host.cloudprint) answers in its own shape: a task is taken, then reported printed
        routeRaw("/mcp/v2/sys/PrintFileToImage", r -> {
            printTasks.put(r.params.get("cus_orderid"), r);
            return new JSONObject().put("return_code", 0).put("return_msg", "ok").put("return_data", "ok").put("printer_state",
                    new JSONArray().put(new JSONObject().put("printer_code", r.params.get("device_ids")).put("status_code", 1).put("status_msg", "")));
        });
        routeRaw("/mcp/v2/sys/QueryPrintTaskStatus", r -> {
            Seen task = printTasks.get(r.params.get("cus_orderid"));
            if (task == null) return new JSONObject().put("return_code", 1).put("return_msg", "任务不存在");
            return new JSONObject().put("return_code", 0).put("return_msg", "ok").put("return_data", new JSONArray().put(new JSONObject()
                    .put("cus_orderid", r.params.get("cus_orderid")).put("device_id", task.params.get("device_ids")).put("order_id", "1")
                    .put("order_status", 2).put("result_code", "1").put("result_msg", "打印完成")));
        });
        return this;
    }
    // end print
}
