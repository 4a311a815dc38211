package stubserver;

/**
 * A refused request: the envelope carries this code and message instead of 1000.
 */
public class ApiException extends RuntimeException {
    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** 3000: a parameter is missing or wrong. */
    public static ApiException param(String message) {
        return new ApiException(3000, message);
    }
}
