package com.appdynamics.platform.rest.client;

import java.util.Collections;
import java.util.Map;

/**
 * Status, headers and deserialized entity of the response to a REST call.
 */
public class Response<T> implements AutoCloseable {

    private final int code;
    private final Map<String, String> headers;
    private final T entity;

    public Response(int code, Map<String, String> headers, T entity) {
        this.code = code;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.entity = entity;
    }

    public int getCode() {
        return code;
    }

    /**
     * Whether the status code is 2xx.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The response body converted by the deserializer of the call; null without a body.
     */
    public T getEntity() {
        return entity;
    }

    /**
     * The body is read completely when the response is received, so nothing stays open.
     */
    @Override
    public void close() {
    }
}
