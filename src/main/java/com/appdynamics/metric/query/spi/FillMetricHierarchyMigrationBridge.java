/*
 * Contract to run a migration for an int result, release its lock, and report whether it is
 * running.
 */
package com.appdynamics.metric.query.spi;

public interface FillMetricHierarchyMigrationBridge {

    int runMigration();

    void releaseMigrationLock();

    boolean isRunning();
}
