/*
 * Subclass of HttpException that adds no state, so callers can catch client failures apart from
 * other HttpExceptions.
 */
package com.dalneno.common.http;

import com.dalneno.common.exception.HttpException;

/**
 * A call that failed on the wire or that the server answered with a code other than success.
 * The code is the server's (or the HTTP status, or -1 when no answer came).
 */
public class RequestException extends HttpException {

    public RequestException(int code, String message) {
        super(code, message);
    }
}
