package com.appdynamics.sim.controller.db.machines;

import com.appdynamics.metadata.protobuf.generated.SimMachineProto;

/**
 * Converts stored machines to their protobuf form for the metadata cache.
 */
public interface ISimMachineEntityToSimMachineProtoConverter {

    SimMachineProto.SimMachine simMachineEntityToProto(SimMachineEntity simMachineEntity);
}
