/*
 * Contract for a client that sends one request and returns the answer body.
 */
package com.dalneno.common.http;

/**
 * Sends an {@link IRequest} and returns the body of the answer as text.
 */
public interface IHttpClient {

    String execute(IRequest request) throws RequestException;
}
