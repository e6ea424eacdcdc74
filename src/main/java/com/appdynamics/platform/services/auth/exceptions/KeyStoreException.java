package com.appdynamics.platform.services.auth.exceptions;

/**
 * A key of the key store could not be read or created.
 */
public class KeyStoreException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KeyStoreException(String message) {
        super(message);
    }

    public KeyStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
