/*
 * Stand-in for the app's back-end server (not the real one): a small HTTP server on 127.0.0.1 that
 * answers every API path the app calls from in-memory state (Store) seeded from
 * stubs/server/seed.json, and serves the three HTML pages the app opens (goods SKU picker, article,
 * user agreement) plus a tiny generated PNG for every /static/*.png picture and a small zip for every
 * /static/*.apk update package. Test-only code.
 */
package com.elbetra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers the app's API on the loopback address. start() binds an HttpServer on daemon threads and
 * does nothing if already started; with port 0 the system picks a free port, which port() then
 * reports. Each request goes to handle, which merges the query and form-encoded body parameters
 * into one map (body values win on equal keys) and hands known API paths to Store, whose JSON
 * result becomes the reply. Other paths get generated HTML pages, a 32x32 PNG coloured from the
 * path's hash, a zip package or a 404 JSON body, and a RuntimeException becomes a 500 JSON reply.
 * lastSmsCode, markPaidByWechat and setVersionCode read and change the same Store state.
 */
public class ApiServer {

    private final int requestedPort;
    private final Store store;
    private HttpServer server;
    private ExecutorService executor;
    private boolean verbose;

    public ApiServer(int port, File seed) {
        this.requestedPort = port;
        this.store = new Store(seed);
    }

    public synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + requestedPort, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** The bound port (the real one when constructed with 0). */
    public synchronized int port() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    /** The last SMS code "sent" to this phone, or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** Marks an unpaid order as paid through WeChat Pay (the billing side the stand-in cannot see). */
    public void markPaidByWechat(String orderNo) {
        store.markPaidByWechat(orderNo);
    }

    /** The version_code that /api/Home/download reports. */
    public void setVersionCode(int versionCode) {
        store.setVersionCode(versionCode);
    }

    public static void main(String[] args) {
        int port = Integer.getInteger("elbetra.port", 18080);
        File seed = new File(System.getProperty("elbetra.seed", "stubs/server/seed.json"));
        ApiServer s = new ApiServer(port, seed);
        s.verbose = true;
        s.start();
        System.out.println("Back-end stand-in listening on http://127.0.0.1:" + s.port() + " (seed " + seed.getAbsolutePath() + ")");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
            if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " " + params);
            if (store.has(path)) {
                send(ex, 200, "application/json; charset=utf-8", store.call(path, params, base).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/web/goodinfo.html")) {
                page(ex, goodsPage(params.get("id")));
            } else if (path.equals("/web/index.html")) {
                page(ex, articlePage(params.get("id")));
            } else if (path.equals("/index/index/agreement.html")) {
                page(ex, agreementPage());
            } else if (path.startsWith("/static/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.hashCode()));
            } else if (path.startsWith("/static/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(8)));
            } else {
                send(ex, 404, "application/json; charset=utf-8",
                        "{\"status\":404,\"msg\":\"接口不存在\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"status\":500,\"msg\":\"服务器错误\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void page(HttpExchange ex, String html) throws IOException {
        send(ex, html.contains("<!--404-->") ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ pages

    private static final String HEAD = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>%s</title><style>"
            + "body{font-family:sans-serif;margin:0;padding:12px;color:#333}img{max-width:100%%;display:block;margin:6px 0}"
            + ".price{color:#e4393c;font-size:20px}.sku{display:block;padding:8px;border:1px solid #ddd;margin:6px 0;border-radius:4px}"
            + "button{padding:8px 14px;font-size:16px}#ok{width:100%%;margin-top:14px;background:#e4393c;color:#fff;border:0}"
            + ".meta{color:#999;font-size:13px}</style></head><body>";

    private static String notFound(String what) {
        return String.format(HEAD, what) + "<!--404--><p>" + what + "</p></body></html>";
    }

    private String goodsPage(String id) {
        JSONObject g = store.goodsById(parseInt(id));
        if (g == null) return notFound("商品不存在");
        boolean diamonds = g.optInt("point_exchange_type") == 1;
        String pre = diamonds ? "" : "￥", post = diamonds ? "舞钻" : "";
        StringBuilder h = new StringBuilder(String.format(HEAD, esc(g.optString("goods_name"))));
        JSONArray pics = g.optJSONArray("picture");
        if (pics != null) for (int i = 0; i < pics.length(); i++) h.append("<img src=\"").append(esc(pics.optString(i))).append("\">");
        h.append("<h2 id=\"name\">").append(esc(g.optString("goods_name"))).append("</h2>")
                .append("<p class=\"price\">").append(pre).append(num(g.optDouble("price"))).append(post).append("</p>")
                .append("<p class=\"meta\">已售").append(g.optInt("sales")).append("</p>")
                .append("<p>").append(esc(g.optString("description"))).append("</p><h3>选择规格</h3><div id=\"skus\">");
        JSONArray skus = g.optJSONArray("skus");
        JSONArray js = new JSONArray();
        for (int i = 0; skus != null && i < skus.length(); i++) {
            JSONObject s = skus.optJSONObject(i);
            h.append("<label class=\"sku\"><input type=\"radio\" name=\"sku\" id=\"sku_").append(s.optInt("sku_id"))
                    .append("\" value=\"").append(i).append("\"").append(i == 0 ? " checked" : "").append("> ")
                    .append(esc(s.optString("sku_name"))).append(" <span class=\"price\">").append(pre)
                    .append(num(s.optDouble("price"))).append(post).append("</span></label>");
            js.put(s);
        }
        h.append("</div><p>数量 <button id=\"sub\" onclick=\"step(-1)\">-</button> ")
                .append("<input id=\"count\" type=\"number\" min=\"1\" value=\"1\" style=\"width:60px\"> ")
                .append("<button id=\"add\" onclick=\"step(1)\">+</button></p>")
                .append("<button id=\"ok\" onclick=\"choose()\">确定</button>")
                .append("<script>var skus=").append(js.toString()).append(";")
                .append("function count(){var c=parseInt(document.getElementById('count').value,10);return c>=1?c:1;}")
                .append("function step(d){document.getElementById('count').value=Math.max(1,count()+d);}")
                .append("function choose(){var r=document.querySelector('input[name=sku]:checked');if(!r){alert('请选择规格');return;}")
                .append("var s=skus[parseInt(r.value,10)];")
                .append("var data=JSON.stringify({sku_id:s.sku_id,sku_title:s.sku_name,sku_price:s.price,count:count()});")
                .append("if(window.wdhx&&window.wdhx.job){window.wdhx.job(data);}else{alert(data);}}")
                .append("</script></body></html>");
        return h.toString();
    }

    private String articlePage(String id) {
        JSONObject n = store.articleById(parseInt(id));
        if (n == null) return notFound("文章不存在");
        StringBuilder h = new StringBuilder(String.format(HEAD, esc(n.optString("title"))));
        h.append("<h2 id=\"title\">").append(esc(n.optString("title"))).append("</h2><p class=\"meta\">")
                .append(esc(n.optString("author"))).append(" ")
                .append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(n.optLong("create_time") * 1000))).append("</p>");
        JSONArray covers = n.optJSONArray("cover");
        if (covers != null) for (int i = 0; i < covers.length(); i++) h.append("<img src=\"").append(esc(covers.optString(i))).append("\">");
        for (String para : n.optString("content").split("\n")) h.append("<p>").append(esc(para)).append("</p>");
        if (n.optInt("is_money") == 1) {
            h.append("<p class=\"meta\">分享本文可获得").append(n.optInt("share_point")).append("舞钻奖励</p>");
        }
        return h.append("</body></html>").toString();
    }

    private String agreementPage() {
        StringBuilder h = new StringBuilder(String.format(HEAD, "用户协议")).append("<h2>用户协议</h2>");
        JSONArray paras = store.agreement();
        for (int i = 0; paras != null && i < paras.length(); i++) h.append("<p>").append(esc(paras.optString(i))).append("</p>");
        return h.append("</body></html>").toString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The update package the download url names: a zip (as an apk is) holding its own name. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/package.txt"));
            zip.write(name.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A 32x32 single-colour PNG, the colour taken from the seed. */
    private static byte[] png(int seed) throws IOException {
        int w = 32, h = 32;
        int rgb = 0x404040 | (seed & 0xBFBFBF);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
