/*
 * Checked failure of a cache store operation that keeps a Type, so callers can tell the kind of
 * failure apart without parsing the message.
 */
package com.appdynamics.platform.services.cache.exception;

/**
 * Failure of a cache store operation.
 */
public class CacheServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * JedisCacheStore uses the first two, for a lost connection and a failed command;
     * serialization errors use the third.
     */
    public enum Type {
        SERVICE_NOT_FOUND,
        OPERATION_FAILED,
        SERIALIZATION_FAILED
    }

    private final Type errorType;

    public CacheServiceException(String message, Type errorType) {
        super(message);
        this.errorType = errorType;
    }

    public CacheServiceException(String message, Throwable cause, Type errorType) {
        super(message, cause);
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }
}
