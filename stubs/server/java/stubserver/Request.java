package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One call to the server: its path, its parameters (query and form body), the caller and an uploaded file.
 */
public class Request {
    public final String method;
    public final String path;
    public final Map<String, String> params;
    public final JsonObject user;
    public final String fileName;
    public final byte[] fileBytes;

    Request(String method, String path, Map<String, String> params, JsonObject user, String fileName, byte[] fileBytes) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.user = user;
        this.fileName = fileName;
        this.fileBytes = fileBytes;
    }

    /** The parameter, or "" when it was not sent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    /** The parameter, refused with 3000 when it is empty. */
    public String required(String name) {
        String value = param(name);
        if (value.isEmpty()) {
            throw ApiException.param(name + " 不能为空");
        }
        return value;
    }

    public int intParam(String name, int defaultValue) {
        String value = param(name);
        try {
            return value.isEmpty() ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw ApiException.param(name + " is not a number");
        }
    }

    /** The logged-in caller; 3010 when the token is missing or unknown. */
    public JsonObject requireUser() {
        if (user == null) {
            throw new ApiException(3010, "请先登录");
        }
        return user;
    }

    public String userId() {
        return requireUser().get("userId").getAsString();
    }
}
