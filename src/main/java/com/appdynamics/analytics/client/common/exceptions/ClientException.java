/*
 * Unchecked, so callers need not declare it. The two-argument form keeps the underlying failure as
 * its cause for stack traces.
 */
package com.appdynamics.analytics.client.common.exceptions;

/**
 * A call to an analytics service failed.
 */
public class ClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
