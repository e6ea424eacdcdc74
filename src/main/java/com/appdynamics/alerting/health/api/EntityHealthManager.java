/*
 * Contract for starting entity health tracking and purging its expired rows.
 */
package com.appdynamics.alerting.health.api;

public interface EntityHealthManager {

    void init();

    void processEntityHealthPurge(boolean addPartitionsOnly);
}
