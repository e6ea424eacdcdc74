/*
 * Mirrors SIM machines into the topology service's machine resource and records which MDS GUID
 * each controller id maps to. Create mints a GUID, builds a Machine from the database row and
 * saves the mapping. Update reuses the mapped reference and turns into a create when no mapping
 * exists. Delete removes the remote machine and then its mapping, but only when a mapping is
 * found. In all three, the remote call comes before the mapping row is written, touched or
 * removed.
 */
package com.appdynamics.controller.aip.infra.core.impl;

import com.appdynamics.controller.aip.infra.core.InfraServerDualWriteResource;
import com.appdynamics.controller.aip.infra.core.InfraSimMachineEntityLoader;
import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.MachineResource;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.sim.controller.biz.machines.ISimMachine;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * Writes the servers of server infrastructure monitoring (SIM machines) to the topology service as
 * machines tagged with their SIM machine type, and keeps their MDS GUIDs.
 */
@Singleton
public class InfraServerDualWriteResourceImpl extends BaseDualWriteResource implements InfraServerDualWriteResource {

    /**
     * Tag name under which the machine type's enum name is stored; package-visible rather than
     * private.
     */
    static final String SIM_MACHINE_TYPE_TAG = "simMachineType";

    private final MachineResource machineResource;
    private final InfraSimMachineEntityLoader infraSimMachineEntityLoader;
    private final ISimMachineDao simMachineDao;

    @Inject
    public InfraServerDualWriteResourceImpl(RequestContextSessionService requestContextSessionService,
                                            MdsMappingRowManager mdsMappingRowManager,
                                            MachineResource machineResource,
                                            InfraSimMachineEntityLoader infraSimMachineEntityLoader,
                                            ISimMachineDao simMachineDao) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.machineResource = machineResource;
        this.infraSimMachineEntityLoader = infraSimMachineEntityLoader;
        this.simMachineDao = simMachineDao;
    }

    @Override
    public void createMdsEntity(ISimMachine simMachine) {
        // The account id is resolved from the controller id and used both in the new object
        // reference and in the saved mapping row.
        String mdsAccountId = infraSimMachineEntityLoader.getMdsAccountIdForEntity(simMachine.getId());
        // A new GUID is minted on every create, including a create reached from updateMdsEntity.
        String guid = newMdsGuid();
        Model.Machine machine = toMds(simMachine,
                reference(guid, TopologyMetadata.MACHINE_ENTITY_TYPE_ID, mdsAccountId));
        // saveMapping runs only after this call, so an exception thrown out of callMds leaves no
        // mapping row.
        callMds(() -> machineResource.create(machine));
        saveMapping(EntityType.SIM_MACHINE, simMachine.getId(), mdsAccountId, guid);
    }

    @Override
    public void updateMdsEntity(ISimMachine simMachine) {
        String mdsAccountId = infraSimMachineEntityLoader.getMdsAccountIdForEntity(simMachine.getId());
        CommonModel.ObjectReference ref = mappedReference(EntityType.SIM_MACHINE, simMachine.getId(),
                TopologyMetadata.MACHINE_ENTITY_TYPE_ID, mdsAccountId);
        // A machine with no mapping row has no MDS copy to update, so update falls back to a full
        // create with a fresh GUID instead of failing.
        if (ref == null) {
            createMdsEntity(simMachine);
            return;
        }
        // Reuses the mapped reference so the update targets the same MDS object, then touches the
        // existing mapping row rather than saving a new one.
        Model.Machine machine = toMds(simMachine, ref);
        callMds(() -> machineResource.update(machine));
        touchMapping(EntityType.SIM_MACHINE, simMachine.getId(), mdsAccountId);
    }

    @Override
    public void deleteMdsEntity(LegacyEntityReference legacyEntityReference) {
        // Unlike create and update, delete takes the account from the legacy reference's account
        // key rather than from the entity loader.
        CommonModel.ObjectReference ref = mappedReference(EntityType.SIM_MACHINE,
                legacyEntityReference.getEntityId(), TopologyMetadata.MACHINE_ENTITY_TYPE_ID,
                legacyEntityReference.getAccountKey());
        // An unmapped machine is skipped without error; the remote delete and the mapping removal
        // happen only for a mapped one.
        if (ref != null) {
            runMds(() -> machineResource.delete(ref));
            removeMapping(EntityType.SIM_MACHINE, legacyEntityReference.getEntityId());
        }
    }

    private Model.Machine toMds(ISimMachine simMachine, CommonModel.ObjectReference ref) {
        // The database row supplies the name, so a controller id with no row raises
        // IllegalArgumentException; in create and update this happens before any remote call.
        SimMachineEntity entity = simMachineDao.findById(simMachine.getId());
        if (entity == null) {
            throw new IllegalArgumentException("SIM machine " + simMachine.getId() + " not found");
        }
        // The name falls back to the row's host id when the row has no name. Every machine is
        // marked active, on update as well as on create.
        Model.Machine.Builder builder = Model.Machine.newBuilder()
                .setObjectReference(ref)
                .setName(entity.getName() != null ? entity.getName() : entity.getHostId())
                .setActive(true);
        // The type tag is added only when the machine has a type; its value is the type's enum
        // name() and it is marked system defined.
        if (simMachine.getType() != null) {
            builder.addTags(CommonModel.Tag.newBuilder()
                    .setName(SIM_MACHINE_TYPE_TAG)
                    .setValue(simMachine.getType().name())
                    .setTagType(CommonModel.TagType.SYSTEM_DEFINED));
        }
        return builder.build();
    }
}
