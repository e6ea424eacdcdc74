package com.appdynamics.eum.rest.client.exception;

/**
 * A request to the EUM service failed. statusCode is the HTTP status, or 0 when no response came.
 */
public class ClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ClientException(String message) {
        this(0, message, null);
    }

    public ClientException(String message, Throwable cause) {
        this(0, message, cause);
    }

    public ClientException(int statusCode, String message) {
        this(statusCode, message, null);
    }

    public ClientException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
