package com.appdynamics.platform.services.entitysearch.api;

/**
 * What the search index did with a change set: applied it, or asks for a full synchronization.
 */
public enum SyncResponseCode {
    OK,
    FULL_SYNC
}
