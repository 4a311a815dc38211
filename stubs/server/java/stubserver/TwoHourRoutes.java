package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of the two-hour part of the app: the users' delivery addresses (table addresses), the shops of the
 * two-hour shop and of takeaway (thShops, busiType TWO_HOURS / TAKEAWAY; RUN is the errand service's own) with
 * their categories (thCategories) and goods (thGoods), the carts per user and shop (thCart), delivery and errand
 * fees from the distance between coordinates, two-hour / takeaway / errand orders (rows of the shared orders
 * table), reviews per goods (comments).
 */
class TwoHourRoutes {

    private static final String[] SHOP_FIELDS = {"merchantId", "merchantName", "openTime", "closeTime", "logoImgUrl",
            "address", "latitude", "longitude", "phoneNo"};

    static void register(ShopServer server) {
        Store store = server.store;

        // ---- addresses

        server.route("/address/list", request -> {
            JsonArray list = new JsonArray();
            addresses(store, request.userId()).forEach(list::add);
            return list;
        });

        server.route("/address/add", request -> {
            synchronized (store) {
                JsonObject row = new JsonObject();
                row.addProperty("deliveryAddressId", store.nextId("A"));
                row.addProperty("userId", request.userId());
                store.insert("addresses", fillAddress(store, request, row));
            }
            return null;
        });

        server.route("/address/update", request -> {
            synchronized (store) {
                fillAddress(store, request, address(store, request, "deliveryAddressId"));
            }
            return null;
        });

        server.route("/address/delete", request -> {
            synchronized (store) {
                JsonObject row = address(store, request, "deliveryAddressId");
                store.remove("addresses", row);
                List<JsonObject> rest = addresses(store, request.userId());
                if ("YES".equals(Store.str(row, "defaultFlag")) && !rest.isEmpty()) {
                    rest.get(0).addProperty("defaultFlag", "YES");
                }
            }
            return null;
        });

        // ---- shops, menus, goods

        server.route("/twohour/merchant/list", request -> {
            String busiType = request.required("busiType");
            String keyword = request.param("keyword");
            JsonObject address = request.param("addressId").isEmpty() ? null : address(store, request, "addressId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject shop : store.where("thShops", "busiType", busiType)) {
                if (Store.str(shop, "merchantName").contains(keyword)) {
                    rows.add(shopView(shop, address));
                }
            }
            if (address != null) {
                rows.sort((a, b) -> Double.compare(a.get("km").getAsDouble(), b.get("km").getAsDouble()));
            }
            return page(request, rows);
        });

        server.route("/twohour/merchant/info", request -> {
            JsonObject address = chosenAddress(store, request, "addressId");
            JsonObject shop = shopView(store.get("thShops", "merchantId", request.required("merchantId")), address);
            if (address != null) {
                shop.addProperty("fee", String.valueOf(fee(shop.get("km").getAsDouble(), 300, 100)));
            }
            return shop;
        });

        server.route("/twohour/merchant/fee", request -> {
            JsonObject address = chosenAddress(store, request, "addressId");
            if (address == null) {
                throw ApiException.param("请先添加收货地址");
            }
            JsonObject shop = store.get("thShops", "merchantId", request.required("merchantId"));
            return String.valueOf(fee(km(shop, address), 300, 100));
        });

        server.route("/twohour/menu", request -> {
            String merchantId = request.required("merchantId");
            store.get("thShops", "merchantId", merchantId);
            JsonArray categories = new JsonArray();
            JsonArray goods = new JsonArray();
            for (JsonObject category : store.where("thCategories", "merchantId", merchantId)) {
                JsonObject menuClass = new JsonObject();
                menuClass.addProperty("categoryCode", Store.str(category, "categoryCode"));
                menuClass.addProperty("name", Store.str(category, "name"));
                categories.add(menuClass);
                for (JsonObject item : store.where("thGoods", "merchantId", merchantId)) {
                    if (Store.str(item, "categoryCode").equals(Store.str(category, "categoryCode"))) {
                        JsonObject reserve = item.deepCopy();
                        reserve.add("menuClassBean", menuClass);
                        goods.add(reserve);
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.add("categories", categories);
            result.add("goods", goods);
            return result;
        });

        server.route("/twohour/goods/detail", request -> {
            JsonObject item = store.get("thGoods", "reserveGoodsId", request.required("goodsId")).deepCopy();
            item.add("twoHoursGoodsId", item.get("reserveGoodsId"));
            return item;
        });

        // ---- carts

        server.route("/twohour/cart/list", request -> {
            String userId = request.userId();
            String merchantId = request.param("merchantId");
            JsonArray carts = new JsonArray();
            for (JsonObject shop : store.where("thShops", "busiType", request.required("busiType"))) {
                if (!merchantId.isEmpty() && !merchantId.equals(Store.str(shop, "merchantId"))) {
                    continue;
                }
                JsonArray skuList = new JsonArray();
                for (JsonObject line : store.where("thCart", "merchantId", Store.str(shop, "merchantId"))) {
                    if (userId.equals(Store.str(line, "userId"))) {
                        JsonObject item = store.get("thGoods", "reserveGoodsId", Store.str(line, "reserveGoodsId"));
                        JsonObject sku = new JsonObject();
                        for (String field : new String[]{"reserveGoodsId", "skuName", "goodsUrl", "salePrice"}) {
                            sku.add(field, item.get(field));
                        }
                        sku.add("skuId", line.get("skuId"));
                        sku.add("num", line.get("num"));
                        skuList.add(sku);
                    }
                }
                if (skuList.size() > 0) {
                    JsonObject cart = new JsonObject();
                    cart.add("merchantId", shop.get("merchantId"));
                    cart.add("merchantName", shop.get("merchantName"));
                    cart.addProperty("isOff", "NO");
                    cart.add("skuList", skuList);
                    carts.add(cart);
                }
            }
            return carts;
        });

        server.route("/twohour/cart/add", request -> {
            String userId = request.userId();
            int num = request.intParam("num", 1);
            JsonObject item = store.get("thGoods", "reserveGoodsId", request.required("goodsId"));
            if (num < 1 || !Store.str(item, "merchantId").equals(request.param("merchantId"))) {
                throw ApiException.param("goods not sold by this shop");
            }
            synchronized (store) {
                for (JsonObject line : store.where("thCart", "reserveGoodsId", Store.str(item, "reserveGoodsId"))) {
                    if (userId.equals(Store.str(line, "userId"))) {
                        line.addProperty("num", String.valueOf(Store.num(line, "num") + num));
                        return null;
                    }
                }
                JsonObject line = new JsonObject();
                line.addProperty("skuId", store.nextId("K"));
                line.addProperty("userId", userId);
                line.add("merchantId", item.get("merchantId"));
                line.add("reserveGoodsId", item.get("reserveGoodsId"));
                line.addProperty("num", String.valueOf(num));
                store.insert("thCart", line);
            }
            return null;
        });

        server.route("/twohour/cart/update", request -> {
            synchronized (store) {
                JsonObject line = cartLine(store, request);
                long num = Store.num(line, "num") + request.intParam("change", 0);
                if (num < 1) {
                    throw ApiException.param("数量不能少于1");
                }
                line.addProperty("num", String.valueOf(num));
            }
            return null;
        });

        server.route("/twohour/cart/delete", request -> {
            store.remove("thCart", cartLine(store, request));
            return null;
        });

        // ---- orders

        server.route("/twohour/order/submit", request -> {
            String userId = request.userId();
            JsonObject shop = store.get("thShops", "merchantId", request.required("merchantId"));
            boolean delivered = !"ZT".equals(request.required("deliveryType"));
            if (delivered && request.param("deliveryAddressId").isEmpty()) {
                throw ApiException.param("请选择收货地址");
            }
            JsonObject address = delivered ? address(store, request, "deliveryAddressId")
                    : chosenAddress(store, request, "deliveryAddressId");
            JsonArray lines = new JsonArray();
            long total = 0;
            for (JsonElement e : new JsonParser().parse(request.required("skuJson")).getAsJsonArray()) {
                JsonObject sku = e.getAsJsonObject();
                JsonObject item = store.get("thGoods", "reserveGoodsId", Store.str(sku, "goodsId"));
                long num = Store.num(sku, "buyNum");
                if (num < 1 || !Store.str(item, "merchantId").equals(Store.str(shop, "merchantId"))) {
                    throw ApiException.param("goods not sold by this shop");
                }
                total += num * Store.num(item, "salePrice");
                JsonObject line = new JsonObject();
                line.add("goodsId", item.get("reserveGoodsId"));
                line.add("skuCode", item.get("skuCode"));
                line.add("skuName", item.get("skuName"));
                line.add("goodsUrl", item.get("goodsUrl"));
                line.add("goodsSellPrice", item.get("salePrice"));
                line.addProperty("buyNum", String.valueOf(num));
                lines.add(line);
            }
            if (lines.size() == 0) {
                throw ApiException.param("skuJson is empty");
            }
            long freight = delivered ? fee(km(shop, address), 300, 100) : 0;
            JsonObject order = newOrder(store, request, Store.str(shop, "busiType"), total + freight, freight);
            order.add("merchantId", shop.get("merchantId"));
            order.add("merchantName", shop.get("merchantName"));
            order.addProperty("deliveryType", delivered ? "SJ" : "ZT");
            order.add("deliveryInfoDto", deliveryInfo(store, userId, address));
            order.add("goods", lines);
            synchronized (store) {
                for (JsonElement line : lines) {
                    for (JsonObject cart : store.where("thCart", "reserveGoodsId", Store.str(line.getAsJsonObject(), "goodsId"))) {
                        if (userId.equals(Store.str(cart, "userId"))) {
                            store.remove("thCart", cart);
                        }
                    }
                }
                store.insert("orders", order);
            }
            return Store.str(order, "orderNo");
        });

        server.route("/twohour/order/detail", request -> detail(store, request));
        server.route("/errands/detail", request -> detail(store, request));

        // ---- reviews

        server.route("/comment/add", request -> {
            String userId = request.userId();
            String content = request.required("content");
            synchronized (store) {
                JsonObject order = store.get("orders", "orderNo", request.required("orderNo"));
                String status = Store.str(order, "status");
                if (!userId.equals(Store.str(order, "userId")) || !("FINISH".equals(status) || "SEND_OUT".equals(status))) {
                    throw ApiException.param("订单当前状态不能评价");
                }
                JsonArray imgs = new JsonArray();
                for (String name : new String[]{"imgUrl1", "imgUrl2", "imgUrl3"}) {
                    if (!request.param(name).isEmpty()) {
                        imgs.add(request.param(name));
                    }
                }
                for (JsonElement e : order.getAsJsonArray("goods")) {
                    JsonObject comment = new JsonObject();
                    comment.addProperty("commentId", store.nextId("C"));
                    comment.add("orderNo", order.get("orderNo"));
                    comment.addProperty("userId", userId);
                    comment.add("merchantId", order.get("merchantId"));
                    comment.add("skuCode", e.getAsJsonObject().get("skuCode"));
                    comment.addProperty("content", content);
                    comment.addProperty("evaluateType", request.param("evaluateType"));
                    comment.add("imgs", imgs);
                    comment.addProperty("createTime", System.currentTimeMillis());
                    store.insert("comments", comment);
                }
                order.addProperty("status", "EVALUATE_DONE");
            }
            return null;
        });

        server.route("/comment/list", request -> {
            String skuCode = request.required("skuCode");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject comment : store.where("comments", "merchantId", request.required("merchantId"))) {
                if (skuCode.equals(Store.str(comment, "skuCode"))) {
                    JsonObject user = store.userById(Store.str(comment, "userId"));
                    JsonObject view = comment.deepCopy();
                    view.addProperty("nickName", user == null ? "" : Store.str(user, "nickName"));
                    view.addProperty("headUrl", user == null ? "" : Store.str(user, "headUrl"));
                    rows.add(view);
                }
            }
            rows.sort((a, b) -> Long.compare(Store.num(b, "createTime"), Store.num(a, "createTime")));
            rows.forEach(TwoHourRoutes::formatTime);
            JsonObject result = page(request, rows);
            result.addProperty("total", rows.size());
            return result;
        });

        // ---- errands

        server.route("/errands/fee", request ->
                String.valueOf(fee(km(address(store, request, "pickAddressId"), address(store, request, "deliveryAddressId")), 800, 200)));

        server.route("/errands/create", request -> {
            String userId = request.userId();
            JsonObject pick = address(store, request, "pickAddressId");
            JsonObject delivery = address(store, request, "deliveryAddressId");
            long fee = fee(km(pick, delivery), 800, 200);
            JsonObject order = newOrder(store, request, "RUN", fee, fee);
            order.add("merchantId", store.where("thShops", "busiType", "RUN").get(0).get("merchantId"));
            order.addProperty("merchantName", "跑腿");
            order.add("pickInfoDto", deliveryInfo(store, userId, pick));
            order.add("deliveryInfoDto", deliveryInfo(store, userId, delivery));
            order.add("goods", new JsonArray());
            JsonArray imgs = new JsonArray();
            JsonArray attachments = new JsonArray();
            String urls = request.param("attachmentUrlList");
            for (JsonElement url : new JsonParser().parse(urls.isEmpty() ? "[]" : urls).getAsJsonArray()) {
                JsonObject attachment = new JsonObject();
                attachment.addProperty("attachmentType", "IMG");
                attachment.add("attachmentUrl", url);
                attachments.add(attachment);
                imgs.add(url);
            }
            order.add("attachmentDtos", attachments);
            order.add("imgs", imgs);
            store.insert("orders", order);
            return Store.str(order, "orderNo");
        });

        server.route("/errands/list", request -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : store.where("orders", "userId", request.userId())) {
                if ("RUN".equals(Store.str(order, "busiType"))) {
                    rows.add(order.deepCopy());
                }
            }
            rows.sort((a, b) -> Long.compare(Store.num(b, "createTime"), Store.num(a, "createTime")));
            rows.forEach(TwoHourRoutes::formatTime);
            return page(request, rows);
        });
    }

    /** The user's addresses, the default one first. */
    private static List<JsonObject> addresses(Store store, String userId) {
        List<JsonObject> rows = store.where("addresses", "userId", userId);
        rows.sort((a, b) -> Boolean.compare("YES".equals(Store.str(b, "defaultFlag")), "YES".equals(Store.str(a, "defaultFlag"))));
        return rows;
    }

    /** The caller's address named by the parameter; 3000 when it is not the caller's. */
    private static JsonObject address(Store store, Request request, String param) {
        JsonObject row = store.get("addresses", "deliveryAddressId", request.required(param));
        if (!request.userId().equals(Store.str(row, "userId"))) {
            throw ApiException.param("no address " + request.param(param));
        }
        return row;
    }

    /** The address named by the parameter, else the caller's default one (null when the caller has none). */
    private static JsonObject chosenAddress(Store store, Request request, String param) {
        if (!request.param(param).isEmpty()) {
            return address(store, request, param);
        }
        if (request.user == null) {
            return null;
        }
        List<JsonObject> rows = addresses(store, request.userId());
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JsonObject fillAddress(Store store, Request request, JsonObject row) {
        for (String field : new String[]{"addressee", "phoneNo", "addressDetail", "latitude", "longitude"}) {
            row.addProperty(field, request.required(field));
        }
        try {
            Double.parseDouble(Store.str(row, "latitude"));
            Double.parseDouble(Store.str(row, "longitude"));
        } catch (NumberFormatException e) {
            throw ApiException.param("latitude and longitude must be numbers");
        }
        row.addProperty("mapAddress", request.param("mapAddress"));
        List<JsonObject> others = addresses(store, request.userId());
        others.remove(row);
        boolean isDefault = "YES".equals(request.param("defaultFlag")) || others.isEmpty();
        if (isDefault) {
            others.forEach(other -> other.addProperty("defaultFlag", "NO"));
        }
        row.addProperty("defaultFlag", isDefault ? "YES" : "NO");
        return row;
    }

    /** A shop as the app reads it, with its distance from the address (if any) in "distance" and "km". */
    private static JsonObject shopView(JsonObject shop, JsonObject address) {
        JsonObject view = new JsonObject();
        for (String field : SHOP_FIELDS) {
            view.add(field, shop.get(field));
        }
        if (address != null) {
            double km = km(shop, address);
            view.addProperty("km", km);
            view.addProperty("distance", km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km));
        }
        return view;
    }

    /** Distance in km between two rows with latitude / longitude (haversine). */
    private static double km(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(Double.parseDouble(Store.str(a, "latitude")));
        double lat2 = Math.toRadians(Double.parseDouble(Store.str(b, "latitude")));
        double dLng = Math.toRadians(Double.parseDouble(Store.str(b, "longitude")) - Double.parseDouble(Store.str(a, "longitude")));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** A fee in fen: base for the first km, plus perKm for each further km begun. */
    private static long fee(double km, long base, long perKm) {
        return base + perKm * Math.max(0, (long) Math.ceil(km) - 1);
    }

    private static JsonObject cartLine(Store store, Request request) {
        JsonObject line = store.get("thCart", "skuId", request.required("skuId"));
        if (!request.userId().equals(Store.str(line, "userId"))) {
            throw ApiException.param("no cart line " + request.param("skuId"));
        }
        return line;
    }

    private static JsonObject newOrder(Store store, Request request, String busiType, long reqPrice, long freight) {
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + store.nextId(""));
        order.addProperty("userId", request.userId());
        order.addProperty("busiType", busiType);
        order.addProperty("status", "WAIT_PAY");
        order.addProperty("reqPrice", String.valueOf(reqPrice));
        order.addProperty("orgPrice", String.valueOf(reqPrice));
        order.addProperty("freight", String.valueOf(freight));
        order.addProperty("createTime", System.currentTimeMillis());
        order.addProperty("orderRemark", request.param("orderRemark"));
        return order;
    }

    /** Who receives the order and where: the address's contact, else the user's phone. */
    private static JsonObject deliveryInfo(Store store, String userId, JsonObject address) {
        JsonObject info = new JsonObject();
        if (address == null) {
            JsonObject user = store.userById(userId);
            info.addProperty("addressee", Store.str(user, "nickName"));
            info.addProperty("phoneNo", Store.str(user, "phoneNo"));
            info.addProperty("addressDetail", "");
        } else {
            info.add("addressee", address.get("addressee"));
            info.add("phoneNo", address.get("phoneNo"));
            info.addProperty("addressDetail", Store.str(address, "mapAddress") + Store.str(address, "addressDetail"));
        }
        return info;
    }

    /** The caller's order named by orderId (its orderNo), with its time as text. */
    private static JsonObject detail(Store store, Request request) {
        JsonObject order = store.get("orders", "orderNo", request.required("orderId"));
        if (!request.userId().equals(Store.str(order, "userId"))) {
            throw ApiException.param("no order " + request.param("orderId"));
        }
        return formatTime(order.deepCopy());
    }

    private static JsonObject formatTime(JsonObject row) {
        row.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(Store.num(row, "createTime"))));
        return row;
    }

    /** One page of rows: {page, totalPages, list}. */
    private static JsonObject page(Request request, List<JsonObject> rows) {
        int page = request.intParam("page", 1);
        int size = request.intParam("pageSize", 10);
        if (page < 1 || size < 1) {
            throw ApiException.param("page and pageSize start at 1");
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            list.add(rows.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("page", page);
        result.addProperty("totalPages", Math.max(1, (rows.size() + size - 1) / size));
        result.add("list", list);
        return result;
    }
}
