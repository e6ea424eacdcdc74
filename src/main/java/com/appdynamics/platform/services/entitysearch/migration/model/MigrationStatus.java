package com.appdynamics.platform.services.entitysearch.migration.model;

/**
 * Status of a type migration.
 */
public enum MigrationStatus {
    /**
     * Declaration order fixes ordinal() and compareTo, so add new values at the end rather than
     * reordering.
     */
    PENDING,
    IN_PROCESS,
    SUCCESS,
    FAILURE;
}
