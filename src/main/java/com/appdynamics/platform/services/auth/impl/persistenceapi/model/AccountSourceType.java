package com.appdynamics.platform.services.auth.impl.persistenceapi.model;

/**
 * Where the accounts of an account source come from. The constant names match those of
 * {@code Model.AccountSource.Type}, so the two convert by name.
 */
public enum AccountSourceType {
    /** Accounts managed by a controller. */
    CONTROLLER,
    /** Accounts managed by an external system. */
    EXTERNAL
}
