/*
 * Unchecked exception for identity-access failures, carrying either a message or a wrapped cause.
 */
package com.appdynamics.platform.identityaccess;

public class IdentityAccessException extends RuntimeException {
    public IdentityAccessException(String errorMsg) {
        super(errorMsg);
    }
    public IdentityAccessException(Throwable cause) { super(cause); }
}
