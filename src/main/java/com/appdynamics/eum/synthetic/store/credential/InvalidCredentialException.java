/*
 * Unchecked exception whose message tells why a credential was rejected; the second constructor
 * also keeps the underlying cause.
 */
package com.appdynamics.eum.synthetic.store.credential;

public class InvalidCredentialException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidCredentialException(String message) {
        super(message);
    }

    public InvalidCredentialException(String message, Throwable cause) {
        super(message, cause);
    }
}
