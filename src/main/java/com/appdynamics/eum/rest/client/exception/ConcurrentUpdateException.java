package com.appdynamics.eum.rest.client.exception;

/**
 * The resource was changed by someone else since it was read (HTTP 409).
 */
public class ConcurrentUpdateException extends UserErrorClientException {

    private static final long serialVersionUID = 1L;

    public ConcurrentUpdateException(String message) {
        super(message);
    }

    public ConcurrentUpdateException(int statusCode, String message) {
        super(statusCode, message);
    }
}
