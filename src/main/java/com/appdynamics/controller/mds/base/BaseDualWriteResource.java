package com.appdynamics.controller.mds.base;

import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.platform.services.common.PrincipalFactory;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.LongConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the dual-write resources: a controller entity is written to the metadata service through
 * its resource, and the MDS GUID given to it is kept in mds_controller_entity_id_mapping.
 */
public abstract class BaseDualWriteResource extends MdsBridgeServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(BaseDualWriteResource.class);

    protected BaseDualWriteResource(RequestContextSessionService requestContextSessionService,
                                    MdsMappingRowManager mdsMappingRowManager) {
        super(requestContextSessionService, mdsMappingRowManager);
    }

    /**
     * Runs a call to a metadata resource, as root when the controller calls from its system context.
     */
    protected <T> T callMds(Callable<T> callable) {
        return impersonateIfNecessary(callable, null);
    }

    protected void runMds(Runnable runnable) {
        impersonateIfNecessary(() -> {
            runnable.run();
            return null;
        }, null);
    }

    /**
     * Runs a call that writes an entity of the given MDS account: from the controller's system
     * context as the root of that account, since the root account itself may only read.
     */
    protected <T> T callMds(Callable<T> callable, String mdsAccountId) {
        return impersonateIfNecessary(callable, mdsAccountId == null ? null : PrincipalFactory.createRootAndImpersonate(mdsAccountId));
    }

    protected void runMds(Runnable runnable, String mdsAccountId) {
        callMds(() -> {
            runnable.run();
            return null;
        }, mdsAccountId);
    }

    /**
     * @return the GUID of an entity the metadata service does not know yet
     */
    protected static String newMdsGuid() {
        return UUID.randomUUID().toString();
    }

    protected static CommonModel.ObjectReference reference(String guid, NameEntityId mdsType, String mdsAccountId) {
        CommonModel.ObjectReference.Builder builder = CommonModel.ObjectReference.newBuilder()
                .setId(guid)
                .setType(mdsType.getIdString());
        if (mdsAccountId != null) {
            builder.setAccountId(mdsAccountId);
        }
        return builder.build();
    }

    /**
     * @return the reference of the MDS counterpart of a controller entity, null when it has none
     */
    protected CommonModel.ObjectReference mappedReference(EntityType entityType, long entityId, NameEntityId mdsType,
                                                          String mdsAccountId) {
        String guid = mdsMappingRowManager.getMdsGuidForEntity(entityType, entityId);
        return guid == null ? null : reference(guid, mdsType, mdsAccountId);
    }

    protected void saveMapping(EntityType entityType, long entityId, String mdsAccountId, String guid) {
        mdsMappingRowManager.setMdsGuidForEntity(entityType, entityId, mdsAccountId, guid, new Date());
    }

    protected void touchMapping(EntityType entityType, long entityId, String mdsAccountId) {
        mdsMappingRowManager.setUpdateTimeForEntity(entityType, entityId, mdsAccountId, new Date());
    }

    protected void removeMapping(EntityType entityType, long entityId) {
        mdsMappingRowManager.deleteMdsGuid(entityType, entityId);
    }

    protected boolean isMapped(EntityType entityType, long entityId) {
        return mdsMappingRowManager.getMdsGuidForEntity(entityType, entityId) != null;
    }

    /**
     * Writes every controller entity of a type to the metadata service: an entity without a mapping
     * row is created there, a mapped one is updated only when forceUpdate is set. A failing entity is
     * logged and counted, and the others are still written.
     */
    protected EntityDataSyncSummary syncEntities(EntityType entityType, Collection<Long> controllerIds,
                                                 boolean forceUpdate, LongConsumer create, LongConsumer update) {
        int synced = 0;
        int failed = 0;
        for (Long controllerId : controllerIds) {
            try {
                if (!isMapped(entityType, controllerId)) {
                    create.accept(controllerId);
                    synced++;
                } else if (forceUpdate) {
                    update.accept(controllerId);
                    synced++;
                }
            } catch (RuntimeException e) {
                failed++;
                log.warn("ID000387 Failed to sync {} {} into MDS", entityType, controllerId, e);
            }
        }
        log.info("ID000387 Synced {} {} entities into MDS, {} failed", synced, entityType, failed);
        return new EntityDataSyncSummary(entityType.name(), synced, failed);
    }
}
