package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Endpoints of the home part of the app: the ad carousel, the home menu and the recommended shops (rows of
 * seed-home.json that name dishes, shops and goods of the shop and two-hour parts by id), the user's orders by
 * status with cancel / confirm / refund, and the user's payment code.
 */
class HomeRoutes {

    /** The order statuses each tab of the orders screen lists ("" lists all). */
    private static final Map<String, List<String>> TAB_STATUSES = new HashMap<>();
    /** The statuses of a paid order that may still be refunded or confirmed. */
    private static final List<String> PAID = Arrays.asList("PAY_DONE", "ORDER_TAKING", "SEND_OUT", "WAIT_PICK_UP");

    static {
        TAB_STATUSES.put("PAY_DONE", PAID);
        TAB_STATUSES.put("REFUND", Arrays.asList("APPLY_REFUND", "REFUND"));
        TAB_STATUSES.put("USE_DONE", Arrays.asList("USE_DONE", "FINISH", "EVALUATE_DONE"));
    }

    static void register(ShopServer server) {
        Store store = server.store;

        server.route("/home/ads", request -> {
            JsonArray ads = new JsonArray();
            for (JsonElement e : store.table("ads")) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                ad.addProperty("adPicUrl", absolute(store, Store.str(ad, "adPicUrl")));
                ads.add(ad);
            }
            return ads;
        });

        // The group-meal dishes named by homeMenus (tcGoods of the shop part).
        server.route("/home/menu", request -> {
            JsonArray menus = new JsonArray();
            for (JsonElement e : store.table("homeMenus")) {
                menus.add(goods(store.get("tcGoods", "goodsId", Store.str(e.getAsJsonObject(), "goodsId"))));
            }
            return menus;
        });

        // The shops named by homeRecommends (thShops of the two-hour part), each with its recommended goods.
        server.route("/home/recommend", request -> {
            JsonArray recommends = new JsonArray();
            for (JsonElement e : store.table("homeRecommends")) {
                JsonObject shop = store.get("thShops", "merchantId", Store.str(e.getAsJsonObject(), "merchantId"));
                JsonArray list = new JsonArray();
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("goodsIds")) {
                    JsonObject item = goods(store.get("thGoods", "reserveGoodsId", id.getAsString()));
                    item.add("reserveGoodsId", id);
                    list.add(item);
                }
                JsonObject recommend = new JsonObject();
                recommend.add("businessBean", shop);
                recommend.add("busiType", shop.get("busiType"));
                recommend.add("list", list);
                recommends.add(recommend);
            }
            return recommends;
        });

        server.route("/order/list", request -> {
            String status = request.param("status");
            List<String> statuses = TAB_STATUSES.getOrDefault(status, Collections.singletonList(status));
            int page = request.intParam("page", 1);
            int size = request.intParam("pageSize", 10);
            if (page < 1 || size < 1) {
                throw ApiException.param("page and pageSize start at 1");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : store.where("orders", "userId", request.userId())) {
                if (status.isEmpty() || statuses.contains(Store.str(order, "status"))) {
                    rows.add(order);
                }
            }
            rows.sort((a, b) -> Long.compare(Store.num(b, "createTime"), Store.num(a, "createTime")));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
                list.add(rows.get(i));
            }
            JsonObject result = new JsonObject();
            result.addProperty("page", page);
            result.addProperty("totalPage", (rows.size() + size - 1) / size);
            result.add("list", list);
            return result;
        });

        server.route("/order/cancel", request -> {
            synchronized (store) {
                move(order(store, request), Collections.singletonList("WAIT_PAY"), "CLOSE");
            }
            return null;
        });

        server.route("/order/confirm", request -> {
            synchronized (store) {
                JsonObject order = order(store, request);
                move(order, PAID, "TC".equals(Store.str(order, "busiType")) ? "USE_DONE" : "FINISH");
            }
            return null;
        });

        // The amount goes back to the account the order was paid from (payAccountCode, written by the pay endpoint).
        server.route("/order/refund", request -> {
            synchronized (store) {
                JsonObject order = order(store, request);
                move(order, PAID, "REFUND");
                String account = Store.str(order, "payAccountCode");
                if (!account.isEmpty()) {
                    store.credit(request.userId(), account, Store.num(order, "reqPrice"),
                            "退款 " + Store.str(order, "orderNo"));
                }
            }
            return null;
        });

        // A new 18-digit payment code for the caller each time, kept with its owner.
        server.route("/user/payCode", request -> {
            String code = String.valueOf(ThreadLocalRandom.current().nextLong(100000000000000000L, 1000000000000000000L));
            JsonObject row = new JsonObject();
            row.addProperty("payCode", code);
            row.addProperty("userId", request.userId());
            row.addProperty("createTime", System.currentTimeMillis());
            store.insert("payCodes", row);
            return code;
        });
    }

    /** A goods row as the app's MenuReserveBean reads it. */
    private static JsonObject goods(JsonObject row) {
        JsonObject goods = new JsonObject();
        for (String field : new String[]{"skuCode", "skuName", "goodsUrl", "salePrice", "salesVolume"}) {
            goods.add(field, row.get(field));
        }
        return goods;
    }

    /** The caller's order named by the orderNo parameter. */
    private static JsonObject order(Store store, Request request) {
        JsonObject order = store.get("orders", "orderNo", request.required("orderNo"));
        if (!request.userId().equals(Store.str(order, "userId"))) {
            throw ApiException.param("no orders with orderNo " + Store.str(order, "orderNo"));
        }
        return order;
    }

    private static void move(JsonObject order, List<String> from, String to) {
        if (!from.contains(Store.str(order, "status"))) {
            throw ApiException.param("订单当前状态不能进行该操作");
        }
        order.addProperty("status", to);
    }

    /** Paths of the seed ("/page/...") are served by this server. */
    static String absolute(Store store, String url) {
        return url.startsWith("/") ? store.baseUrl() + url : url;
    }
}
