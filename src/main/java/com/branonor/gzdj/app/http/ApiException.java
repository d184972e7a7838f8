/*
 * Unchecked exception that carries a user-facing message, built either from plain text or from an
 * HttpResult's retmsg; ExceptionHandler shows that message in a toast. The public constants name
 * the result codes 0 to 3.
 */
package com.branonor.gzdj.app.http;

public class ApiException extends RuntimeException {

    public static final int SUCCESS = 0;
    public static final int OPERATION_FAIL = 1;
    public static final int TOKEN_OUT_OF_DATE = 2;
    public static final int INVALID_PARAMETER = 3;

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Only the result's message is kept as the exception message; nothing else from the HttpResult
     * is stored.
     */
    public ApiException(HttpResult httpResult) {
        super(httpResult.getRetmsg());
    }

    private static String getApiExceptionMessage(int code) {
        String message = "";
        switch (code) {
            case SUCCESS:
                message = "成功返回";
                break;
            case OPERATION_FAIL:
                message = "操作失败";
                break;
            case TOKEN_OUT_OF_DATE:
                message = "Token失效";
                break;
            case INVALID_PARAMETER:
                message = "参数不合法";
                break;
        }
        return message;
    }

}
