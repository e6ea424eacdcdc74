/*
 * Mirrors controller applications into the topology service and records, per controller id, the
 * MDS object id in a mapping row. Reads and deletes first turn a controller id into an MDS
 * reference through that row, and they return null or do nothing when there is none. Update falls
 * back to create for an unmapped application. The bulk sync hands the shared base two callbacks
 * that reload each application by id. toMds builds the outgoing message for both create and
 * update.
 */
package com.appdynamics.controller.mds.topology.impl;

import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.topology.ApplicationEntityLoader;
import com.appdynamics.controller.mds.topology.MdsApplicationDualWriteResource;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.ApplicationResource;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;

/**
 * Writes the controller's applications to the topology service and keeps their MDS GUIDs.
 */
@Singleton
public class MdsApplicationDualWriteResourceImpl extends BaseDualWriteResource implements MdsApplicationDualWriteResource {

    private final ApplicationResource applicationResource;
    private final ApplicationEntityLoader applicationEntityLoader;

    @Inject
    public MdsApplicationDualWriteResourceImpl(RequestContextSessionService requestContextSessionService,
                                               MdsMappingRowManager mdsMappingRowManager,
                                               ApplicationResource applicationResource,
                                               ApplicationEntityLoader applicationEntityLoader) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.applicationResource = applicationResource;
        this.applicationEntityLoader = applicationEntityLoader;
    }

    /**
     * The account comes from the loader and the MDS id from the mapping row. An application with
     * no mapping row yields null without any call to the topology service.
     */
    @Override
    public Model.Application getByLegacyId(long appId) {
        CommonModel.ObjectReference ref = mappedReference(EntityType.APPLICATION, appId,
                TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, applicationEntityLoader.getMdsAccountIdForEntity(appId));
        return ref == null ? null : callMds(() -> applicationResource.get(ref));
    }

    /**
     * Same lookup as getByLegacyId, except the account comes from the reference's account key
     * rather than the loader.
     */
    @Override
    public Model.Application getByLegacyEntityRef(LegacyEntityReference legacyEntityReference) {
        CommonModel.ObjectReference ref = mappedReference(EntityType.APPLICATION, legacyEntityReference.getEntityId(),
                TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, legacyEntityReference.getAccountKey());
        return ref == null ? null : callMds(() -> applicationResource.get(ref));
    }

    /**
     * The mapping row is saved only after callMds returns the created application.
     */
    @Override
    public Model.Application createMdsEntity(Application application) {
        String mdsAccountId = applicationEntityLoader.getMdsAccountIdForEntity(application.getId());
        // This fresh GUID goes into the reference sent with the create request. The mapping saved
        // below stores the id from the response instead.
        String guid = newMdsGuid();
        Model.Application created = callMds(() -> applicationResource.create(
                toMds(application, reference(guid, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, mdsAccountId))), mdsAccountId);
        // the metadata service gives a new application an id of its own
        saveMapping(EntityType.APPLICATION, application.getId(), mdsAccountId, created.getObjectReference().getId());
        return created;
    }

    /**
     * Updates in place when a mapping row exists. Otherwise it delegates to createMdsEntity, so an
     * application never written to MDS is created rather than skipped.
     */
    @Override
    public void updateMdsEntity(Application application) {
        String mdsAccountId = applicationEntityLoader.getMdsAccountIdForEntity(application.getId());
        CommonModel.ObjectReference ref = mappedReference(EntityType.APPLICATION, application.getId(),
                TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, mdsAccountId);
        if (ref == null) {
            createMdsEntity(application);
            return;
        }
        callMds(() -> applicationResource.update(toMds(application, ref)), mdsAccountId);
        touchMapping(EntityType.APPLICATION, application.getId(), mdsAccountId);
    }

    /**
     * Both callbacks reload the application by id when they run. The base chooses per id which of
     * them to run.
     */
    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        return syncEntities(EntityType.APPLICATION, applicationEntityLoader.getAllIds(), forceUpdate,
                id -> createMdsEntity(applicationEntityLoader.getById(id)),
                id -> updateMdsEntity(applicationEntityLoader.getById(id)));
    }

    /**
     * An unmapped application is ignored. Otherwise the MDS delete runs first and the mapping row
     * is removed after it returns, under the reference's account key.
     */
    @Override
    public void deleteMdsEntity(LegacyEntityReference legacyEntityReference) {
        CommonModel.ObjectReference ref = mappedReference(EntityType.APPLICATION, legacyEntityReference.getEntityId(),
                TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, legacyEntityReference.getAccountKey());
        if (ref != null) {
            runMds(() -> applicationResource.delete(ref), legacyEntityReference.getAccountKey());
            removeMapping(EntityType.APPLICATION, legacyEntityReference.getEntityId());
        }
    }

    /**
     * The application type is always APM. Name, active flag and version are copied as they are.
     */
    private static Model.Application toMds(Application application, CommonModel.ObjectReference ref) {
        Model.Application.Builder builder = Model.Application.newBuilder()
                .setObjectReference(ref)
                .setName(application.getName())
                .setType(Model.Application.ApplicationType.APM)
                .setActive(application.isActive())
                .setVersion(application.getVersion());
        // Description and both timestamps are set only when non-null, so an absent value leaves
        // the field unset instead of reaching the builder as null.
        if (application.getDescription() != null) {
            builder.setDescription(application.getDescription());
        }
        if (application.getCreatedOn() != null) {
            builder.setCreatedOn(application.getCreatedOn().getTime());
        }
        if (application.getModifiedOn() != null) {
            builder.setModifiedOn(application.getModifiedOn().getTime());
        }
        // The metadata cache answers an empty name for an application without EUM.
        if (application.getEumAppName() != null && !application.getEumAppName().isEmpty()) {
            builder.setEumProperties(Model.ApplicationEumProperties.newBuilder().setEumAppName(application.getEumAppName()));
        }
        return builder.build();
    }
}
