/*
 * Lifecycle contract with start, kill and status operations, each returning a String result.
 */
package com.appdynamics.dbmon.api.launcher;

public interface ILauncher {
    public String start();
    public String kill();
    public String status();
}
