/*
 * The one error type of the request chain, with a numeric code that is either a server status or
 * an HTTP code from HttpClient2, or LOCAL_ERROR. The message is the server's desc or the cause's
 * message, and either may be null.
 */
package cn.lannenia.common.network.exception;

/**
 * A failed request: the server's status (anything other than 1000) and its desc, or a local
 * failure (no connection, unreadable reply) under {@link #LOCAL_ERROR}.
 */
public class ApiException extends RuntimeException {

    /**
     * Code for failures that never got a server status.
     */
    public static final int LOCAL_ERROR = -1;

    private final int code;

    public ApiException(int code, String desc) {
        super(desc);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Wraps any error of a request chain; an ApiException is returned as it is.
     */
    public static ApiException from(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        // Any other error loses its type and keeps only its message under LOCAL_ERROR; a null
        // error gives a null message.
        return new ApiException(LOCAL_ERROR, e == null ? null : e.getMessage());
    }
}
