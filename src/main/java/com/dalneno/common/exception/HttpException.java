/*
 * Checked exception that carries a numeric code beside its message; toString puts the code before
 * the message.
 */
package com.dalneno.common.exception;

/**
 * A request that gave no usable answer, with an HTTP-style code (404 when the result is missing).
 */
public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        // getClass() gives the runtime subclass, e.g. "com.dalneno.common.http.RequestException:
        // 404 Not Found".
        return getClass().getName() + ": " + code + " " + getMessage();
    }
}
