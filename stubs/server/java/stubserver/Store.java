package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's state, in memory: tables of JSON rows seeded from seed-*.json, login tokens, SMS codes,
 * uploaded files, and the users' accounts with the bills that every debit and credit writes.
 */
public class Store {

    /** Seed files under /stubserver/ on the class path; a part that is absent is skipped. */
    static final String[] SEED_PARTS = {"core", "accounts", "home", "shop", "twohour", "discovery", "wallet", "misc"};
    /** An SMS code is refused once it is older than this. */
    static final long SMS_VALID_MS = 5 * 60 * 1000;

    private final Map<String, JsonArray> tables = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** New ids count up from here, above every seeded id. */
    static final long FIRST_ID = 100000;
    private final AtomicLong ids = new AtomicLong(FIRST_ID);
    private final SecureRandom random = new SecureRandom();
    String baseUrl = "";

    public Store() {
        seed();
    }

    /** Drops every change and loads the seed again. */
    public synchronized void reset() {
        tables.clear();
        tokens.clear();
        smsCodes.clear();
        files.clear();
        ids.set(FIRST_ID);
        seed();
    }

    private void seed() {
        for (String part : SEED_PARTS) {
            InputStream in = Store.class.getResourceAsStream("/stubserver/seed-" + part + ".json");
            if (in == null) {
                continue;
            }
            JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                table(e.getKey()).addAll(e.getValue().deepCopy().getAsJsonArray());
            }
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    // ---- tables

    public synchronized JsonArray table(String name) {
        JsonArray rows = tables.get(name);
        if (rows == null) {
            rows = new JsonArray();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The rows of a table whose field equals value (as text). */
    public synchronized List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (value != null && value.equals(str(row.getAsJsonObject(), field))) {
                out.add(row.getAsJsonObject());
            }
        }
        return out;
    }

    /** The first row whose field equals value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        List<JsonObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Like find, but refused with 3000 when there is no such row. */
    public JsonObject get(String table, String field, String value) {
        JsonObject row = find(table, field, value);
        if (row == null) {
            throw ApiException.param("no " + table + " with " + field + " " + value);
        }
        return row;
    }

    public synchronized void insert(String table, JsonObject row) {
        table(table).add(row);
    }

    public synchronized boolean remove(String table, JsonObject row) {
        return table(table).remove(row);
    }

    public String nextId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    public static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static long num(JsonObject row, String field) {
        String s = str(row, field);
        return s.isEmpty() ? 0 : Long.parseLong(s);
    }

    // ---- users and tokens

    public JsonObject userByPhone(String phone) {
        return find("users", "phoneNo", phone);
    }

    public JsonObject userById(String userId) {
        return find("users", "userId", userId);
    }

    public synchronized String issueToken(String userId) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, userId);
        return token;
    }

    public synchronized JsonObject userByToken(String token) {
        String userId = tokens.get(token);
        return userId == null ? null : userById(userId);
    }

    /** The user as the app reads it: every field but the password. */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    // ---- SMS codes

    /** Makes a new code for this phone and purpose, "sends" it (prints it) and returns it. */
    public synchronized String sendSms(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "/" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[stub server] SMS to " + phone + " (" + type + "): " + code);
        return code;
    }

    /** The last code sent to this phone for this purpose, or null: what the user reads on the phone. */
    public synchronized String lastSms(String phone, String type) {
        String[] sent = smsCodes.get(phone + "/" + type);
        return sent == null ? null : sent[0];
    }

    /** Refuses a wrong or stale code; a right one is used up. */
    public synchronized void checkSms(String phone, String type, String code) {
        String[] sent = smsCodes.get(phone + "/" + type);
        if (sent == null || !sent[0].equals(code)) {
            throw ApiException.param("验证码错误");
        }
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_VALID_MS) {
            throw ApiException.param("验证码已过期");
        }
        smsCodes.remove(phone + "/" + type);
    }

    // ---- files

    /** Keeps an uploaded file and returns the URL that serves it. */
    public synchronized String saveFile(String name, byte[] bytes) {
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
        String id = nextId("f") + ext;
        files.put(id, bytes);
        return baseUrl + "/files/" + id;
    }

    public synchronized byte[] file(String id) {
        return files.get(id);
    }

    // ---- accounts and bills (amounts in fen)

    /** The user's account of this code, or null when the user holds none. */
    public JsonObject account(String userId, String accountCode) {
        for (JsonObject row : where("accounts", "userId", userId)) {
            if (accountCode.equals(str(row, "accountCode"))) {
                return row;
            }
        }
        return null;
    }

    public synchronized void debit(String userId, String accountCode, long amount, String title) {
        JsonObject account = account(userId, accountCode);
        if (account == null) {
            throw ApiException.param("no account " + accountCode);
        }
        long balance = num(account, "totalAmount");
        if (amount <= 0 || balance < amount) {
            throw ApiException.param("余额不足");
        }
        account.addProperty("totalAmount", String.valueOf(balance - amount));
        addBill(userId, account, -amount, title);
    }

    public synchronized void credit(String userId, String accountCode, long amount, String title) {
        JsonObject account = account(userId, accountCode);
        if (account == null) {
            throw ApiException.param("no account " + accountCode);
        }
        account.addProperty("totalAmount", String.valueOf(num(account, "totalAmount") + amount));
        addBill(userId, account, amount, title);
    }

    private void addBill(String userId, JsonObject account, long amount, String title) {
        JsonObject bill = new JsonObject();
        bill.addProperty("billId", nextId("B"));
        bill.addProperty("userId", userId);
        bill.addProperty("accountCode", str(account, "accountCode"));
        bill.addProperty("accountName", str(account, "accountName"));
        bill.addProperty("amount", String.valueOf(amount));
        bill.addProperty("title", title);
        bill.addProperty("createTime", System.currentTimeMillis());
        insert("bills", bill);
    }
}
