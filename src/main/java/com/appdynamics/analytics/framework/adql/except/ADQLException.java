/*
 * Unchecked base for ADQL query errors; parsing and unsupported-operation failures extend it, so
 * catching it covers both.
 */
package com.appdynamics.analytics.framework.adql.except;

public class ADQLException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ADQLException(String message) {
        super(message);
    }

    public ADQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
