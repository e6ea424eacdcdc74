/*
 * Mirrors controller nodes into MDS and keeps a mapping from each node ID to its MDS GUID. Each
 * node is linked to the MDS tier of its tier and, when mapped, to the MDS machine of its machine.
 * getByLegacyId resolves the mapping and reads the node back from MDS. Create saves the mapping
 * after the MDS call, update turns into a create when no mapping exists, and delete is a no-op
 * without one. toMds resolves the parent references through the same mapping table, so a node's
 * tier must be mapped before the node can be written.
 */
package com.appdynamics.controller.mds.topology.impl;

import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.topology.MdsNodeDualWriteResource;
import com.appdynamics.controller.mds.topology.NodeEntityLoader;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.NodeResource;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;

/**
 * Writes the controller's nodes to the topology service, under the MDS tier of their tier and on
 * the MDS machine of their machine, and keeps their MDS GUIDs.
 */
@Singleton
public class MdsNodeDualWriteResourceImpl extends BaseDualWriteResource implements MdsNodeDualWriteResource {

    private final NodeResource nodeResource;
    private final NodeEntityLoader nodeEntityLoader;

    @Inject
    public MdsNodeDualWriteResourceImpl(RequestContextSessionService requestContextSessionService,
                                        MdsMappingRowManager mdsMappingRowManager,
                                        NodeResource nodeResource,
                                        NodeEntityLoader nodeEntityLoader) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.nodeResource = nodeResource;
        this.nodeEntityLoader = nodeEntityLoader;
    }

    @Override
    public Model.Node getByLegacyId(long nodeId) {
        // The account used for the lookup comes from the loader. An unmapped node returns null
        // without any call to MDS.
        CommonModel.ObjectReference ref = mappedReference(EntityType.APPLICATION_COMPONENT_NODE, nodeId,
                TopologyMetadata.NODE_ENTITY_TYPE_ID, nodeEntityLoader.getMdsAccountIdForEntity(nodeId));
        // This read goes through the callMds overload that takes no account ID.
        return ref == null ? null : callMds(() -> nodeResource.get(ref));
    }

    @Override
    public Model.Node createMdsEntity(ApplicationComponentNode node) {
        String mdsAccountId = nodeEntityLoader.getMdsAccountIdForEntity(node.getId());
        String guid = newMdsGuid();
        Model.Node mdsNode = toMds(node, reference(guid, TopologyMetadata.NODE_ENTITY_TYPE_ID, mdsAccountId), mdsAccountId);
        // The caller receives the node returned by MDS, not the one built here. The mapping is
        // saved only after that call returns without throwing.
        Model.Node created = callMds(() -> nodeResource.create(mdsNode), mdsAccountId);
        saveMapping(EntityType.APPLICATION_COMPONENT_NODE, node.getId(), mdsAccountId, guid);
        return created;
    }

    @Override
    public void updateMdsEntity(ApplicationComponentNode node) {
        String mdsAccountId = nodeEntityLoader.getMdsAccountIdForEntity(node.getId());
        CommonModel.ObjectReference ref = mappedReference(EntityType.APPLICATION_COMPONENT_NODE, node.getId(),
                TopologyMetadata.NODE_ENTITY_TYPE_ID, mdsAccountId);
        // With no mapping the node never reached MDS, so the update becomes a create with a new
        // GUID.
        if (ref == null) {
            createMdsEntity(node);
            return;
        }
        Model.Node mdsNode = toMds(node, ref, mdsAccountId);
        // The mapped reference is reused, so the GUID stays the same and the mapping row is only
        // touched.
        callMds(() -> nodeResource.update(mdsNode), mdsAccountId);
        touchMapping(EntityType.APPLICATION_COMPONENT_NODE, node.getId(), mdsAccountId);
    }

    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        return syncEntities(EntityType.APPLICATION_COMPONENT_NODE, nodeEntityLoader.getAllIds(), forceUpdate,
                id -> createMdsEntity(nodeEntityLoader.getById(id)),
                id -> updateMdsEntity(nodeEntityLoader.getById(id)));
    }

    @Override
    public void deleteMdsEntity(LegacyEntityReference legacyEntityReference) {
        // The account key comes from the legacy reference. Without a mapping nothing is sent to
        // MDS, and the mapping is removed only after the MDS delete returns.
        CommonModel.ObjectReference ref = mappedReference(EntityType.APPLICATION_COMPONENT_NODE,
                legacyEntityReference.getEntityId(), TopologyMetadata.NODE_ENTITY_TYPE_ID,
                legacyEntityReference.getAccountKey());
        if (ref != null) {
            runMds(() -> nodeResource.delete(ref), legacyEntityReference.getAccountKey());
            removeMapping(EntityType.APPLICATION_COMPONENT_NODE, legacyEntityReference.getEntityId());
        }
    }

    private Model.Node toMds(ApplicationComponentNode node, CommonModel.ObjectReference ref, String mdsAccountId) {
        // The parent tier must be mapped first. Otherwise create and update throw before any MDS
        // call or mapping change, for example "Tier 12 of node 40 is not in MDS".
        CommonModel.ObjectReference tierRef = mappedReference(EntityType.APPLICATION_COMPONENT, node.getComponentId(),
                TopologyMetadata.TIER_ENTITY_TYPE_ID, mdsAccountId);
        if (tierRef == null) {
            throw new IllegalStateException("Tier " + node.getComponentId() + " of node " + node.getId()
                    + " is not in MDS");
        }
        // Active is the inverse of the historical flag, the same rule used for machines.
        Model.Node.Builder builder = Model.Node.newBuilder()
                .setObjectReference(ref)
                .setParentTierReference(tierRef)
                .setName(node.getName())
                .setActive(!node.isHistorical())
                .setVersion(node.getVersion())
                .setNumberOfLicenseUnits(node.getNumberOfLicenseUnits());
        // The unique local ID is optional and is set only when present, so the builder is never
        // handed a null.
        if (node.getUniqueLocalId() != null) {
            builder.setUniqueLocalId(node.getUniqueLocalId());
        }
        // Unlike the tier, the machine link is optional: an unmapped machine leaves the machine
        // reference unset instead of failing.
        CommonModel.ObjectReference machineRef = mappedReference(EntityType.MACHINE_INSTANCE, node.getMachineId(),
                TopologyMetadata.MACHINE_ENTITY_TYPE_ID, mdsAccountId);
        if (machineRef != null) {
            builder.setMachineReference(machineRef);
        }
        return builder.build();
    }
}
