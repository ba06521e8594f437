// Stand-in for NoHttp (com.yolanda.nohttp): the outcome of one request (result, HTTP status, or the exception that stopped it).
package com.yolanda.nohttp.rest;

public class Response<T> {

    private final T result;
    private final int responseCode;
    private final Exception exception;

    public Response(T result, int responseCode, Exception exception) {
        this.result = result;
        this.responseCode = responseCode;
        this.exception = exception;
    }

    /** The parsed body; null when the request failed. */
    public T get() {
        return result;
    }

    /** The HTTP status; 0 when no response was read. */
    public int responseCode() {
        return responseCode;
    }

    /** Why the request failed; null on success. */
    public Exception getException() {
        return exception;
    }
}
