/*
 * Unchecked exception for a denied permission that carries only a message, so callers need not
 * declare it.
 */
package com.appdynamics.platform.services.configuration.impl.business.exceptions;

public class PermissionException extends RuntimeException {

    private static final long serialVersionUID = 1L;


    public PermissionException(String message) {
        super(message);
    }

}
