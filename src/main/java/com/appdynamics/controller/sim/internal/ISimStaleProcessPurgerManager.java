/*
 * Declares a single no-argument operation that purges stale processes.
 */
package com.appdynamics.controller.sim.internal;

public interface ISimStaleProcessPurgerManager {

    void purgeStaleProcess();
}
