package com.appdynamics.analytics.client.common.exceptions;

/**
 * An analytics service answered with an HTTP error: the status code, the service's error code
 * (for example "Auth.Unauthorized") and its message.
 */
public class RestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final String code;
    private final String errorMessage;

    public RestException(int statusCode, String code, String errorMessage) {
        super("HTTP " + statusCode + (code == null ? "" : " [" + code + "]")
                + (errorMessage == null ? "" : ": " + errorMessage));
        this.statusCode = statusCode;
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
