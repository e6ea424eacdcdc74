/*
 * Unchecked exception raised when a service URL cannot be resolved, so callers need not declare
 * it.
 */
package com.appdynamics.voltron.rest.dynamicclient;

public class ServiceLocatorException extends RuntimeException {
    public ServiceLocatorException() {
    }

    public ServiceLocatorException(String errorMessage) {
        super(errorMessage);
    }

    public ServiceLocatorException(String errorMessage, Throwable t) {
        super(errorMessage, t);
    }
}
