/*
 * Unchecked, so service methods can declare it without forcing callers to catch it.
 */
package com.appdynamics.eum.dis.metadata.api;

public class AIPServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AIPServiceException(String message) {
        super(message);
    }

    public AIPServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
