/*
 * Signals a missing resource as a ClientException; the one-argument constructor leaves the status
 * code at 0, while the two-argument one records the status given.
 */
package com.appdynamics.eum.rest.client.exception;

/**
 * The requested resource does not exist (HTTP 404).
 */
public class NotFoundException extends ClientException {

    private static final long serialVersionUID = 1L;

    public NotFoundException(String message) {
        super(message);
    }

    public NotFoundException(int statusCode, String message) {
        super(statusCode, message);
    }
}
