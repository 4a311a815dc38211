package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Endpoints of the shop part of the app: group-meal ("TC") restaurants, their meal categories and the dishes
 * served on a date (a dish is served on the weekdays it lists, 1 = Monday; its reserveGoodsId for a date is
 * goodsId_yyyy-MM-dd), the user's group-meal cart (tcCart), the coupons usable for it, order submit (priced in fen,
 * a coupon use frees one cart group of its category), the pay ways of any order (the user's accounts and WeChat)
 * and its payment (accounts debited at once; WeChat gets prepay data and the order stays unpaid), and paying a
 * restaurant by its phone number (scanned code): debit plus a qrPayments row.
 */
class ShopRoutes {

    static final String WEIXIN = "64";

    static void register(ShopServer server) {
        Store store = server.store;

        server.route("/tc/merchant/list", request -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.table("tcMerchants")) {
                JsonObject m = e.getAsJsonObject();
                if (matches(request.param("busiType"), m, "busiType") && matches(request.param("isOff"), m, "isOff")) {
                    out.add(m);
                }
            }
            return out;
        });

        server.route("/tc/menu/classes", request -> store.table("menuClasses"));

        // Ordered by category, so the category list can scroll the dish list to its first dish.
        server.route("/tc/menu", request -> {
            String date = request.required("date");
            int weekday = day(date).getDayOfWeek().getValue();
            JsonArray out = new JsonArray();
            for (JsonElement c : store.table("menuClasses")) {
                for (JsonObject goods : store.where("tcGoods", "merchantId", request.param("merchantId"))) {
                    if (Store.str(goods, "categoryCode").equals(Store.str(c.getAsJsonObject(), "categoryCode"))
                            && Store.str(goods, "weekdays").contains(String.valueOf(weekday))) {
                        JsonObject dish = new JsonObject();
                        dish.addProperty("reserveGoodsId", Store.str(goods, "goodsId") + "_" + date);
                        for (String f : new String[]{"skuCode", "skuName", "goodsUrl", "salePrice", "salesVolume"}) {
                            dish.add(f, goods.get(f));
                        }
                        dish.add("menuClassBean", c);
                        out.add(dish);
                    }
                }
            }
            return out;
        });

        // ---- cart

        // One group per date, meal category and restaurant, ordered by date and then by category.
        server.route("/tc/cart/list", request -> {
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            List<String> classes = new ArrayList<>();
            for (JsonElement c : store.table("menuClasses")) {
                classes.add(Store.str(c.getAsJsonObject(), "categoryCode"));
            }
            for (JsonObject line : store.where("tcCart", "userId", request.userId())) {
                JsonObject goods = goods(store, Store.str(line, "reserveGoodsId"));
                String date = date(Store.str(line, "reserveGoodsId"));
                JsonObject category = store.get("menuClasses", "categoryCode", Store.str(goods, "categoryCode"));
                String key = date + "/" + (char) ('a' + classes.indexOf(Store.str(goods, "categoryCode"))) + "/" + Store.str(goods, "merchantId");
                JsonObject group = groups.get(key);
                if (group == null) {
                    JsonObject merchant = store.get("tcMerchants", "merchantId", Store.str(goods, "merchantId"));
                    group = new JsonObject();
                    group.add("merchantId", merchant.get("merchantId"));
                    group.add("merchantName", merchant.get("merchantName"));
                    group.add("isOff", merchant.get("isOff"));
                    group.add("categoryCode", goods.get("categoryCode"));
                    group.add("categoryName", category.get("name"));
                    group.addProperty("showDate", date);
                    group.add("skuList", new JsonArray());
                    groups.put(key, group);
                }
                JsonObject sku = new JsonObject();
                sku.add("skuId", line.get("skuId"));
                sku.add("reserveGoodsId", line.get("reserveGoodsId"));
                sku.add("skuName", goods.get("skuName"));
                sku.add("goodsUrl", goods.get("goodsUrl"));
                sku.add("salePrice", goods.get("salePrice"));
                sku.add("num", line.get("num"));
                group.getAsJsonArray("skuList").add(sku);
            }
            List<String> keys = new ArrayList<>(groups.keySet());
            keys.sort(null);
            JsonArray out = new JsonArray();
            for (String key : keys) {
                out.add(groups.get(key));
            }
            return out;
        });

        server.route("/tc/cart/add", request -> {
            String userId = request.userId();
            String reserveGoodsId = request.required("reserveGoodsId");
            int num = request.intParam("num", 1);
            goods(store, reserveGoodsId);
            day(date(reserveGoodsId));
            if (num < 1) {
                throw ApiException.param("num must be at least 1");
            }
            synchronized (store) {
                for (JsonObject line : store.where("tcCart", "userId", userId)) {
                    if (reserveGoodsId.equals(Store.str(line, "reserveGoodsId"))) {
                        line.addProperty("num", String.valueOf(Store.num(line, "num") + num));
                        return null;
                    }
                }
                JsonObject line = new JsonObject();
                line.addProperty("skuId", store.nextId("S"));
                line.addProperty("userId", userId);
                line.addProperty("reserveGoodsId", reserveGoodsId);
                line.addProperty("num", String.valueOf(num));
                store.insert("tcCart", line);
            }
            return null;
        });

        server.route("/tc/cart/plus", request -> {
            synchronized (store) {
                JsonObject line = cartLine(store, request);
                line.addProperty("num", String.valueOf(Store.num(line, "num") + 1));
            }
            return null;
        });

        server.route("/tc/cart/minus", request -> {
            synchronized (store) {
                JsonObject line = cartLine(store, request);
                if (Store.num(line, "num") <= 1) {
                    throw ApiException.param("数量不能少于1");
                }
                line.addProperty("num", String.valueOf(Store.num(line, "num") - 1));
            }
            return null;
        });

        server.route("/tc/cart/delete", request -> {
            store.remove("tcCart", cartLine(store, request));
            return null;
        });

        // ---- coupons and order

        server.route("/tc/coupons", request -> {
            List<String> categories = new ArrayList<>();
            for (JsonElement id : new JsonParser().parse(request.required("reserveGoodsIds")).getAsJsonArray()) {
                categories.add(Store.str(goods(store, id.getAsString()), "categoryCode"));
            }
            JsonArray out = new JsonArray();
            for (JsonObject coupon : store.where("coupons", "userId", request.userId())) {
                if (Store.num(coupon, "allowUseCount") > 0 && categories.contains(Store.str(coupon, "categoryCode"))) {
                    out.add(coupon);
                }
            }
            return out;
        });

        // Items come group by group as in the cart; each group takes the first chosen coupon of its category that
        // has a use left, and is then free. Returns the order to pay, or "" when nothing is left to pay.
        server.route("/tc/order/submit", request -> {
            String userId = request.userId();
            Map<String, Long> groupPrices = new LinkedHashMap<>();
            Map<String, String> groupCategories = new LinkedHashMap<>();
            JsonArray lines = new JsonArray();
            String merchantId = null;
            synchronized (store) {
                for (JsonElement e : new JsonParser().parse(request.required("cartJson")).getAsJsonArray()) {
                    String reserveGoodsId = Store.str(e.getAsJsonObject(), "reserveGoodsId");
                    long num = Store.num(e.getAsJsonObject(), "buyNum");
                    JsonObject goods = goods(store, reserveGoodsId);
                    if (merchantId == null) {
                        merchantId = Store.str(goods, "merchantId");
                    }
                    if (num < 1 || !merchantId.equals(Store.str(goods, "merchantId"))) {
                        throw ApiException.param("不是同一家餐厅不能一起提交哦");
                    }
                    String key = date(reserveGoodsId) + "/" + Store.str(goods, "categoryCode");
                    groupPrices.put(key, groupPrices.getOrDefault(key, 0L) + num * Store.num(goods, "salePrice"));
                    groupCategories.put(key, Store.str(goods, "categoryCode"));
                    JsonObject line = new JsonObject();
                    line.addProperty("goodsId", reserveGoodsId);
                    line.add("skuCode", goods.get("skuCode"));
                    line.add("skuName", goods.get("skuName"));
                    line.add("goodsUrl", goods.get("goodsUrl"));
                    line.add("goodsSellPrice", goods.get("salePrice"));
                    line.addProperty("buyNum", String.valueOf(num));
                    lines.add(line);
                }
                if (merchantId == null) {
                    throw ApiException.param("cartJson is empty");
                }
                List<JsonObject> coupons = new ArrayList<>();
                for (JsonElement id : new JsonParser().parse(request.param("couponIds").isEmpty() ? "[]"
                        : request.param("couponIds")).getAsJsonArray()) {
                    JsonObject coupon = store.get("coupons", "couponInfoId", id.getAsString());
                    if (!userId.equals(Store.str(coupon, "userId"))) {
                        throw ApiException.param("no coupons with couponInfoId " + id.getAsString());
                    }
                    coupons.add(coupon);
                }
                long total = 0;
                for (Map.Entry<String, Long> group : groupPrices.entrySet()) {
                    JsonObject used = null;
                    for (JsonObject coupon : coupons) {
                        if (Store.num(coupon, "allowUseCount") > 0
                                && groupCategories.get(group.getKey()).equals(Store.str(coupon, "categoryCode"))) {
                            used = coupon;
                            break;
                        }
                    }
                    if (used == null) {
                        total += group.getValue();
                    } else {
                        used.addProperty("allowUseCount", String.valueOf(Store.num(used, "allowUseCount") - 1));
                    }
                }
                JsonObject merchant = store.get("tcMerchants", "merchantId", merchantId);
                JsonObject order = new JsonObject();
                order.addProperty("orderNo", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + store.nextId(""));
                order.addProperty("userId", userId);
                order.addProperty("busiType", "TC");
                order.add("merchantId", merchant.get("merchantId"));
                order.add("merchantName", merchant.get("merchantName"));
                order.addProperty("status", total > 0 ? "WAIT_PAY" : "PAY_DONE");
                order.addProperty("reqPrice", String.valueOf(total));
                order.addProperty("createTime", System.currentTimeMillis());
                order.add("goods", lines);
                store.insert("orders", order);
                for (JsonElement line : lines) {
                    for (JsonObject cart : store.where("tcCart", "reserveGoodsId", Store.str(line.getAsJsonObject(), "goodsId"))) {
                        if (userId.equals(Store.str(cart, "userId"))) {
                            store.remove("tcCart", cart);
                        }
                    }
                }
                return total > 0 ? Store.str(order, "orderNo") : "";
            }
        });

        // ---- payment of any order

        server.route("/pay/ways", request -> {
            JsonObject order = unpaidOrder(store, request);
            JsonArray ways = new JsonArray();
            for (JsonObject account : store.where("accounts", "userId", request.userId())) {
                JsonObject way = new JsonObject();
                way.add("pay_code", account.get("accountCode"));
                way.add("pay_name", account.get("accountName"));
                way.add("value", account.get("totalAmount"));
                ways.add(way);
            }
            JsonObject weixin = new JsonObject();
            weixin.addProperty("pay_code", WEIXIN);
            weixin.addProperty("pay_name", "微信支付");
            weixin.addProperty("value", "");
            ways.add(weixin);
            JsonObject out = new JsonObject();
            out.add("orderNo", order.get("orderNo"));
            out.add("reqPrice", order.get("reqPrice"));
            out.add("payWays", ways);
            return out;
        });

        server.route("/pay/order", request -> {
            String payCode = request.required("payCode");
            synchronized (store) {
                JsonObject order = unpaidOrder(store, request);
                if (WEIXIN.equals(payCode)) {
                    return weixinPrepay(Store.str(order, "orderNo"));
                }
                store.debit(request.userId(), payCode, Store.num(order, "reqPrice"), "订单支付 " + Store.str(order, "orderNo"));
                order.addProperty("status", "PAY_DONE");
                order.addProperty("payAccountCode", payCode);
                order.addProperty("payTime", System.currentTimeMillis());
            }
            return null;
        });

        // ---- paying a restaurant by its code

        server.route("/merchant/byPhone", request -> merchantByPhone(store, request.required("phoneNo")));

        server.route("/qrcode/payWays", request -> {
            store.get("tcMerchants", "merchantId", request.required("merchantId"));
            JsonArray out = new JsonArray();
            for (JsonObject account : store.where("accounts", "userId", request.userId())) {
                JsonObject way = new JsonObject();
                way.add("payType", account.get("accountCode"));
                way.add("accountName", account.get("accountName"));
                out.add(way);
            }
            JsonObject weixin = new JsonObject();
            weixin.addProperty("payType", WEIXIN);
            weixin.addProperty("accountName", "微信支付");
            out.add(weixin);
            return out;
        });

        server.route("/qrcode/pay", request -> {
            String userId = request.userId();
            JsonObject merchant = store.get("tcMerchants", "merchantId", request.required("merchantId"));
            String payType = request.required("payType");
            long amount;
            try {
                amount = new BigDecimal(request.required("amount")).movePointRight(2).longValueExact();
            } catch (ArithmeticException | NumberFormatException e) {
                throw ApiException.param("金额最多两位小数");
            }
            JsonObject account = store.account(userId, payType);
            store.debit(userId, payType, amount, "付款给" + Store.str(merchant, "merchantName"));
            JsonObject payment = new JsonObject();
            payment.addProperty("payId", store.nextId("Q"));
            payment.addProperty("userId", userId);
            payment.add("merchantId", merchant.get("merchantId"));
            payment.add("merchantName", merchant.get("merchantName"));
            payment.addProperty("amount", String.valueOf(amount));
            payment.addProperty("payType", payType);
            payment.add("accountName", account.get("accountName"));
            payment.addProperty("createTime", System.currentTimeMillis());
            store.insert("qrPayments", payment);
            return payment;
        });
    }

    private static boolean matches(String wanted, JsonObject row, String field) {
        return wanted.isEmpty() || wanted.equals(Store.str(row, field));
    }

    private static LocalDate day(String date) {
        try {
            return LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw ApiException.param("date is not yyyy-MM-dd: " + date);
        }
    }

    private static String date(String reserveGoodsId) {
        return reserveGoodsId.substring(reserveGoodsId.lastIndexOf('_') + 1);
    }

    /** The dish of a reserveGoodsId (goodsId_date). */
    private static JsonObject goods(Store store, String reserveGoodsId) {
        int cut = reserveGoodsId.lastIndexOf('_');
        return store.get("tcGoods", "goodsId", cut < 0 ? reserveGoodsId : reserveGoodsId.substring(0, cut));
    }

    /** The caller's cart line named by the skuId parameter. */
    private static JsonObject cartLine(Store store, Request request) {
        JsonObject line = store.get("tcCart", "skuId", request.required("skuId"));
        if (!request.userId().equals(Store.str(line, "userId"))) {
            throw ApiException.param("no tcCart with skuId " + Store.str(line, "skuId"));
        }
        return line;
    }

    /** The caller's order named by the orderNo parameter, refused unless it waits for payment. */
    private static JsonObject unpaidOrder(Store store, Request request) {
        JsonObject order = store.get("orders", "orderNo", request.required("orderNo"));
        if (!request.userId().equals(Store.str(order, "userId"))) {
            throw ApiException.param("no orders with orderNo " + Store.str(order, "orderNo"));
        }
        if (!"WAIT_PAY".equals(Store.str(order, "status"))) {
            throw ApiException.param("订单不是待支付状态");
        }
        return order;
    }

    private static JsonObject merchantByPhone(Store store, String phoneNo) {
        JsonObject merchant = store.find("tcMerchants", "phoneNo", phoneNo);
        if (merchant == null) {
            throw ApiException.param("没有找到该商家");
        }
        return merchant;
    }

    /** WeChat prepay data for an order; nothing is paid until WeChat reports back, which never happens here. */
    static JsonObject weixinPrepay(String orderNo) {
        JsonObject pay = new JsonObject();
        // The appid and partnerid are fixed strings and the sign is empty here, unlike WeChat Pay,
        // where prepay data carries the merchant's registered app id and partner id and a
        // signature that WeChat checks before it opens a payment.
        pay.addProperty("appid", "wx_stub");
        pay.addProperty("partnerid", "stub");
        pay.addProperty("prepayid", orderNo);
        pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.addProperty("packageValue", "Sign=WXPay");
        pay.addProperty("sign", "");
        return pay;
    }
}
