/*
 * Enumerates named process properties, each constant carrying its string key, here startTime.
 */
package com.appdynamics.sim.processes.common.rest;

public enum ProcessPropertyKey {
    START_TIME("startTime");

    private final String key;

    ProcessPropertyKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
