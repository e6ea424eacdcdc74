/*
 * Start/stop contract taking a configuration and reporting current lifecycle state.
 */
package com.appdynamics.platform.services.common;

public interface LifecycleListener<C> {
    LifecycleState getCurrentState();
    void run(C configuration);
    void stop(C configuration);
}
