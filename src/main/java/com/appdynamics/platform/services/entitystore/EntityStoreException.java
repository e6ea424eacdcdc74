package com.appdynamics.platform.services.entitystore;

/**
 * Denotes a general exception in the entity store.
 */
public class EntityStoreException extends RuntimeException {

    public EntityStoreException(String message) {
        super(message);
    }

    /**
     * Throwable(Throwable) sets the message to the cause's toString when the cause is non-null.
     */
    public EntityStoreException(Throwable e) {
        super(e);
    }

    public EntityStoreException(String message, Throwable e) {
        super(message, e);
    }
}
