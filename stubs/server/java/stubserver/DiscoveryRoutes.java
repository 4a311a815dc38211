package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Endpoints of the discovery part of the app: labels (tipsTypes), posts (tips, newest first, paged by the last
 * id seen), their replies (tipsEvaluates, oldest first), publishing, deleting one's own posts and replies, and
 * the user's discovery banner (users.tipsImg).
 */
class DiscoveryRoutes {

    /** How many replies a post carries in the list; the rest are paged by /tips/evaluate/list. */
    static final int FIRST_REPLIES = 3;

    static void register(ShopServer server) {
        Store store = server.store;

        server.route("/tips/labels", request -> store.table("tipsTypes"));

        server.route("/tips/list", request -> {
            String typeCode = request.param("typeCode");
            List<JsonObject> tips = new ArrayList<>();
            for (JsonElement e : store.table("tips")) {
                if (typeCode.isEmpty() || typeCode.equals(Store.str(e.getAsJsonObject(), "typeCode"))) {
                    tips.add(0, e.getAsJsonObject());
                }
            }
            tips.sort(Comparator.comparingLong((JsonObject t) -> Store.num(t, "createTime")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject tip : after(tips, "tipsId", request.param("lastId"), request.intParam("pageSize", 10))) {
                out.add(tipJson(store, tip, request.user));
            }
            return out;
        });

        server.route("/tips/evaluate/list", request -> {
            JsonObject tip = store.get("tips", "tipsId", request.required("tipsId"));
            JsonArray out = new JsonArray();
            for (JsonObject reply : after(replies(store, tip), "tipsEvaluateId", request.param("lastId"),
                    request.intParam("pageSize", 10))) {
                out.add(replyJson(store, reply, request.user));
            }
            return out;
        });

        server.route("/tips/evaluate/send", request -> {
            String userId = request.userId();
            JsonObject tip = store.get("tips", "tipsId", request.required("tipsId"));
            String content = request.required("content");
            String replyUserId = "";
            if (!request.param("tipsEvaluateId").isEmpty()) {
                JsonObject target = store.get("tipsEvaluates", "tipsEvaluateId", request.param("tipsEvaluateId"));
                if (!Store.str(target, "tipsId").equals(Store.str(tip, "tipsId"))) {
                    throw ApiException.param("回复的评论不属于该帖子");
                }
                replyUserId = Store.str(target, "userId");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("tipsEvaluateId", store.nextId("E"));
            reply.addProperty("tipsId", Store.str(tip, "tipsId"));
            reply.addProperty("userId", userId);
            reply.addProperty("replyUserId", replyUserId);
            reply.addProperty("content", content);
            reply.addProperty("createTime", System.currentTimeMillis());
            store.insert("tipsEvaluates", reply);
            return replyJson(store, reply, request.user);
        });

        server.route("/tips/evaluate/delete", request -> {
            JsonObject reply = store.get("tipsEvaluates", "tipsEvaluateId", request.required("tipsEvaluateId"));
            if (!Store.str(reply, "userId").equals(request.userId())) {
                throw ApiException.param("只能删除自己的评论");
            }
            store.remove("tipsEvaluates", reply);
            return null;
        });

        server.route("/tips/delete", request -> {
            JsonObject tip = store.get("tips", "tipsId", request.required("tipsId"));
            if (!Store.str(tip, "userId").equals(request.userId())) {
                throw ApiException.param("只能删除自己发布的内容");
            }
            for (JsonObject reply : replies(store, tip)) {
                store.remove("tipsEvaluates", reply);
            }
            store.remove("tips", tip);
            return null;
        });

        server.route("/tips/publish", request -> {
            String userId = request.userId();
            String content = request.required("content");
            String typeCode = store.get("tipsTypes", "typeCode", request.required("tipsType")).get("typeCode").getAsString();
            JsonArray imgUrls = new JsonArray();
            if (!request.param("imgUrls").isEmpty()) {
                try {
                    imgUrls = new JsonParser().parse(request.param("imgUrls")).getAsJsonArray();
                } catch (RuntimeException e) {
                    throw ApiException.param("图片地址格式不正确");
                }
            }
            JsonObject tip = new JsonObject();
            tip.addProperty("tipsId", store.nextId("T"));
            tip.addProperty("userId", userId);
            tip.addProperty("typeCode", typeCode);
            tip.addProperty("content", content);
            tip.add("imgUrls", imgUrls);
            tip.addProperty("createTime", System.currentTimeMillis());
            store.insert("tips", tip);
            return tipJson(store, tip, request.user);
        });

        server.route("/user/tipsImg", request -> {
            request.requireUser().addProperty("tipsImg", request.required("tipsImg"));
            return null;
        });
    }

    /** The rows after the one whose idField is lastId ("" = from the start), at most size of them. */
    private static List<JsonObject> after(List<JsonObject> rows, String idField, String lastId, int size) {
        int from = 0;
        if (!lastId.isEmpty()) {
            from = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (lastId.equals(Store.str(rows.get(i), idField))) {
                    from = i + 1;
                }
            }
        }
        return rows.subList(from, Math.min(rows.size(), from + Math.max(size, 0)));
    }

    private static List<JsonObject> replies(Store store, JsonObject tip) {
        List<JsonObject> replies = store.where("tipsEvaluates", "tipsId", Store.str(tip, "tipsId"));
        Collections.sort(replies, Comparator.comparingLong(r -> Store.num(r, "createTime")));
        return replies;
    }

    private static JsonObject tipJson(Store store, JsonObject tip, JsonObject caller) {
        JsonObject out = new JsonObject();
        JsonObject author = store.userById(Store.str(tip, "userId"));
        JsonObject label = store.find("tipsTypes", "typeCode", Store.str(tip, "typeCode"));
        out.addProperty("tipsId", Store.str(tip, "tipsId"));
        out.addProperty("content", Store.str(tip, "content"));
        out.addProperty("typeCode", Store.str(tip, "typeCode"));
        out.addProperty("typeName", label == null ? "" : Store.str(label, "typeName"));
        out.addProperty("nickName", name(author));
        out.addProperty("headUrl", author == null ? "" : HomeRoutes.absolute(store, Store.str(author, "headUrl")));
        out.addProperty("createTime", Store.num(tip, "createTime"));
        out.addProperty("mineFlag", mine(tip, caller));
        JsonArray imgUrls = new JsonArray();
        if (tip.has("imgUrls")) {
            for (JsonElement url : tip.getAsJsonArray("imgUrls")) {
                imgUrls.add(HomeRoutes.absolute(store, url.getAsString()));
            }
        }
        out.add("imgUrls", imgUrls);
        List<JsonObject> replies = replies(store, tip);
        out.addProperty("evaluateCount", replies.size());
        JsonArray first = new JsonArray();
        for (JsonObject reply : replies.subList(0, Math.min(FIRST_REPLIES, replies.size()))) {
            first.add(replyJson(store, reply, caller));
        }
        out.add("tipsEvaluateDtoList", first);
        return out;
    }

    private static JsonObject replyJson(Store store, JsonObject reply, JsonObject caller) {
        JsonObject out = new JsonObject();
        out.addProperty("tipsEvaluateId", Store.str(reply, "tipsEvaluateId"));
        out.addProperty("tipsId", Store.str(reply, "tipsId"));
        out.addProperty("content", Store.str(reply, "content"));
        out.addProperty("nickName", name(store.userById(Store.str(reply, "userId"))));
        String replyUserId = Store.str(reply, "replyUserId");
        out.addProperty("replyNickName", replyUserId.isEmpty() ? "" : name(store.userById(replyUserId)));
        out.addProperty("mineFlag", mine(reply, caller));
        out.addProperty("createTime", Store.num(reply, "createTime"));
        return out;
    }

    /** "YES" when the caller wrote the row. */
    private static String mine(JsonObject row, JsonObject caller) {
        return caller != null && Store.str(caller, "userId").equals(Store.str(row, "userId")) ? "YES" : "NO";
    }

    /** The nickname, or the phone number with its middle hidden when there is none. */
    private static String name(JsonObject user) {
        if (user == null) {
            return "";
        }
        String nick = Store.str(user, "nickName");
        String phone = Store.str(user, "phoneNo");
        return !nick.isEmpty() || phone.length() < 11 ? nick : phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
