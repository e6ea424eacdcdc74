package com.appdynamics.controller.mds.base.datasync;

/**
 * Outcome of a synchronisation of controller data into the metadata service.
 */
public enum ControllerMdsDataSyncStatus {
    SUCCESS, FAILURE;
}
