/*
 * Registers wallet, recharge and card handlers on the server, each reading or writing Store tables
 * for the requesting user. Account and coupon lists return copies with userId removed; bills are
 * filtered by an optional accountCode, sorted newest first by createTime, then cut to the
 * requested page. A recharge inserts a WAIT_PAY record and answers with ShopRoutes.weixinPrepay
 * for its number. Binding a card takes two calls in order: /card/bind/sms checks name and ID
 * number, replaces the user's pending cardBinds row and sends a code, then /card/bind checks that
 * code and links card and user.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Endpoints of the wallet part of the app: the user's accounts (balances in fen) and coupons, the recharge
 * options and the recharge order for WeChat (left unpaid: the stand-in has no WeChat), the bills that
 * Store.debit/credit write, paged, and the user's card: its number, applying for a new one, and binding an
 * existing one with an SMS code (the card to bind is remembered per user in cardBinds until the code comes).
 */
class WalletRoutes {

    static void register(ShopServer server) {
        Store store = server.store;

        server.route("/wallet/accounts", request -> {
            JsonArray out = new JsonArray();
            for (JsonObject account : store.where("accounts", "userId", request.userId())) {
                JsonObject copy = account.deepCopy();
                copy.remove("userId");
                out.add(copy);
            }
            return out;
        });

        server.route("/wallet/coupons", request -> {
            String categoryCode = request.param("categoryCode");
            JsonArray out = new JsonArray();
            for (JsonObject coupon : store.where("coupons", "userId", request.userId())) {
                if (categoryCode.isEmpty() || categoryCode.equals(Store.str(coupon, "categoryCode"))) {
                    JsonObject copy = coupon.deepCopy();
                    copy.remove("userId");
                    out.add(copy);
                }
            }
            return out;
        });

        server.route("/wallet/bills", request -> {
            String accountCode = request.param("accountCode");
            int page = request.intParam("pageNo", 1);
            int size = request.intParam("pageSize", 10);
            if (page < 1 || size < 1) {
                throw ApiException.param("页码和每页条数须大于0");
            }
            List<JsonObject> bills = new ArrayList<>();
            for (JsonObject bill : store.where("bills", "userId", request.userId())) {
                if (accountCode.isEmpty() || accountCode.equals(Store.str(bill, "accountCode"))) {
                    bills.add(0, bill);
                }
            }
            bills.sort(Comparator.comparingLong((JsonObject b) -> Store.num(b, "createTime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject bill : bills.subList(Math.min(bills.size(), (page - 1) * size), Math.min(bills.size(), page * size))) {
                list.add(bill);
            }
            JsonObject out = new JsonObject();
            out.addProperty("pageNo", page);
            out.addProperty("totalPage", (bills.size() + size - 1) / size);
            out.add("list", list);
            return out;
        });

        server.route("/recharge/types", request -> store.table("rechargeTypes"));

        server.route("/recharge/weixin", request -> {
            String userId = request.userId();
            JsonObject type = store.get("rechargeTypes", "rechargeTypeId", request.required("rechargeTypeId"));
            JsonObject recharge = new JsonObject();
            recharge.addProperty("rechargeNo", store.nextId("R"));
            recharge.addProperty("userId", userId);
            recharge.addProperty("rechargeTypeId", Store.str(type, "rechargeTypeId"));
            recharge.addProperty("reqAmount", Store.str(type, "reqAmount"));
            recharge.addProperty("giveAmount", Store.str(type, "giveAmount"));
            recharge.addProperty("status", "WAIT_PAY");
            recharge.addProperty("createTime", System.currentTimeMillis());
            store.insert("recharges", recharge);
            return ShopRoutes.weixinPrepay(Store.str(recharge, "rechargeNo"));
        });

        server.route("/card/info", request -> Store.str(request.requireUser(), "cardNo"));

        server.route("/card/apply", request -> {
            JsonObject user = request.requireUser();
            String name = request.required("name");
            String idNumber = request.required("idNumber");
            if (!Store.str(user, "cardNo").isEmpty()) {
                throw ApiException.param("您已有卡片");
            }
            JsonObject card = new JsonObject();
            card.addProperty("cardNo", String.format("6217%015d", Long.parseLong(store.nextId(""))));
            card.addProperty("name", name);
            card.addProperty("idNumber", idNumber);
            card.addProperty("userId", Store.str(user, "userId"));
            store.insert("cards", card);
            user.addProperty("cardNo", Store.str(card, "cardNo"));
            return Store.str(card, "cardNo");
        });

        server.route("/card/bind/sms", request -> {
            JsonObject user = request.requireUser();
            JsonObject card = store.get("cards", "cardNo", request.required("cardNo"));
            if (!Store.str(card, "name").equals(request.required("name"))
                    || !Store.str(card, "idNumber").equals(request.required("idNumber"))) {
                throw ApiException.param("姓名或身份证号与卡片不符");
            }
            if (!Store.str(card, "userId").isEmpty()) {
                throw ApiException.param("该卡已被绑定");
            }
            for (JsonObject pending : store.where("cardBinds", "userId", Store.str(user, "userId"))) {
                store.remove("cardBinds", pending);
            }
            JsonObject pending = new JsonObject();
            pending.addProperty("userId", Store.str(user, "userId"));
            pending.addProperty("cardNo", Store.str(card, "cardNo"));
            store.insert("cardBinds", pending);
            store.sendSms(Store.str(user, "phoneNo"), "bindCard");
            return null;
        });

        server.route("/card/bind", request -> {
            JsonObject user = request.requireUser();
            String code = request.required("code");
            JsonObject pending = store.find("cardBinds", "userId", Store.str(user, "userId"));
            if (pending == null) {
                throw ApiException.param("请先提交卡片信息");
            }
            store.checkSms(Store.str(user, "phoneNo"), "bindCard", code);
            JsonObject card = store.get("cards", "cardNo", Store.str(pending, "cardNo"));
            card.addProperty("userId", Store.str(user, "userId"));
            user.addProperty("cardNo", Store.str(card, "cardNo"));
            store.remove("cardBinds", pending);
            return Store.str(card, "cardNo");
        });
    }
}
