/*
 * Declares create, update and delete of the MDS copy of a SIM machine; create and update take the
 * machine, delete takes only its legacy reference.
 */
package com.appdynamics.controller.aip.infra.core;

import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.sim.controller.biz.machines.ISimMachine;

public interface InfraServerDualWriteResource {

    void createMdsEntity(ISimMachine simMachine);

    void updateMdsEntity(ISimMachine simMachine);

    void deleteMdsEntity(LegacyEntityReference legacyEntityReference);
}
