package com.appdynamics.sim.controller.db.machines;

import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.google.inject.Singleton;

/**
 * Converts stored machines to their protobuf form for the metadata cache: id, account, host id
 * and the name of the machine kind.
 */
@Singleton
public class SimMachineEntityToSimMachineProtoConverter implements ISimMachineEntityToSimMachineProtoConverter {

    @Override
    public SimMachineProto.SimMachine simMachineEntityToProto(SimMachineEntity simMachineEntity) {
        SimMachineProto.SimMachine.Builder builder = SimMachineProto.SimMachine.newBuilder()
                .setId(simMachineEntity.getId())
                .setAccountId(simMachineEntity.getAccountId());
        if (simMachineEntity.getHostId() != null) {
            builder.setHostId(simMachineEntity.getHostId());
        }
        if (simMachineEntity.getType() != null) {
            builder.setType(simMachineEntity.getType().name());
        }
        return builder.build();
    }
}
