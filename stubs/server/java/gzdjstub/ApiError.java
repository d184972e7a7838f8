package gzdjstub;

/**
 * A failure a module method reports to the app: it becomes an HTTP 200 envelope with this retcode
 * (1 operation failed, 2 token missing or out of date, 3 invalid parameter) and message.
 */
public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public static final int OPERATION_FAIL = 1;
    public static final int TOKEN_OUT_OF_DATE = 2;
    public static final int INVALID_PARAMETER = 3;

    private final int mCode;

    public ApiError(int code, String message) {
        super(message);
        mCode = code;
    }

    public ApiError(String message) {
        this(OPERATION_FAIL, message);
    }

    public int getCode() {
        return mCode;
    }
}
