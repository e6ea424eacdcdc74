/*
 * Mirrors controller tiers (application components) into MDS, each under the MDS application of
 * its controller application, and keeps a mapping from each tier ID to its MDS GUID. Create mints
 * a GUID, sends the tier and then saves the mapping. Update reuses the mapped reference or turns
 * into a create when no mapping exists. Delete is a no-op for an unmapped tier. syncAllEntities
 * runs every tier ID from the loader through the shared syncEntities routine. toMds needs the
 * parent application's mapping, so applications must be in MDS before their tiers.
 */
package com.appdynamics.controller.mds.topology.impl;

import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.topology.MdsTierDualWriteResource;
import com.appdynamics.controller.mds.topology.TierEntityLoader;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.configuration.translation.AgentTypeMapper;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.google.common.base.Enums;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

/**
 * Writes the controller's tiers (application components) to the topology service, under the MDS
 * application of their controller application, and keeps their MDS GUIDs.
 */
@Singleton
public class MdsTierDualWriteResourceImpl extends BaseDualWriteResource implements MdsTierDualWriteResource {

    private final TierResource tierResource;
    private final TierEntityLoader tierEntityLoader;

    @Inject
    public MdsTierDualWriteResourceImpl(RequestContextSessionService requestContextSessionService,
                                        MdsMappingRowManager mdsMappingRowManager,
                                        TierResource tierResource,
                                        TierEntityLoader tierEntityLoader) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.tierResource = tierResource;
        this.tierEntityLoader = tierEntityLoader;
    }

    @Override
    public void createMdsEntity(ApplicationComponent applicationComponent) {
        // The MDS account comes from the loader for this tier ID and is used for the reference,
        // the call and the mapping row.
        String mdsAccountId = tierEntityLoader.getMdsAccountIdForEntity(applicationComponent.getId());
        String guid = newMdsGuid();
        Model.Tier tier = toMds(applicationComponent,
                reference(guid, TopologyMetadata.TIER_ENTITY_TYPE_ID, mdsAccountId), mdsAccountId);
        // The mapping is saved only after the create call returns, so an exception from MDS leaves
        // no row behind.
        callMds(() -> tierResource.create(tier), mdsAccountId);
        saveMapping(EntityType.APPLICATION_COMPONENT, applicationComponent.getId(), mdsAccountId, guid);
    }

    @Override
    public void updateMdsEntity(ApplicationComponent applicationComponent) {
        String mdsAccountId = tierEntityLoader.getMdsAccountIdForEntity(applicationComponent.getId());
        CommonModel.ObjectReference ref = mappedReference(EntityType.APPLICATION_COMPONENT, applicationComponent.getId(),
                TopologyMetadata.TIER_ENTITY_TYPE_ID, mdsAccountId);
        // A missing mapping means the tier never reached MDS, so the update becomes a create with
        // a new GUID.
        if (ref == null) {
            createMdsEntity(applicationComponent);
            return;
        }
        Model.Tier tier = toMds(applicationComponent, ref, mdsAccountId);
        // The GUID is unchanged on update; the existing mapping row is only touched after MDS
        // accepts the update.
        callMds(() -> tierResource.update(tier), mdsAccountId);
        touchMapping(EntityType.APPLICATION_COMPONENT, applicationComponent.getId(), mdsAccountId);
    }

    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        return syncEntities(EntityType.APPLICATION_COMPONENT, tierEntityLoader.getAllIds(), forceUpdate,
                id -> createMdsEntity(tierEntityLoader.getById(id)),
                id -> updateMdsEntity(tierEntityLoader.getById(id)));
    }

    @Override
    public void deleteMdsEntity(LegacyEntityReference legacyEntityReference) {
        // The account key comes from the legacy reference, not the loader. An unmapped tier is
        // skipped, and the mapping is removed after the MDS delete.
        CommonModel.ObjectReference ref = mappedReference(EntityType.APPLICATION_COMPONENT,
                legacyEntityReference.getEntityId(), TopologyMetadata.TIER_ENTITY_TYPE_ID,
                legacyEntityReference.getAccountKey());
        if (ref != null) {
            runMds(() -> tierResource.delete(ref), legacyEntityReference.getAccountKey());
            removeMapping(EntityType.APPLICATION_COMPONENT, legacyEntityReference.getEntityId());
        }
    }

    private Model.Tier toMds(ApplicationComponent component, CommonModel.ObjectReference ref, String mdsAccountId) {
        // A tier needs its application mapped, just as a node needs its tier. Without it, create
        // and update throw IllegalStateException before MDS is called, for example "Application 3
        // of tier 12 is not in MDS".
        CommonModel.ObjectReference appRef = mappedReference(EntityType.APPLICATION, component.getApplicationId(),
                TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, mdsAccountId);
        if (appRef == null) {
            throw new IllegalStateException("Application " + component.getApplicationId() + " of tier "
                    + component.getId() + " is not in MDS");
        }
        // Active is always true for tiers, whereas machines and nodes derive it from their
        // historical flag.
        Model.Tier.Builder builder = Model.Tier.newBuilder()
                .setObjectReference(ref)
                .setParentApplicationReference(appRef)
                .setName(component.getName())
                .setActive(true)
                .setVersion(component.getVersion())
                .setIsScalingEnabled(component.isDynamicScalingEnabled())
                .setDiscoveredBtLimit(component.getDiscoveredBTLimit())
                .setBtTimestampMs(component.getBtTimestampMillis());
        // The description is optional and is set only when present, so the builder never gets a
        // null.
        if (component.getDescription() != null) {
            builder.setDescription(component.getDescription());
        }
        // the metadata service keeps a tier only with the known type of its agent; a DB collector's
        // tier (the "Database Server" type) is a database server's there
        if (component.getComponentType() != null) {
            // This is reached only when a component type exists; a tier without one is written
            // with no type at all.
            AgentType agentType = component.getComponentType().getAgentType();
            // DB collectors are mapped to DATABASE_SERVER first. Any other agent type is turned
            // into its new DTO string and looked up as a TierType constant by exact name. When no
            // constant has that name, Enums.getIfPresent yields absent and the tier is written as
            // UNKNOWN rather than failing.
            builder.setType(agentType == AgentType.DB_COLLECTOR ? Model.Tier.TierType.DATABASE_SERVER
                    : Enums.getIfPresent(Model.Tier.TierType.class, AgentTypeMapper.getNewDTOAgentString(agentType))
                    .or(Model.Tier.TierType.UNKNOWN));
        }
        return builder.build();
    }
}
