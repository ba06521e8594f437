// Stand-in for xUtils (com.lidroid.xutils): why an HttpUtils request failed (an I/O error or an HTTP error status).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status for an error status, 0 for an I/O error. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
