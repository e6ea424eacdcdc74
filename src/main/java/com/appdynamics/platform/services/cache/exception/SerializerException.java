package com.appdynamics.platform.services.cache.exception;

/**
 * A cache key or value could not be turned into bytes or back. It is a cache service failure of
 * type {@link CacheServiceException.Type#SERIALIZATION_FAILED}.
 */
public class SerializerException extends CacheServiceException {

    private static final long serialVersionUID = 1L;

    public SerializerException(String message) {
        super(message, Type.SERIALIZATION_FAILED);
    }

    public SerializerException(String message, Throwable cause) {
        super(message, cause, Type.SERIALIZATION_FAILED);
    }
}
