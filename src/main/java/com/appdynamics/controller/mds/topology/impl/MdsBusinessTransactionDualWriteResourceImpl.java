/*
 * Mirrors controller business transactions into the topology service and keeps a mapping row from
 * each controller id to its MDS GUID. Every write first builds the message in toMds, which links
 * the transaction to its application, originating tier and creating node. It gets those links from
 * their mapping rows through summary, without calling MDS. The application link is required, so
 * that row must exist before a transaction can be written, while tier and node links are dropped
 * when unmapped. Update falls back to create, and delete acts only on mapped transactions.
 */
package com.appdynamics.controller.mds.topology.impl;

import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.controller.mds.topology.BusinessTransactionEntityLoader;
import com.appdynamics.controller.mds.topology.MdsBusinessTransactionDualWriteResource;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.BusinessTransactionResource;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

/**
 * Writes the controller's business transactions to the topology service, with the MDS application,
 * originating tier and creating node they belong to, and keeps their MDS GUIDs.
 */
@Singleton
public class MdsBusinessTransactionDualWriteResourceImpl extends BaseDualWriteResource
        implements MdsBusinessTransactionDualWriteResource {

    private final BusinessTransactionResource businessTransactionResource;
    private final BusinessTransactionEntityLoader businessTransactionEntityLoader;

    @Inject
    public MdsBusinessTransactionDualWriteResourceImpl(RequestContextSessionService requestContextSessionService,
                                                       MdsMappingRowManager mdsMappingRowManager,
                                                       BusinessTransactionResource businessTransactionResource,
                                                       BusinessTransactionEntityLoader businessTransactionEntityLoader) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.businessTransactionResource = businessTransactionResource;
        this.businessTransactionEntityLoader = businessTransactionEntityLoader;
    }

    /**
     * Unlike applications, the mapping row stores the GUID generated here, the same one sent in
     * the create request.
     */
    @Override
    public void createMdsEntity(BusinessTransaction businessTransaction) {
        String mdsAccountId = businessTransactionEntityLoader.getMdsAccountIdForEntity(businessTransaction.getId());
        String guid = newMdsGuid();
        // The message is built before the MDS call, so an unmapped application throws inside toMds
        // and nothing is sent or saved.
        Model.BusinessTransaction bt = toMds(businessTransaction,
                reference(guid, TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID, mdsAccountId), mdsAccountId);
        callMds(() -> businessTransactionResource.create(bt), mdsAccountId);
        saveMapping(EntityType.BUSINESS_TRANSACTION, businessTransaction.getId(), mdsAccountId, guid);
    }

    /**
     * Rebuilds the message against the existing mapping reference, or delegates to createMdsEntity
     * when there is no mapping row.
     */
    @Override
    public void updateMdsEntity(BusinessTransaction businessTransaction) {
        String mdsAccountId = businessTransactionEntityLoader.getMdsAccountIdForEntity(businessTransaction.getId());
        CommonModel.ObjectReference ref = mappedReference(EntityType.BUSINESS_TRANSACTION, businessTransaction.getId(),
                TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID, mdsAccountId);
        if (ref == null) {
            createMdsEntity(businessTransaction);
            return;
        }
        Model.BusinessTransaction bt = toMds(businessTransaction, ref, mdsAccountId);
        callMds(() -> businessTransactionResource.update(bt), mdsAccountId);
        touchMapping(EntityType.BUSINESS_TRANSACTION, businessTransaction.getId(), mdsAccountId);
    }

    /**
     * Each callback reloads the transaction by id when it runs. Because toMds needs the
     * application's mapping row, application rows must already exist when this sync runs.
     */
    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        return syncEntities(EntityType.BUSINESS_TRANSACTION, businessTransactionEntityLoader.getAllIds(), forceUpdate,
                id -> createMdsEntity(businessTransactionEntityLoader.getById(id)),
                id -> updateMdsEntity(businessTransactionEntityLoader.getById(id)));
    }

    /**
     * A transaction without a mapping row is left alone. Otherwise the MDS delete runs before the
     * mapping row is removed.
     */
    @Override
    public void deleteMdsEntity(LegacyEntityReference legacyEntityReference) {
        CommonModel.ObjectReference ref = mappedReference(EntityType.BUSINESS_TRANSACTION,
                legacyEntityReference.getEntityId(), TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID,
                legacyEntityReference.getAccountKey());
        if (ref != null) {
            runMds(() -> businessTransactionResource.delete(ref), legacyEntityReference.getAccountKey());
            removeMapping(EntityType.BUSINESS_TRANSACTION, legacyEntityReference.getEntityId());
        }
    }

    /**
     * Active is always true, and excluded, background and version are copied; name and entry point
     * type are set only when non-null. Example: a transaction whose application and tier have
     * mapping rows but whose creating node has none gets application and originating-tier links
     * and no created-node link.
     */
    private Model.BusinessTransaction toMds(BusinessTransaction bt, CommonModel.ObjectReference ref, String mdsAccountId) {
        Model.BusinessTransaction.Builder builder = Model.BusinessTransaction.newBuilder()
                .setObjectReference(ref)
                .setActive(true)
                .setExcluded(bt.isExcluded())
                .setBackground(bt.isBackground())
                .setVersion(bt.getVersion());
        if (bt.getName() != null) {
            builder.setName(bt.getName());
        }
        if (bt.getEntryPointTypeString() != null) {
            builder.setTxEntryPointType(bt.getEntryPointTypeString());
        }
        // Application and node summaries carry no name. Only the tier summary gets one, the
        // transaction's component name.
        CommonModel.ObjectShortSummary application = summary(EntityType.APPLICATION, bt.getApplicationId(),
                TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, mdsAccountId, null);
        // Throws rather than writing a transaction with no application.
        if (application == null) {
            throw new IllegalStateException("Application " + bt.getApplicationId() + " of business transaction "
                    + bt.getId() + " is not in MDS");
        }
        builder.setApplication(application);
        CommonModel.ObjectShortSummary tier = summary(EntityType.APPLICATION_COMPONENT, bt.getComponentId(),
                TopologyMetadata.TIER_ENTITY_TYPE_ID, mdsAccountId, bt.getApplicationComponentName());
        if (tier != null) {
            builder.setOriginatingTier(tier);
        }
        CommonModel.ObjectShortSummary node = summary(EntityType.APPLICATION_COMPONENT_NODE, bt.getCreatedNodeId(),
                TopologyMetadata.NODE_ENTITY_TYPE_ID, mdsAccountId, null);
        if (node != null) {
            builder.setCreatedNode(node);
        }
        return builder.build();
    }

    /**
     * Builds a short MDS reference from the mapping row alone: the GUID as id, the MDS type's id
     * string, and the account and name only when they are non-null. Returns null when the entity
     * has no mapping row, and each caller treats that as a missing link.
     */
    private CommonModel.ObjectShortSummary summary(EntityType entityType, long entityId, NameEntityId mdsType,
                                                   String mdsAccountId, String name) {
        String guid = mdsMappingRowManager.getMdsGuidForEntity(entityType, entityId);
        if (guid == null) {
            return null;
        }
        CommonModel.ObjectShortSummary.Builder builder = CommonModel.ObjectShortSummary.newBuilder()
                .setId(guid)
                .setType(mdsType.getIdString());
        if (mdsAccountId != null) {
            builder.setAccountId(mdsAccountId);
        }
        if (name != null) {
            builder.setName(name);
        }
        return builder.build();
    }
}
