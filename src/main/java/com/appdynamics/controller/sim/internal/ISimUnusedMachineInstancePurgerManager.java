/*
 * Declares a single no-argument operation that purges unused machines.
 */
package com.appdynamics.controller.sim.internal;

public interface ISimUnusedMachineInstancePurgerManager {

    void purgeUnusedMachines();
}
