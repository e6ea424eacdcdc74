/*
 * Signals an ADQL query using an unsupported operation. As an ADQLException, it is also caught by
 * handlers of that base type.
 */
package com.appdynamics.analytics.framework.adql.except;

public class ADQLUnsupportedOperationException extends ADQLException {

    private static final long serialVersionUID = 1L;

    public ADQLUnsupportedOperationException(String message) {
        super(message);
    }

    public ADQLUnsupportedOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
