/*
 * Declares a single no-argument operation that purges stale machines.
 */
package com.appdynamics.controller.sim.internal;

public interface ISimStaleMachinePurgerManager {

    void purgeStaleMachines();
}
