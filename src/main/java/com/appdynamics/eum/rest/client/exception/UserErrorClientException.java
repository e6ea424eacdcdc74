/*
 * A rejected request as a ClientException that also carries a UserError built from the same
 * message, so the text can be shown to the user.
 */
package com.appdynamics.eum.rest.client.exception;

/**
 * The request was rejected as invalid (HTTP 4xx).
 */
public class UserErrorClientException extends ClientException {

    private static final long serialVersionUID = 1L;

    /**
     * Both constructors build it, so it is set exactly once and is never null.
     */
    public final UserError error;

    public UserErrorClientException(String message) {
        super(message);
        this.error = new UserError(message);
    }

    public UserErrorClientException(int statusCode, String message) {
        super(statusCode, message);
        this.error = new UserError(message);
    }
}
