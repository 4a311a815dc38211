package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Endpoints of the account part of the app: SMS codes, both login styles (OAuth-style {access_token,
 * refresh_token}, and the older {token, ...user}), register, password reset (with the code, or after a verified
 * code), user info, the nickname / phone / password / avatar changes, marking a message read and the update check.
 * Passwords are kept as given in plain text ("password") or as the MD5 the older screens send ("passwordMd5").
 */
class AccountRoutes {

    static void register(ShopServer server) {
        Store store = server.store;

        server.route("/sms/code/phoneNumber", request -> {
            store.sendSms(request.required("phoneNo"), request.required("type"));
            return null;
        });

        server.route("/sms/verify", request -> {
            String phone = request.required("phoneNo");
            String type = request.required("type");
            store.checkSms(phone, type, request.required("smsCode"));
            JsonObject verified = new JsonObject();
            verified.addProperty("phoneNo", phone);
            verified.addProperty("type", type);
            verified.addProperty("time", System.currentTimeMillis());
            store.insert("smsVerified", verified);
            return null;
        });

        server.route("/oauth/token", request -> {
            if (!"password".equals(request.param("grant_type"))) {
                throw ApiException.param("unsupported grant_type");
            }
            String phone = request.required("username");
            String credential = request.required("password");
            JsonObject user;
            if ("SMS_CODE".equals(request.param("authType"))) {
                user = existing(store, phone);
                store.checkSms(phone, "LOGIN", credential);
            } else {
                user = store.userByPhone(phone);
                if (user == null || !passwordMatches(user, credential, false)) {
                    throw ApiException.param("手机号或密码错误");
                }
            }
            JsonObject tokens = new JsonObject();
            tokens.addProperty("access_token", store.issueToken(Store.str(user, "userId")));
            tokens.addProperty("refresh_token", store.issueToken(Store.str(user, "userId")));
            return tokens;
        });

        server.route("/user/login", request -> {
            String phone = request.required("phone");
            JsonObject user;
            if ("2".equals(request.param("type"))) {
                user = existing(store, phone);
                store.checkSms(phone, "02", request.required("smsCode"));
            } else {
                user = store.userByPhone(phone);
                if (user == null || !passwordMatches(user, request.required("password"), true)) {
                    throw ApiException.param("手机号或密码错误");
                }
            }
            JsonObject answer = info(user);
            answer.addProperty("token", store.issueToken(Store.str(user, "userId")));
            return answer;
        });

        server.route("/user/register", request -> {
            String phone = request.required("phoneNo");
            String password = request.required("password");
            if (store.userByPhone(phone) != null) {
                throw new ApiException(3020, "该手机号已注册");
            }
            store.checkSms(phone, "REGISTER", request.required("smsCode"));
            JsonObject user = new JsonObject();
            user.addProperty("userId", store.nextId("U"));
            user.addProperty("phoneNo", phone);
            setPassword(user, password, false);
            for (String field : new String[]{"nickName", "headUrl", "userLevel", "cardNo", "tipsImg", "deptName",
                    "companyName"}) {
                user.addProperty(field, "");
            }
            user.addProperty("createTime", System.currentTimeMillis());
            store.insert("users", user);
            return info(user);
        });

        server.route("/user/password/reset", request -> {
            String phone = request.required("phoneNo");
            String password = request.required("password");
            JsonObject user = existing(store, phone);
            store.checkSms(phone, "RESET_PWD", request.required("smsCode"));
            setPassword(user, password, false);
            return null;
        });

        server.route("/user/password/reset2", request -> {
            String phone = request.required("phone");
            String password = request.required("password");
            JsonObject user = existing(store, phone);
            JsonObject verified = null;
            for (JsonObject row : store.where("smsVerified", "phoneNo", phone)) {
                if ("03".equals(Store.str(row, "type"))
                        && System.currentTimeMillis() - Store.num(row, "time") <= Store.SMS_VALID_MS) {
                    verified = row;
                }
            }
            if (verified == null) {
                throw ApiException.param("请先验证手机号");
            }
            store.remove("smsVerified", verified);
            setPassword(user, password, true);
            return null;
        });

        server.route("/user/info", request -> info(request.requireUser()));

        server.route("/user/nickname/modify", request -> {
            request.requireUser().addProperty("nickName", request.required("nickName"));
            return null;
        });

        server.route("/user/head/modify", request -> {
            request.requireUser().addProperty("headUrl", request.required("headUrl"));
            return null;
        });

        server.route("/user/password/modify", request -> {
            JsonObject user = request.requireUser();
            String password = request.required("newPassword");
            store.checkSms(Store.str(user, "phoneNo"), "RESET_PWD", request.required("smsCode"));
            setPassword(user, password, false);
            return null;
        });

        server.route("/user/phone/modify", request -> {
            JsonObject user = request.requireUser();
            String phone = request.required("newPhoneNo");
            if (store.userByPhone(phone) != null) {
                throw ApiException.param("该手机号已被使用");
            }
            store.checkSms(phone, "UPDATE_PHONE_NO", request.required("smsCode"));
            user.addProperty("phoneNo", phone);
            return null;
        });

        // The screen sends the message id under an empty form key.
        server.route("/message/read", request -> {
            JsonObject message = store.get("messages", "id", request.required(""));
            if (!request.userId().equals(Store.str(message, "userId"))) {
                throw ApiException.param("no such message");
            }
            message.addProperty("read", true);
            return message;
        });

        // The newest version, when it is newer than the caller's versionCode; nothing otherwise.
        server.route("/app/version", request -> {
            JsonObject newest = null;
            for (JsonElement e : store.table("appVersions")) {
                JsonObject row = e.getAsJsonObject();
                if (newest == null || Store.num(row, "versionCode") > Store.num(newest, "versionCode")) {
                    newest = row;
                }
            }
            if (newest == null || Store.num(newest, "versionCode") <= request.intParam("versionCode", 0)) {
                return null;
            }
            JsonObject item = newest.deepCopy();
            String url = Store.str(item, "downloadUrl");
            item.addProperty("downloadUrl", url.startsWith("http") ? url : store.baseUrl() + url);
            return item;
        });
    }

    private static JsonObject existing(Store store, String phone) {
        JsonObject user = store.userByPhone(phone);
        if (user == null) {
            throw ApiException.param("该手机号未注册");
        }
        return user;
    }

    /** The user as the app reads it: no password of either kind. */
    private static JsonObject info(JsonObject user) {
        JsonObject copy = Store.publicUser(user);
        copy.remove("passwordMd5");
        return copy;
    }

    private static boolean passwordMatches(JsonObject user, String given, boolean md5Given) {
        String kept = user.has("passwordMd5") ? Store.str(user, "passwordMd5") : md5(Store.str(user, "password"));
        return kept.equalsIgnoreCase(md5Given ? given : md5(given));
    }

    /** Sets a new password; a user who chose one no longer has to change it (pwdFlag NO). */
    private static void setPassword(JsonObject user, String password, boolean md5Given) {
        user.remove(md5Given ? "password" : "passwordMd5");
        user.addProperty(md5Given ? "passwordMd5" : "password", password);
        user.addProperty("pwdFlag", "NO");
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
