/*
 * Looks up a SIM machine, and the MDS account id it belongs to, by controller id.
 */
package com.appdynamics.controller.aip.infra.core;

import com.appdynamics.sim.controller.biz.machines.ISimMachine;

public interface InfraSimMachineEntityLoader {

    ISimMachine getById(long controllerId);

    String getMdsAccountIdForEntity(long controllerId);
}
