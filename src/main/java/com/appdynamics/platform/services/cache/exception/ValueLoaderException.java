package com.appdynamics.platform.services.cache.exception;

/**
 * A value loader failed to load the values a cache asked for.
 */
public class ValueLoaderException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ValueLoaderException(String message) {
        super(message);
    }

    public ValueLoaderException(Throwable cause) {
        super(cause);
    }

    public ValueLoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
