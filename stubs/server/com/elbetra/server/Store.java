/*
 * Stand-in for the app's back-end server (not the real one): the in-memory state, seeded from
 * stubs/server/seed.json, and the rules of every API path the app calls (accounts, tokens,
 * SMS codes, balances, orders, refunds, addresses, bank cards, withdrawals, messages, news, sites).
 * ApiServer carries the HTTP side; every call here runs under this object's lock.
 */
package com.elbetra.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Store {

    /** A refused call: answered with a non-zero status and this message. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refused(int status, String msg) {
            super(msg, null, false, false);
            this.status = status;
        }
    }

    /** One page of a paged list. */
    static final class Paged {
        final JSONArray rows;
        final int current, last;

        Paged(JSONArray rows, int current, int last) {
            this.rows = rows;
            this.current = current;
            this.last = last;
        }
    }

    private interface Handler {
        Object handle(Map<String, String> p) throws JSONException;
    }

    private final Map<String, Handler> routes = new HashMap<>();
    /** Paths whose data is a list: a refusal answers data [] so the app's getJSONArray still works. */
    private final Set<String> listPaths = new HashSet<>();
    private final Map<String, String> successMsg = new HashMap<>();

    private final JSONObject settings;
    private final JSONArray users, regions, addresses, categories, goods, banks, banners, news, messages,
            pointRecords, cashRecords, sites, checkins, wuliu, orders;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> pendingSms = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int orderSeq = 0;
    /** http://host:port of the request being answered, for absolute image and page urls. */
    private String base = "";

    Store(File seedFile) {
        JSONObject seed;
        try {
            seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + seedFile.getAbsolutePath(), e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad seed " + seedFile.getAbsolutePath() + ": " + e.getMessage(), e);
        }
        settings = seed.optJSONObject("settings");
        users = arr(seed, "users");
        regions = arr(seed, "regions");
        addresses = arr(seed, "addresses");
        categories = arr(seed, "categories");
        goods = arr(seed, "goods");
        banks = arr(seed, "banks");
        banners = arr(seed, "banners");
        news = arr(seed, "news");
        messages = arr(seed, "messages");
        pointRecords = arr(seed, "point_records");
        cashRecords = arr(seed, "cash_records");
        sites = arr(seed, "sites");
        checkins = arr(seed, "checkins");
        wuliu = arr(seed, "wuliu");
        orders = arr(seed, "orders");
        try {
            long today = LocalDate.now(ZoneId.systemDefault()).toEpochDay();
            for (JSONObject c : rows(checkins)) c.put("day", today - c.optLong("days_ago"));
            for (JSONObject o : rows(orders)) completeOrder(o);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad seed: " + e.getMessage(), e);
        }
        defineRoutes();
    }

    // ------------------------------------------------------------------ entry points

    synchronized boolean has(String path) {
        return routes.containsKey(path);
    }

    /** Answers one API call: {"status","msg","data"[,"page"]}. */
    synchronized JSONObject call(String path, Map<String, String> params, String base) {
        this.base = base;
        JSONObject out = new JSONObject();
        try {
            try {
                Object data = routes.get(path).handle(params);
                out.put("status", 0);
                out.put("msg", successMsg.getOrDefault(path, "操作成功"));
                if (data instanceof Paged) {
                    Paged pg = (Paged) data;
                    out.put("data", pg.rows);
                    out.put("page", new JSONObject().put("current_page", pg.current).put("last_page", pg.last));
                } else {
                    out.put("data", data == null ? new JSONObject() : data);
                }
            } catch (Refused r) {
                out.put("status", r.status);
                out.put("msg", r.getMessage());
                out.put("data", listPaths.contains(path) ? new JSONArray() : new JSONObject());
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                out.put("status", 500);
                out.put("msg", "服务器错误");
                out.put("data", listPaths.contains(path) ? new JSONArray() : new JSONObject());
            }
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        return out;
    }

    synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** WeChat Pay reported the order paid (only a test knows this). */
    synchronized void markPaidByWechat(String orderNo) {
        JSONObject o = first(orders, r -> orderNo.equals(r.optString("order_no")));
        if (o == null) throw new IllegalArgumentException("no order " + orderNo);
        if (o.optInt("order_status") == 0) {
            try {
                markPaid(o, 2);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    synchronized void setVersionCode(int versionCode) {
        try {
            settings.put("version_code", versionCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized JSONObject goodsById(int id) {
        return byId(goods, "goods_id", id);
    }

    synchronized JSONObject articleById(int id) {
        return byId(news, "id", id);
    }

    synchronized JSONArray agreement() {
        return settings.optJSONArray("agreement");
    }

    // ------------------------------------------------------------------ routes

    private void route(String path, boolean list, String okMsg, Handler h) {
        routes.put(path, h);
        if (list) listPaths.add(path);
        if (okMsg != null) successMsg.put(path, okMsg);
    }

    private void defineRoutes() {
        // ---- login
        route("/api/Login/passLogin", false, "登录成功", p -> {
            String phone = need(p, "phone", "请输入手机号");
            String password = need(p, "password", "请输入密码");
            JSONObject u = first(users, r -> phone.equals(r.optString("phone")));
            if (u == null) throw refused("该手机号未注册");
            if (u.optString("password").isEmpty() || !password.equals(u.optString("password"))) throw refused("密码错误");
            return session(u);
        });
        route("/api/Login/sendsms", false, "验证码已发送", p -> {
            String phone = phone(p, "phone");
            String code = String.format("%06d", random.nextInt(1_000_000));
            pendingSms.put(phone, code);
            lastSms.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return null;
        });
        route("/Api/Login/checkRegist", false, null, p -> {
            String openid = need(p, "openid", "缺少openid");
            return new JSONObject().put("regist", byOpenid(openid) == null ? 0 : 1);
        });
        route("/Api/Login/wxRegist", false, "注册成功", p -> {
            String openid = need(p, "openid", "缺少openid");
            String phone = phone(p, "phone");
            String code = need(p, "code", "请输入验证码");
            if (!code.equals(pendingSms.get(phone))) throw refused("验证码错误");
            if (byOpenid(openid) != null) throw refused("该微信已注册，请直接登录");
            String invitation = str(p, "invitation_code");
            JSONObject inviter = null;
            if (!invitation.isEmpty()) {
                inviter = first(users, r -> invitation.equalsIgnoreCase(r.optString("code")));
                if (inviter == null) throw refused("邀请码不存在");
            }
            JSONObject u = first(users, r -> phone.equals(r.optString("phone")));
            if (u != null && !u.optString("openid").isEmpty()) throw refused("该手机号已绑定其他微信");
            if (u == null) {
                u = new JSONObject()
                        .put("id", nextId(users, "id")).put("phone", phone).put("password", "")
                        .put("nickname", str(p, "nickname").isEmpty() ? "微信用户" : str(p, "nickname"))
                        .put("photo", str(p, "photo")).put("sex", intOr(str(p, "sex"), 0))
                        .put("role", 1).put("coach_name", "").put("coach_role", 0).put("coach_type", 0)
                        .put("code", "").put("status", 1).put("region", 0).put("point", 0).put("money", 0)
                        .put("pay_password", "").put("bank", JSONObject.NULL);
                users.put(u);
            }
            u.put("openid", openid);
            if (inviter != null) u.put("inviter_id", inviter.optInt("id"));
            pendingSms.remove(phone);
            return session(u);
        });
        route("/api/Login/wxLogin", false, "登录成功", p -> {
            JSONObject u = byOpenid(need(p, "openid", "缺少openid"));
            if (u == null) throw refused("该微信未注册");
            return session(u);
        });

        // ---- home: version, banners, news, shares
        route("/api/Home/download", false, null, p -> new JSONObject()
                .put("version_code", settings.optInt("version_code"))
                .put("version", settings.optString("version"))
                .put("downloadurl", abs(settings.optString("downloadurl")))
                .put("info", settings.optString("info")));
        route("/api/Home/bander", true, null, p -> {
            List<JSONObject> list = filter(banners, r -> r.optInt("status") == 1);
            list.sort(Comparator.comparingInt(r -> r.optInt("sort")));
            JSONArray out = new JSONArray();
            for (JSONObject b : list) {
                out.put(pick(b, "id", "title", "create_time", "update_time", "sort", "status")
                        .put("cover", abs(b.optString("cover"))).put("url", abs(b.optString("url"))));
            }
            return out;
        });
        route("/api/Home/index", true, null, p -> newsPage(p, filter(news, r -> true)));
        route("/api/Index/index", true, null, p -> {
            JSONObject u = user(p);
            int region = u.optInt("region");
            return newsPage(p, filter(news, r -> region != 0 && r.optInt("region") == region));
        });
        route("/api/Index/share", false, "分享成功，获得舞钻奖励", p -> {
            JSONObject u = user(p);
            JSONObject n = byId(news, "id", intParam(p, "id", "文章不存在"));
            if (n == null) throw refused("文章不存在");
            if (n.optInt("is_money") != 1) throw refused("该文章没有分享奖励");
            JSONArray by = n.optJSONArray("shared_by");
            if (by == null) n.put("shared_by", by = new JSONArray());
            if (contains(by, u.optInt("id"))) throw refused("您已领取过该文章的分享奖励");
            by.put(u.optInt("id"));
            int reward = n.optInt("share_point");
            u.put("point", u.optLong("point") + reward);
            addPointRecord(u, "分享文章：" + n.optString("title"), "+", reward);
            return new JSONObject().put("share_point", reward).put("point", u.optLong("point"));
        });
        route("/api/Home/addShareNum", false, null, p -> {
            JSONObject n = byId(news, "id", intParam(p, "id", "文章不存在"));
            if (n == null) throw refused("文章不存在");
            n.put("share_num", n.optInt("share_num") + 1);
            return new JSONObject().put("share_num", n.optInt("share_num"));
        });

        // ---- messages
        route("/api/Message/index", true, null, p -> {
            JSONObject u = user(p);
            List<JSONObject> list = filter(messages, r -> true);
            newestFirst(list, "create_time");
            return page(p, list, settings.optInt("page_size", 10), m -> pick(m, "id", "create_name", "create_time", "content")
                    .put("read", contains(m.optJSONArray("read_by"), u.optInt("id")) ? 1 : 0));
        });
        route("/api/Message/readMsg", false, null, p -> {
            JSONObject u = user(p);
            JSONObject m = byId(messages, "id", intParam(p, "msgid", "消息不存在"));
            if (m == null) throw refused("消息不存在");
            JSONArray by = m.optJSONArray("read_by");
            if (by == null) m.put("read_by", by = new JSONArray());
            if (!contains(by, u.optInt("id"))) by.put(u.optInt("id"));
            return null;
        });
        route("/api/Message/createMsg", false, "发送成功", p -> {
            JSONObject u = user(p);
            if (!isCoach(u)) throw refused("只有教练可以发布消息");
            String content = need(p, "content", "请输入消息内容");
            JSONObject m = new JSONObject().put("id", nextId(messages, "id")).put("user_id", u.optInt("id"))
                    .put("create_name", u.optString("nickname")).put("create_time", now()).put("content", content)
                    .put("read_by", new JSONArray().put(u.optInt("id")));
            messages.put(m);
            return pick(m, "id", "create_name", "create_time", "content");
        });

        // ---- points
        route("/api/Point/index", true, null, p -> {
            JSONObject u = user(p);
            List<JSONObject> list = filter(pointRecords, r -> r.optInt("user_id") == u.optInt("id"));
            newestFirst(list, "create_time");
            return page(p, list, settings.optInt("page_size", 10), r -> pick(r, "info", "create_time", "sign", "point"));
        });
        route("/api/Point/getNum", false, null, p -> {
            JSONObject u = user(p);
            return new JSONObject().put("point", u.optLong("point")).put("money", u.optDouble("money", 0));
        });

        // ---- goods
        route("/api/Goods/goodsCategory", true, null, p -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : rows(categories)) out.put(pick(c, "category_id", "category_name"));
            return out;
        });
        route("/api/Goods/index", true, null, p -> {
            String cat = str(p, "category_id");
            List<JSONObject> list;
            if (cat.isEmpty()) {
                list = filter(goods, r -> true);
            } else {
                int id = intOr(cat, -1);
                if (byId(categories, "category_id", id) == null) throw refused("分类不存在");
                list = filter(goods, r -> r.optInt("category_id") == id);
            }
            return page(p, list, settings.optInt("page_size", 10), g -> pick(g, "goods_id", "category_id", "goods_name", "price", "sales", "point_exchange_type")
                    .put("picture", absAll(g.optJSONArray("picture"))));
        });

        // ---- orders and payment
        route("/api/Order/createOrder", false, "下单成功", p -> {
            JSONObject u = user(p);
            JSONObject g = byId(goods, "goods_id", intParam(p, "goods_id", "商品不存在"));
            if (g == null) throw refused("商品不存在");
            JSONObject sku = byId(g.optJSONArray("skus"), "sku_id", intOr(str(p, "sku_id"), -1));
            if (sku == null) throw refused("请选择商品规格");
            int num = intOr(str(p, "num"), 0);
            if (num < 1) throw refused("购买数量错误");
            JSONObject address = byId(addresses, "id", intOr(str(p, "receiver_id"), -1));
            if (address == null || address.optInt("user_id") != u.optInt("id")) throw refused("请选择收货地址");
            String no = "EB" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
            JSONObject o = new JSONObject().put("order_id", nextId(orders, "order_id")).put("order_no", no)
                    .put("user_id", u.optInt("id")).put("goods_id", g.optInt("goods_id")).put("sku_id", sku.optInt("sku_id"))
                    .put("num", num).put("address_id", address.optInt("id")).put("memo", str(p, "memo"))
                    .put("create_time", now()).put("order_status", 0);
            completeOrder(o);
            orders.put(o);
            return pick(o, "order_id", "order_no", "order_money");
        });
        route("/api/Order/index", false, "支付成功", p -> {
            JSONObject u = user(p);
            JSONObject o = ownOrder(u, "order_no", need(p, "order_no", "订单不存在"));
            if (o.optInt("order_status") != 0) throw refused("订单已支付");
            if (o.optInt("point_exchange_type") != 1) throw refused("该订单只能使用微信支付");
            if (u.optString("pay_password").isEmpty()) throw refused("请先设置支付密码");
            if (!u.optString("pay_password").equals(str(p, "pay_password"))) throw refused("支付密码错误");
            long cost = Math.round(o.optDouble("order_money"));
            if (u.optLong("point") < cost) throw refused("舞钻余额不足");
            u.put("point", u.optLong("point") - cost);
            addPointRecord(u, "兑换商品：" + o.optString("goods_name"), "-", cost);
            markPaid(o, 1);
            return pick(o, "order_id", "order_no", "order_money", "order_status");
        });
        route("/api/Pay/checkOrder", false, "支付成功", p -> {
            JSONObject u = user(p);
            JSONObject o = ownOrder(u, "order_no", need(p, "order_sn", "订单不存在"));
            if (o.optInt("order_status") < 20) throw refused("订单未支付");
            return pick(o, "order_id", "order_no", "order_status");
        });
        route("/api/Setting/checkSetPassword", false, null, p ->
                new JSONObject().put("is_set", user(p).optString("pay_password").isEmpty() ? 0 : 1));
        route("/api/Setting/setPassword", false, "设置成功", p -> {
            JSONObject u = user(p);
            String mobile = need(p, "mobile", "请输入手机号");
            if (!mobile.equals(u.optString("phone"))) throw refused("手机号与当前账号不一致");
            String code = need(p, "code", "请输入验证码");
            if (!code.equals(pendingSms.get(mobile))) throw refused("验证码错误");
            String pw = str(p, "pay_password");
            if (pw.length() < 6 || pw.length() > 20) throw refused("支付密码应为6-20位");
            pendingSms.remove(mobile);
            u.put("pay_password", pw);
            return null;
        });
        route("/api/Order/myOrder", true, null, p -> {
            JSONObject u = user(p);
            int status = intOr(str(p, "status"), -1);
            Predicate<JSONObject> inTab;
            if (status == 50) {
                inTab = o -> o.optInt("is_refund") == 1 || o.optInt("order_status") == 50;
            } else if (status == 20 || status == 30 || status == 40) {
                inTab = o -> o.optInt("is_refund") == 0 && o.optInt("order_status") == status;
            } else {
                throw refused("订单状态错误");
            }
            List<JSONObject> list = filter(orders, o -> o.optInt("user_id") == u.optInt("id") && inTab.test(o));
            newestFirst(list, "create_time");
            return page(p, list, settings.optInt("page_size", 10), o -> pick(o, "order_id", "order_no", "goods_id", "goods_name",
                    "sku_id", "sku_name", "num", "price", "order_money", "point_exchange_type", "order_status", "is_refund", "refund_status")
                    .put("goods_picture", absAll(o.optJSONArray("goods_picture"))));
        });
        route("/api/Order/orderInfo", false, null, p -> {
            JSONObject o = ownOrder(user(p), "order_id", need(p, "order_id", "订单不存在"));
            JSONObject out = new JSONObject(o.toString());
            out.remove("user_id");
            out.remove("address_id");
            out.put("goods_picture", absAll(o.optJSONArray("goods_picture")));
            return out;
        });
        route("/api/Order/confirmOrder", true, "已确认收货", p -> {
            JSONObject o = ownOrder(user(p), "order_id", need(p, "order_id", "订单不存在"));
            if (o.optInt("order_status") != 30) throw refused("订单当前状态不能确认收货");
            if (o.optInt("is_refund") == 1 && o.optInt("refund_status") >= 0) throw refused("退款处理中，不能确认收货");
            o.put("order_status", 40).put("finish_time", now());
            return new JSONArray();
        });
        route("/api/Order/refundOrder", false, "退款申请已提交", p -> {
            JSONObject o = ownOrder(user(p), "order_id", need(p, "order_id", "订单不存在"));
            int st = o.optInt("order_status");
            if (st != 20 && st != 30) throw refused("当前订单状态不能申请退款");
            if (o.optInt("is_refund") == 1 && o.optInt("refund_status") != -1) throw refused("已提交过退款申请");
            String reason = need(p, "refund_reason", "请填写退款原因");
            BigDecimal amount;
            try {
                amount = new BigDecimal(need(p, "refund_require_money", "请填写退款金额"));
            } catch (NumberFormatException e) {
                throw refused("请填写正确的退款金额");
            }
            if (amount.signum() <= 0) throw refused("退款金额必须大于0");
            if (amount.compareTo(BigDecimal.valueOf(o.optDouble("order_money"))) > 0) throw refused("退款金额不能超过订单金额");
            o.put("is_refund", 1).put("refund_status", 0).put("refund_reason", reason)
                    .put("refund_require_money", money(amount)).put("refund_real_money", 0).put("refund_time", now())
                    .put("refund_consent_time", 0).put("refund_finish_time", 0).put("refund_remark", "");
            return null;
        });
        route("/api/Order/getReturnAddress", false, null, p -> {
            user(p);
            return new JSONObject().put("return_address", settings.optString("return_address"));
        });
        route("/api/Order/getWuliu", true, null, p -> {
            user(p);
            JSONArray out = new JSONArray();
            for (JSONObject w : rows(wuliu)) out.put(pick(w, "wuliu_name", "wuliu_code"));
            return out;
        });
        route("/api/Order/shippingOrder", false, "已提交", p -> {
            JSONObject o = ownOrder(user(p), "order_id", need(p, "order_id", "订单不存在"));
            if (o.optInt("is_refund") != 1 || o.optInt("refund_status") != 1) throw refused("退货申请尚未通过审核");
            if (o.optInt("refund_shipping_status") != 0) throw refused("退货物流已提交");
            String companyCode = str(p, "refund_shipping_company_code");
            JSONObject carrier = first(wuliu, w -> companyCode.equals(w.optString("wuliu_code")));
            if (carrier == null) throw refused("请选择物流公司");
            String code = need(p, "refund_shipping_code", "快递单号不能为空");
            String company = str(p, "refund_shipping_company");
            o.put("refund_shipping_status", 1).put("refund_shipping_code", code).put("refund_shipping_company_code", companyCode)
                    .put("refund_shipping_company", company.isEmpty() ? carrier.optString("wuliu_name") : company)
                    .put("refund_shipping_time", now());
            return null;
        });

        // ---- addresses and regions
        route("/api/Address/index", false, null, p -> {
            JSONObject u = user(p);
            List<JSONObject> own = filter(addresses, a -> a.optInt("user_id") == u.optInt("id"));
            JSONObject a = first(own, r -> r.optInt("is_default") == 1);
            if (a == null && !own.isEmpty()) a = own.get(0);
            return a == null ? new JSONObject() : addressRow(a);
        });
        route("/api/Address/lists", true, null, p -> {
            JSONObject u = user(p);
            JSONArray out = new JSONArray();
            for (JSONObject a : filter(addresses, r -> r.optInt("user_id") == u.optInt("id"))) out.put(addressRow(a));
            return out;
        });
        route("/api/Address/getAddress", true, null, p -> {
            user(p);
            int pid = intOr(str(p, "pid"), str(p, "pid").isEmpty() ? 0 : -1);
            JSONArray out = new JSONArray();
            for (JSONObject r : filter(regions, r -> r.optInt("pid") == pid)) out.put(pick(r, "area_id", "area_name"));
            return out;
        });
        route("/api/Address/add", true, "添加成功", p -> {
            JSONObject u = user(p);
            JSONObject a = new JSONObject().put("id", nextId(addresses, "id")).put("user_id", u.optInt("id"));
            fillAddress(a, p);
            boolean first = filter(addresses, r -> r.optInt("user_id") == u.optInt("id")).isEmpty();
            addresses.put(a.put("is_default", 0));
            if (first || "1".equals(str(p, "is_default"))) setDefault(u, a);
            return new JSONArray();
        });
        route("/api/Address/update", true, "编辑成功", p -> {
            JSONObject a = ownAddress(user(p), p);
            fillAddress(a, p);
            return new JSONArray();
        });
        route("/api/Address/delete", false, "已删除", p -> {
            JSONObject u = user(p);
            JSONObject a = ownAddress(u, p);
            for (int i = 0; i < addresses.length(); i++) {
                if (addresses.optJSONObject(i) == a) {
                    addresses.remove(i);
                    break;
                }
            }
            if (a.optInt("is_default") == 1) {
                JSONObject next = first(addresses, r -> r.optInt("user_id") == u.optInt("id"));
                if (next != null) next.put("is_default", 1);
            }
            return null;
        });
        route("/api/Address/setDefault", false, "设置成功", p -> {
            JSONObject u = user(p);
            setDefault(u, ownAddress(u, p));
            return null;
        });

        // ---- bank card and withdrawals
        route("/api/Cash/index", true, null, p -> {
            user(p);
            JSONArray out = new JSONArray();
            for (JSONObject b : rows(banks)) out.put(pick(b, "id", "bank_name"));
            return out;
        });
        route("/api/Cash/myBank", false, null, p -> {
            JSONObject bank = user(p).optJSONObject("bank");
            return bank == null ? new JSONObject() : new JSONObject(bank.toString());
        });
        route("/api/Cash/bindBank", false, "绑定成功", p -> {
            JSONObject u = user(p);
            if (u.optJSONObject("bank") != null) throw refused("已绑定银行卡，请先解绑");
            JSONObject bank = byId(banks, "id", intOr(str(p, "bank_id"), -1));
            if (bank == null) throw refused("请选择开户银行");
            String name = need(p, "account_name", "请输入开卡人姓名");
            String number = str(p, "bankcard_number").replace(" ", "");
            if (!number.matches("\\d{12,19}")) throw refused("请输入正确的银行卡号");
            u.put("bank", new JSONObject().put("bank_id", bank.optInt("id")).put("bank_name", bank.optString("bank_name"))
                    .put("bankcard_number", number).put("account_name", name));
            return null;
        });
        route("/api/Cash/delBank", false, "解绑成功", p -> {
            JSONObject u = user(p);
            if (u.optJSONObject("bank") == null) throw refused("尚未绑定银行卡");
            u.put("bank", JSONObject.NULL);
            return null;
        });
        route("/api/Cash/cash", false, "提现申请已提交", p -> {
            JSONObject u = user(p);
            JSONObject bank = u.optJSONObject("bank");
            if (bank == null) throw refused("请先绑定银行卡");
            BigDecimal amount;
            try {
                amount = new BigDecimal(need(p, "pdc_amount", "请输入提现金额"));
            } catch (NumberFormatException e) {
                throw refused("请输入正确的提现金额");
            }
            if (amount.compareTo(BigDecimal.valueOf(100)) < 0) throw refused("提现金额不能少于100元");
            BigDecimal balance = BigDecimal.valueOf(u.optDouble("money", 0));
            if (amount.compareTo(balance) > 0) throw refused("余额不足");
            u.put("money", money(balance.subtract(amount)));
            cashRecords.put(new JSONObject().put("user_id", u.optInt("id"))
                    .put("pdc_bank_name", or(str(p, "pdc_bank_name"), bank.optString("bank_name")))
                    .put("pdc_bank_no", or(str(p, "pdc_bank_no"), bank.optString("bankcard_number")))
                    .put("pdc_bank_user", or(str(p, "pdc_bank_user"), bank.optString("account_name")))
                    .put("pdc_add_time", now()).put("pdc_amount", money(amount)).put("pdc_payment_state", 0));
            return new JSONObject().put("money", u.optDouble("money"));
        });
        route("/api/Cash/cashList", true, null, p -> {
            JSONObject u = user(p);
            List<JSONObject> list = filter(cashRecords, r -> r.optInt("user_id") == u.optInt("id"));
            newestFirst(list, "pdc_add_time");
            return page(p, list, settings.optInt("page_size", 10), r -> pick(r, "pdc_bank_name", "pdc_bank_no", "pdc_bank_user",
                    "pdc_add_time", "pdc_amount", "pdc_payment_state"));
        });

        // ---- check-in sites
        route("/api/Signed/nearbySite", true, null, p -> {
            user(p);
            double lat = coord(p, "lat", 90), lng = coord(p, "lng", 180);
            double limit = settings.optDouble("nearby_km", 5) * 1000;
            List<JSONObject> near = filter(sites, s -> distance(lat, lng, s) <= limit);
            near.sort(Comparator.comparingDouble(s -> distance(lat, lng, s)));
            long today = LocalDate.now(ZoneId.systemDefault()).toEpochDay();
            JSONArray out = new JSONArray();
            for (JSONObject s : near) {
                JSONObject creator = byId(users, "id", s.optInt("user_id"));
                int count = filter(checkins, c -> c.optInt("site_id") == s.optInt("id") && c.optLong("day") == today).size();
                out.put(pick(s, "id", "name", "site", "lat", "lng")
                        .put("nickname", creator == null ? "" : creator.optString("nickname"))
                        .put("nearby_num", count).put("distance", Math.round(distance(lat, lng, s))));
            }
            return out;
        });
        route("/api/Signed/nearby", false, "签到成功", p -> {
            JSONObject u = user(p);
            JSONObject s = byId(sites, "id", intOr(str(p, "siteid"), -1));
            if (s == null) throw refused("签到点不存在");
            double lat = coord(p, "lat", 90), lng = coord(p, "lng", 180);
            if (distance(lat, lng, s) > settings.optDouble("checkin_m", 500)) throw refused("距离签到点太远，请到签到点附近签到");
            long today = LocalDate.now(ZoneId.systemDefault()).toEpochDay();
            if (first(checkins, c -> c.optInt("site_id") == s.optInt("id") && c.optInt("user_id") == u.optInt("id")
                    && c.optLong("day") == today) != null) throw refused("今天已在该签到点签到过了");
            checkins.put(new JSONObject().put("site_id", s.optInt("id")).put("user_id", u.optInt("id"))
                    .put("day", today).put("time", now()));
            return null;
        });
        route("/api/Signed/index", false, "添加成功", p -> {
            JSONObject u = user(p);
            if (!isCoach(u)) throw refused("只有教练可以添加签到点");
            String name = need(p, "name", "请输入签到点名称");
            double lat = coord(p, "lat", 90), lng = coord(p, "lng", 180);
            JSONObject s = new JSONObject().put("id", nextId(sites, "id")).put("user_id", u.optInt("id"))
                    .put("name", name).put("site", str(p, "site")).put("lat", lat).put("lng", lng);
            sites.put(s);
            return pick(s, "id", "name", "site", "lat", "lng");
        });
        route("/api/Signed/listSite", true, null, p -> {
            JSONObject u = user(p);
            JSONArray out = new JSONArray();
            for (JSONObject s : filter(sites, s -> s.optInt("user_id") == u.optInt("id"))) {
                out.put(pick(s, "id", "name", "site", "lat", "lng"));
            }
            return out;
        });
        route("/api/Signed/deleteSite", false, "删除成功", p -> {
            JSONObject u = user(p);
            int id = intOr(str(p, "siteid"), -1);
            for (int i = 0; i < sites.length(); i++) {
                JSONObject s = sites.optJSONObject(i);
                if (s.optInt("id") == id && s.optInt("user_id") == u.optInt("id")) {
                    sites.remove(i);
                    return null;
                }
            }
            throw refused("签到点不存在");
        });
    }

    // ------------------------------------------------------------------ rules and rows

    private JSONObject session(JSONObject u) throws JSONException {
        if (u.optInt("status", 1) != 1) throw refused("账号已被禁用");
        String token;
        do {
            token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        } while (tokens.containsKey(token));
        tokens.put(token, u.optInt("id"));
        return pick(u, "id", "nickname", "phone", "sex", "role", "point", "money", "status",
                "coach_name", "coach_role", "coach_type", "code")
                .put("type", u.optInt("role")).put("photo", abs(u.optString("photo"))).put("token", token);
    }

    /** The user named by the call's token; refuses without a valid one. */
    private JSONObject user(Map<String, String> p) {
        Integer id = tokens.get(str(p, "token"));
        JSONObject u = id == null ? null : byId(users, "id", id);
        if (u == null) throw new Refused(2, "请先登录");
        return u;
    }

    private static boolean isCoach(JSONObject u) {
        return u.optInt("role") == 2;
    }

    private JSONObject byOpenid(String openid) {
        return first(users, r -> openid.equals(r.optString("openid")));
    }

    private void addPointRecord(JSONObject u, String info, String sign, long point) throws JSONException {
        pointRecords.put(new JSONObject().put("user_id", u.optInt("id")).put("info", info)
                .put("create_time", now()).put("sign", sign).put("point", point));
    }

    private Paged newsPage(Map<String, String> p, List<JSONObject> list) throws JSONException {
        newestFirst(list, "create_time");
        return page(p, list, settings.optInt("news_page_size", 5), n -> pick(n, "id", "title", "create_time", "author",
                "is_money", "type", "share_point", "share_num", "region")
                .put("original", abs("/web/index.html?id=" + n.optInt("id")))
                .put("cover", absAll(n.optJSONArray("cover"))));
    }

    /** Fills an order's derived fields (goods, sku, prices, receiver) and the unset state fields. */
    private void completeOrder(JSONObject o) throws JSONException {
        JSONObject g = byId(goods, "goods_id", o.optInt("goods_id"));
        JSONObject sku = g == null ? null : byId(g.optJSONArray("skus"), "sku_id", o.optInt("sku_id"));
        if (sku == null) throw new JSONException("order " + o.optInt("order_id") + ": unknown goods/sku");
        JSONObject a = byId(addresses, "id", o.optInt("address_id"));
        if (a == null) throw new JSONException("order " + o.optInt("order_id") + ": unknown address");
        BigDecimal price = BigDecimal.valueOf(sku.optDouble("price"));
        o.put("goods_name", g.optString("goods_name")).put("goods_picture", g.optJSONArray("picture"))
                .put("sku_name", sku.optString("sku_name")).put("price", money(price))
                .put("order_money", money(price.multiply(BigDecimal.valueOf(o.optInt("num")))))
                .put("point_exchange_type", g.optInt("point_exchange_type"))
                .put("receiver", pick(addressRow(a), "consigner", "mobile", "province_name", "city_name", "district_name", "address"));
        String[] zeros = {"pay_time", "pay_type", "shipping_status", "consign_time", "finish_time", "is_refund",
                "refund_require_money", "refund_real_money", "refund_time", "refund_consent_time", "refund_finish_time",
                "refund_shipping_status"};
        for (String k : zeros) if (!o.has(k)) o.put(k, 0);
        String[] blanks = {"memo", "shipping_company", "shipping_code", "refund_reason", "refund_remark",
                "refund_shipping_company", "refund_shipping_company_code", "refund_shipping_code"};
        for (String k : blanks) if (!o.has(k)) o.put(k, "");
        if (!o.has("refund_status")) o.put("refund_status", 0);
    }

    private void markPaid(JSONObject o, int payType) throws JSONException {
        o.put("order_status", 20).put("pay_time", now()).put("pay_type", payType);
        JSONObject g = byId(goods, "goods_id", o.optInt("goods_id"));
        if (g != null) g.put("sales", g.optInt("sales") + o.optInt("num"));
    }

    private JSONObject ownOrder(JSONObject u, String key, String value) {
        JSONObject o = first(orders, r -> value.equals(r.optString(key)) && r.optInt("user_id") == u.optInt("id"));
        if (o == null) throw refused("订单不存在");
        return o;
    }

    private JSONObject addressRow(JSONObject a) throws JSONException {
        return pick(a, "id", "consigner", "mobile", "province", "city", "district", "address", "is_default")
                .put("province_name", regionName(a.optInt("province")))
                .put("city_name", regionName(a.optInt("city")))
                .put("district_name", regionName(a.optInt("district")));
    }

    private String regionName(int id) {
        JSONObject r = byId(regions, "area_id", id);
        return r == null ? "" : r.optString("area_name");
    }

    private JSONObject ownAddress(JSONObject u, Map<String, String> p) {
        JSONObject a = byId(addresses, "id", intOr(str(p, "id"), -1));
        if (a == null || a.optInt("user_id") != u.optInt("id")) throw refused("地址不存在");
        return a;
    }

    private void fillAddress(JSONObject a, Map<String, String> p) throws JSONException {
        String consigner = need(p, "consigner", "请输入收件人");
        String mobile = str(p, "mobile");
        if (!mobile.matches("1\\d{10}")) throw refused("请输入正确的手机号码");
        JSONObject province = byId(regions, "area_id", intOr(str(p, "province"), -1));
        JSONObject city = byId(regions, "area_id", intOr(str(p, "city"), -1));
        JSONObject district = byId(regions, "area_id", intOr(str(p, "district"), -1));
        if (province == null || city == null || district == null || province.optInt("pid") != 0
                || city.optInt("pid") != province.optInt("area_id") || district.optInt("pid") != city.optInt("area_id")) {
            throw refused("请选择正确的省市区");
        }
        String address = need(p, "address", "请输入详细地址");
        a.put("consigner", consigner).put("mobile", mobile).put("province", province.optInt("area_id"))
                .put("city", city.optInt("area_id")).put("district", district.optInt("area_id")).put("address", address);
    }

    private void setDefault(JSONObject u, JSONObject a) throws JSONException {
        for (JSONObject r : filter(addresses, r -> r.optInt("user_id") == u.optInt("id"))) r.put("is_default", r == a ? 1 : 0);
    }

    /** Great-circle distance in metres from (lat, lng) to a site. */
    private static double distance(double lat, double lng, JSONObject site) {
        double r = 6371000, la1 = Math.toRadians(lat), la2 = Math.toRadians(site.optDouble("lat"));
        double dLat = la2 - la1, dLng = Math.toRadians(site.optDouble("lng") - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ------------------------------------------------------------------ small helpers

    private interface RowMapper {
        JSONObject map(JSONObject row) throws JSONException;
    }

    private static Paged page(Map<String, String> p, List<JSONObject> list, int size, RowMapper mapper) throws JSONException {
        int current = Math.max(1, intOr(str(p, "page"), 1));
        int last = Math.max(1, (list.size() + size - 1) / size);
        JSONArray rows = new JSONArray();
        for (int i = (current - 1) * size; i < Math.min(list.size(), current * size); i++) rows.put(mapper.map(list.get(i)));
        return new Paged(rows, current, last);
    }

    /** Sorts by a time field, newest first; rows of the same second keep newest-added first. */
    private static void newestFirst(List<JSONObject> list, String timeKey) {
        Collections.reverse(list);
        list.sort(Comparator.comparingLong((JSONObject r) -> r.optLong(timeKey)).reversed());
    }

    private static Refused refused(String msg) {
        return new Refused(1, msg);
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String need(Map<String, String> p, String key, String msg) {
        String v = str(p, key);
        if (v.isEmpty()) throw refused(msg);
        return v;
    }

    private static String phone(Map<String, String> p, String key) {
        String v = str(p, key);
        if (!v.matches("1\\d{10}")) throw refused("请输入正确的手机号");
        return v;
    }

    private static int intParam(Map<String, String> p, String key, String msg) {
        int v = intOr(str(p, key), Integer.MIN_VALUE);
        if (v == Integer.MIN_VALUE) throw refused(msg);
        return v;
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double coord(Map<String, String> p, String key, double max) {
        try {
            double v = Double.parseDouble(str(p, key));
            if (Math.abs(v) <= max && !Double.isNaN(v)) return v;
        } catch (NumberFormatException ignored) {
        }
        throw refused("定位信息错误");
    }

    private static String or(String s, String fallback) {
        return s.isEmpty() ? fallback : s;
    }

    private static double money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String abs(String url) {
        return url.startsWith("/") ? base + url : url;
    }

    private JSONArray absAll(JSONArray urls) {
        JSONArray out = new JSONArray();
        if (urls != null) for (int i = 0; i < urls.length(); i++) out.put(abs(urls.optString(i)));
        return out;
    }

    private static JSONArray arr(JSONObject seed, String key) {
        JSONArray a = seed.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private static List<JSONObject> filter(JSONArray a, Predicate<JSONObject> test) {
        List<JSONObject> out = rows(a);
        out.removeIf(test.negate());
        return out;
    }

    private static JSONObject first(JSONArray a, Predicate<JSONObject> test) {
        return first(rows(a), test);
    }

    private static JSONObject first(List<JSONObject> list, Predicate<JSONObject> test) {
        for (JSONObject r : list) if (test.test(r)) return r;
        return null;
    }

    private static JSONObject byId(JSONArray a, String key, int id) {
        return first(a, r -> r.has(key) && r.optInt(key) == id);
    }

    private static int nextId(JSONArray a, String key) {
        int max = 0;
        for (JSONObject r : rows(a)) max = Math.max(max, r.optInt(key));
        return max + 1;
    }

    private static boolean contains(JSONArray a, int id) {
        if (a != null) for (int i = 0; i < a.length(); i++) if (a.optInt(i) == id) return true;
        return false;
    }

    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) if (row.has(k)) out.put(k, row.get(k));
        return out;
    }
}
