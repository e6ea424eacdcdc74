package com.appdynamics.controller.mds.base;

/**
 * Kind of change a dual-write journal entry records.
 */
public enum JournalOperationType {
    CREATE, UPDATE, DELETE;
}
