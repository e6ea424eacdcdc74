/*
 * Unchecked exception for blitz client failures, thrown by createSource on a non-2xx reply, so
 * callers need not declare it.
 */
package com.appdynamics.blitz.client;

/**
 * Thrown when blitz client fails.
 */
public class BlitzClientException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BlitzClientException(String message) {
        super(message);
    }

    public BlitzClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public BlitzClientException(Throwable cause) {
        super(cause);
    }
}
