/*
 * Two ways a controller-to-MDS data sync can run: JAVA or SQL.
 */
package com.appdynamics.controller.mds.base.datasync;

public enum ControllerMdsDataSyncMethod {
    JAVA,
    SQL
}
