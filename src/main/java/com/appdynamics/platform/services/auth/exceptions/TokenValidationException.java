package com.appdynamics.platform.services.auth.exceptions;

/**
 * An access token is malformed, badly signed, expired or revoked.
 */
public class TokenValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TokenValidationException(String message) {
        super(message);
    }

    public TokenValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
