/*
 * Stand-in for the app's server (the addresses in ApiUtils and AppUtils), which cannot be had.
 * Start it with: mvn -q compile exec:exec@server [-Dserve.port=8080]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.RegularUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's server on this machine. It holds the rules of rules.json (beside this file) plus the
 * rules users submit, each with its contributor; the reports; the e-mail registered for each
 * device; and a billing check that takes no payments, so everyone stays unpaid. It serves the
 * pay, purchase, update-log and feedback pages, and the day's poem. API answers are {code, msg}.
 * <p>
 * An endpoint is one {@code route(path, method)} line in the constructor and a method that takes
 * the request's form (query and body fields) and returns the body: JSON, or HTML when it starts
 * with "&lt;".
 */
public class ApiServer {

    /** One endpoint: the request's form in, the answer's body out. */
    public interface Endpoint {
        String answer(Map<String, String> form) throws Exception;
    }

    /** The key AESUtils decrypts the rule list with. */
    private static final byte[] KEY = "tv-rules-key-128".getBytes(StandardCharsets.UTF_8);

    /** Rules in the shape EngineActivity.getItem reads, plus "contributor". */
    public final List<JSONObject> rules = new CopyOnWriteArrayList<>();
    /** Reports of a rule (path, contact, content) and feedback (path ""). */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Device id to registered e-mail. */
    public final Map<String, String> users = new ConcurrentHashMap<>();

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final HttpServer http;

    public ApiServer(int port) throws Exception {
        JSONArray shipped = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/rules.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < shipped.length(); i++) {
            rules.add(shipped.getJSONObject(i));
        }
        route("/api", this::api);
        route("/api/data", this::data);
        route("/api/restore", this::restore);
        route("/pay", this::pay);
        route("/purchase", this::purchase);
        route("/update_log", this::updateLog);
        route("/feedback", this::feedback);
        route("/api/contributors", this::contributors);
        route("/api/poem", this::poem);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ApiServer(port).start();
        System.out.println("Serving on http://localhost:" + port);
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The billing check. No payments are taken here, so nobody has paid; only tests override it.
     */
    protected boolean paid(Map<String, String> form) {
        return false;
    }

    /** The modes of ApiUtils.API. */
    private String api(Map<String, String> form) throws Exception {
        String mode = form.getOrDefault(ApiUtils.MODE, "");
        String email = form.getOrDefault(ApiUtils.EMAIL, "");
        String id = form.getOrDefault(ApiUtils.ID, "");
        switch (mode) {
            case ApiUtils.COUNT:
                return answer(200, String.valueOf(rules.size()));
            case ApiUtils.GET:
                return answer(200, encrypt(new JSONArray(rules).toString()));
            case ApiUtils.ADD:
                if (!RegularUtils.isEmail(email) || id.isEmpty()) {
                    return answer(400, "An e-mail address and a device id are needed");
                }
                users.put(id, email);
                return answer(200, email + " is registered");
            case ApiUtils.PERMISSION:
                return answer(200, paid(form) ? "1" : "0");
            default:
                return answer(400, "Unknown mode: " + mode);
        }
    }

    /** A report of a rule, or a submitted rule. */
    private String data(Map<String, String> form) throws Exception {
        if (form.containsKey(ApiUtils.REPORT)) {
            report(form.get(ApiUtils.REPORT), form);
            return answer(200, "Report received, thank you");
        }
        String name = form.getOrDefault(ApiUtils.NAME, ""), path = form.getOrDefault(ApiUtils.PATH, "");
        if (name.isEmpty() || path.isEmpty()) {
            return answer(400, "A rule needs a name and a path");
        }
        for (JSONObject rule : rules) {
            if (rule.getString("path").equals(path)) {
                return answer(409, "There is a rule for " + path + " already");
            }
        }
        rules.add(new JSONObject().put("name", name).put("packageName", form.getOrDefault(ApiUtils.PKG, "null"))
                .put("path", path).put("inf", form.getOrDefault(ApiUtils.INF, "")).put("type", 0)
                .put("contributor", form.getOrDefault(ApiUtils.EMAIL, "")));
        return answer(200, "Rule received, thank you");
    }

    private String restore(Map<String, String> form) throws Exception {
        if (!ApiUtils.MIGRATION.equals(form.get(ApiUtils.MODE))) {
            return answer(400, "Unknown mode");
        }
        return answer(402, "No paid order has the trade number " + form.getOrDefault(ApiUtils.TRADE_NO, ""));
    }

    private String pay(Map<String, String> form) {
        return page("Plus", "<p>Plus for " + esc(form.getOrDefault(ApiUtils.EMAIL, ""))
                + "</p><p>This server takes no payments, so no order is ever paid.</p>");
    }

    /**
     * The purchase page, and the billing answer its scripts ask for: json() reports a paid order
     * as JSON; submit() places an order and shows the answer's msg when it is unpaid, which it
     * always is here.
     */
    private String purchase(Map<String, String> form) throws Exception {
        if (form.containsKey("order")) {
            return answer(402, "Not paid: this server takes no payments");
        }
        String id = esc(form.getOrDefault(ApiUtils.ID, ""));
        return page("Buy Plus", "<p>Plus for device " + id + "</p><p>Press the button below to pay.</p><script>"
                + "function order(kind, then) { var x = new XMLHttpRequest(); x.open('POST', '/purchase');"
                + " x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');"
                + " x.onload = function () { then(x.responseText, JSON.parse(x.responseText)); };"
                + " x.send('order=' + kind + '&id=" + id + "'); }"
                + "function json() { order('state', function (t, r) { if (r.code == 200) alert(t); }); }"
                + "function submit() { order('new', function (t, r) { alert(r.code == 200 ? t : r.msg); }); }"
                + "</script>");
    }

    private String updateLog(Map<String, String> form) {
        return page("Update log", "<h3>1.0</h3><ul><li>Rules sync with the server</li>"
                + "<li>Submit a rule, report a rule</li><li>Plus</li></ul>");
    }

    private String feedback(Map<String, String> form) throws Exception {
        if (form.containsKey(ApiUtils.CONTENT)) {
            report("", form);
            return page("Feedback", "<p>Thank you, your feedback is saved.</p>");
        }
        return page("Feedback", "<form method='post'><input name='contact' placeholder='E-mail (optional)'><br>"
                + "<textarea name='content' rows='6'></textarea><br><button>Send</button></form>");
    }

    /**
     * Contributors ranked by the rules they gave, most first and by name on a tie: page PAGE (from
     * 0) of SIZE entries (20 when SIZE is not above 0), as a JSON array of {name, count} in msg.
     */
    private String contributors(Map<String, String> form) throws Exception {
        Map<String, Integer> counts = new TreeMap<>();
        for (JSONObject rule : rules) {
            if (!rule.optString("contributor").isEmpty()) {
                counts.merge(rule.getString("contributor"), 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        int size = Integer.parseInt(form.getOrDefault(ApiUtils.SIZE, "0"));
        size = size > 0 ? size : 20;
        int page = Integer.parseInt(form.getOrDefault(ApiUtils.PAGE, "0"));
        JSONArray list = new JSONArray();
        for (int i = page * size; i < Math.min(ranked.size(), (page + 1) * size); i++) {
            list.put(new JSONObject().put("name", ranked.get(i).getKey()).put("count", ranked.get(i).getValue()));
        }
        return answer(200, list.toString());
    }

    /** The day's poem of poems.json (beside this file): the line in msg, and author. */
    private String poem(Map<String, String> form) throws Exception {
        JSONArray poems = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/poems.json")), StandardCharsets.UTF_8));
        return poems.getJSONObject(LocalDate.now().getDayOfYear() % poems.length()).put("code", 200).toString();
    }

    private void report(String path, Map<String, String> form) throws Exception {
        reports.add(new JSONObject().put("path", path).put("contact", form.getOrDefault(ApiUtils.CONTACT, ""))
                .put("content", form.getOrDefault(ApiUtils.CONTENT, "")));
    }

    public static String answer(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    /** Base64 of a random IV and the AES/CBC/PKCS5Padding cipher text, as AESUtils reads it. */
    public static String encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + data.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(data, 0, all, 16, data.length);
        return Base64.getEncoder().encodeToString(all);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Endpoint endpoint = routes.get(exchange.getRequestURI().getPath());
        String text;
        try {
            Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
            form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            text = endpoint == null ? answer(404, "Not found") : endpoint.answer(form);
        } catch (Exception e) {
            text = "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (text.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(endpoint == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String text) throws Exception {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }
}
