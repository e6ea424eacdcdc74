package com.appdynamics.platform.services.entitystore;

/**
 * Exception that indicates a mutable field of an entity was modified by another process when multiple processes
 * were attempting to alter the field on a specific entity.
 */
public class EntityVersionException extends EntityStoreException {

    /**
     * It is a subclass of EntityStoreException, so a handler for the general type also catches
     * version conflicts unless this type is caught first.
     */
    public EntityVersionException(String message) {
        super(message);
    }

    public EntityVersionException(Throwable e) {
        super(e);
    }

    public EntityVersionException(String message, Throwable e) {
        super(message, e);
    }
}
