/*
 * A serializable holder of an HTTP status code, a header list and a body. The status code is 0 and
 * the body is null until set. The header list starts as an empty ArrayList, so callers can append
 * to it without a null check. getHeaders returns the live list, and setHeaders replaces it with
 * whatever is passed, including null.
 */
package com.appdynamics.actionaas.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The response an HTTP action got: its status code, headers and body.
 */
public class HttpActionResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private int statusCode;
    private List<HttpActionHeader> headers = new ArrayList<>();
    private String body;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public List<HttpActionHeader> getHeaders() {
        return headers;
    }

    public void setHeaders(List<HttpActionHeader> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
