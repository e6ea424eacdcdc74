/*
 * Mirrors controller machine instances into the metadata service (MDS) and keeps a mapping row
 * from each machine ID to its MDS GUID. Create mints a GUID, sends the machine, and then saves the
 * mapping. Update looks the mapping up and turns into a create when there is none. Delete removes
 * the MDS machine and then its mapping. syncAllEntities feeds every machine ID from the loader
 * through the shared syncEntities routine, with create and update as its two actions, and every
 * MDS call goes through the base class under the machine's account.
 */
package com.appdynamics.controller.mds.topology.impl;

import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.topology.MachineEntityLoader;
import com.appdynamics.controller.mds.topology.MdsMachineDualWriteResource;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.MachineResource;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MachineInstance;

/**
 * Writes the controller's machines to the topology service and keeps their MDS GUIDs.
 */
@Singleton
public class MdsMachineDualWriteResourceImpl extends BaseDualWriteResource implements MdsMachineDualWriteResource {

    private final MachineResource machineResource;
    private final MachineEntityLoader machineEntityLoader;

    @Inject
    public MdsMachineDualWriteResourceImpl(RequestContextSessionService requestContextSessionService,
                                           MdsMappingRowManager mdsMappingRowManager,
                                           MachineResource machineResource,
                                           MachineEntityLoader machineEntityLoader) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.machineResource = machineResource;
        this.machineEntityLoader = machineEntityLoader;
    }

    @Override
    public void createMdsEntity(MachineInstance machineInstance) {
        // The MDS account comes from the loader for this machine ID, and the same value is used
        // for the reference, the MDS call and the mapping row.
        String mdsAccountId = machineEntityLoader.getMdsAccountIdForEntity(machineInstance.getId());
        String guid = newMdsGuid();
        Model.Machine machine = toMds(machineInstance,
                reference(guid, TopologyMetadata.MACHINE_ENTITY_TYPE_ID, mdsAccountId));
        // The MDS call comes before saveMapping, so if it throws, no mapping row is left pointing
        // at a GUID that MDS never stored.
        callMds(() -> machineResource.create(machine), mdsAccountId);
        saveMapping(EntityType.MACHINE_INSTANCE, machineInstance.getId(), mdsAccountId, guid);
    }

    @Override
    public void updateMdsEntity(MachineInstance machineInstance) {
        String mdsAccountId = machineEntityLoader.getMdsAccountIdForEntity(machineInstance.getId());
        CommonModel.ObjectReference ref = mappedReference(EntityType.MACHINE_INSTANCE, machineInstance.getId(),
                TopologyMetadata.MACHINE_ENTITY_TYPE_ID, mdsAccountId);
        // With no mapping the machine never reached MDS, so the update becomes a full create with
        // a freshly minted GUID.
        if (ref == null) {
            createMdsEntity(machineInstance);
            return;
        }
        // The existing reference, and so the existing GUID, is reused; no new GUID is minted on
        // update.
        Model.Machine machine = toMds(machineInstance, ref);
        callMds(() -> machineResource.update(machine), mdsAccountId);
        touchMapping(EntityType.MACHINE_INSTANCE, machineInstance.getId(), mdsAccountId);
    }

    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        return syncEntities(EntityType.MACHINE_INSTANCE, machineEntityLoader.getAllIds(), forceUpdate,
                id -> createMdsEntity(machineEntityLoader.getById(id)),
                id -> updateMdsEntity(machineEntityLoader.getById(id)));
    }

    @Override
    public void deleteMdsEntity(LegacyEntityReference legacyEntityReference) {
        // Delete takes the account from the legacy reference rather than the loader. An unmapped
        // machine makes this a no-op, and the mapping is removed only after the MDS delete
        // returns.
        CommonModel.ObjectReference ref = mappedReference(EntityType.MACHINE_INSTANCE,
                legacyEntityReference.getEntityId(), TopologyMetadata.MACHINE_ENTITY_TYPE_ID,
                legacyEntityReference.getAccountKey());
        if (ref != null) {
            runMds(() -> machineResource.delete(ref), legacyEntityReference.getAccountKey());
            removeMapping(EntityType.MACHINE_INSTANCE, legacyEntityReference.getEntityId());
        }
    }

    /**
     * Active is the inverse of the historical flag: a machine with isHistorical() true is written
     * with active false.
     */
    private static Model.Machine toMds(MachineInstance machineInstance, CommonModel.ObjectReference ref) {
        return Model.Machine.newBuilder()
                .setObjectReference(ref)
                .setName(machineInstance.getName())
                .setActive(!machineInstance.isHistorical())
                .setVersion(machineInstance.getVersion())
                .build();
    }
}
