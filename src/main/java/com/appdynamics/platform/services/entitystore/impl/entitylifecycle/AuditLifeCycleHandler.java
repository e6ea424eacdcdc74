package com.appdynamics.platform.services.entitystore.impl.entitylifecycle;

import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.dao.AuditDao;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.features.Auditable;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

/**
 * Lifecycle handler persisting all entity audits using provided {@link
 * AuditDao} instance.
 */
@Singleton
public class AuditLifeCycleHandler extends BaseLifeCycleHandler {

    /**
     * Set once by the constructor and read for every transaction to find who made the changes.
     */
    private RequestContextSessionService requestContextSessionService;

    /**
     * Converts {@link LifeCycleOperationType} operation type into
     * {@link AccessManagement.Permission.Action}.
     * Default implementation simply calls {@link LifeCycleOperationType#name()} without
     * any transformation. Override if necessary.
     *
     * @param operationType {@link LifeCycleOperationType}
     * @return corresponding {@link AccessManagement.Permission.Action}.
     */
    protected AccessManagement.Permission.Action convertLifeCycleTypeToPermissionAction(
            LifeCycleOperationType operationType) {
        // valueOf throws IllegalArgumentException if no Action constant has the same name. For
        // example, UPDATE maps to Action.UPDATE. Every operation type that reaches this method
        // needs a same-named Action or an override.
        return AccessManagement.Permission.Action.valueOf(operationType.name());
    }

    @Inject
    public AuditLifeCycleHandler(RequestContextSessionService sessionService) {
        this.requestContextSessionService = sessionService;
    }

    /**
     * Audits are written through the transaction context before it ends, unlike the cache and
     * pub/sub handlers, which act only after commit.
     */
    @Override
    public void onBeforeTransactionEnd(LifeCycleStateRecorder lifeCycleStateRecorder,
                                       TransactionContext entityStore) {
        // using AuditDao to persist all audit entities
        AuditDao auditDao = (AuditDao) entityStore.getDao(Auditable.class);

        // lets get the journal entries
        List<EntityJournalItem> logEntries =
                lifeCycleStateRecorder.getEntityTransactionLog();
        // Read once per transaction, so every entry in this log is attributed to the same
        // principal.
        final Principal currentPrincipal = this.requestContextSessionService.getCurrentPrincipal();

        // lets create audit entity node for every journal entry
        for (EntityJournalItem journalItem : logEntries) {
            final LifeCycleOperationType type = journalItem.getLifeCycleOperationType();
            // Skipping READ here also keeps it from ever reaching valueOf in the conversion.
            if (type == LifeCycleOperationType.READ) {
                // currently not supported
                continue;
            }

            // One audit record per journal entry; an entity changed twice in the transaction is
            // audited twice.
            AccessManagement.Permission.Action action = convertLifeCycleTypeToPermissionAction(type);
            EntityReference<?> id = journalItem.getEntityReference();

            // persist audit entity using dao
            auditDao.auditEntity(currentPrincipal, id, action);
        }
    }

    @Override
    public void onAfterSuccessfulCommit(LifeCycleStateRecorder lifeCycleStateRecorder) {
        // not used
    }

    @Override
    public void onAfterFailedCommit(LifeCycleStateRecorder lifeCycleStateRecorder) {
        // not used
    }

    @Override
    public void onAfterSuccessfulRollback(LifeCycleStateRecorder lifeCycleStateRecorder) {
        // not used
    }
}
