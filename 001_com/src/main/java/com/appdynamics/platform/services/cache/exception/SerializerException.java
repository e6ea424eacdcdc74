package com.appdynamics.platform.services.cache.exception;

/**
 * A cache key or value could not be turned into bytes or back.
 */
public class SerializerException extends Exception {

    private static final long serialVersionUID = 1L;

    public SerializerException(String message) {
        super(message);
    }

    public SerializerException(String message, Throwable cause) {
        super(message, cause);
    }
}
