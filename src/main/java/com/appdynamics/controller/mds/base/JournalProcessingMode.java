package com.appdynamics.controller.mds.base;

/**
 * Whether journal entries of an entity type are written to the metadata service at once or later.
 */
public enum JournalProcessingMode {
    SYNC, ASYNC;
}
