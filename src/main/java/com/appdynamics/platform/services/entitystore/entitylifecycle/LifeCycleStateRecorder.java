/*
 * Journals the entity and relationship operations of one unit of work, stamping each entry with
 * the injected system time as it is appended to one of two ordered lists. Each mark method appends
 * only while the recorder is open; once finalizeRecorder has run, later marks are silently dropped
 * and the logs stop growing. The second constructor builds an already-finalized recorder over
 * supplied lists, so such a recorder only carries a fixed journal to its readers.
 */
package com.appdynamics.platform.services.entitystore.entitylifecycle;

import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityRelationshipJournalItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;
import com.appdynamics.platform.services.time.SystemTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LifeCycleStateRecorder {

    private final SystemTime systemTime;
    private final List<EntityJournalItem> entityTransactionLog;
    private final List<EntityRelationshipJournalItem> relationshipTransactionLog;
    /**
     * Once true, every mark method skips its append; it starts false only in the first
     * constructor. It is volatile so that a finalize on one thread is seen by mark calls on
     * another.
     */
    private volatile Boolean finalizeRecorder;
    /**
     * Only stored and returned here; nothing in this class reads it for its own logic.
     */
    private String transactionAccountId;

    public LifeCycleStateRecorder(SystemTime systemTime) {
        this.systemTime = systemTime;
        this.entityTransactionLog = new ArrayList<>();
        this.relationshipTransactionLog = new ArrayList<>();
        finalizeRecorder = false;
    }

    /**
     * Starts finalized because the lists are wrapped read-only, and an add on those wrappers would
     * throw UnsupportedOperationException. The wrappers are views, so later changes the caller
     * makes to its own lists still show through the getters.
     */
    public LifeCycleStateRecorder(SystemTime systemTime, List<EntityJournalItem> entityTransactionLog,
                                  List<EntityRelationshipJournalItem> relationshipTransactionLog) {
        this.systemTime = systemTime;
        this.entityTransactionLog = Collections.unmodifiableList(entityTransactionLog);
        this.relationshipTransactionLog = Collections.unmodifiableList(relationshipTransactionLog);
        finalizeRecorder = true;
    }

    /**
     * Returns a read-only view rather than a copy, so a caller holding it sees entries appended
     * later but cannot add or remove any.
     */
    public List<EntityJournalItem> getEntityTransactionLog() {
        return Collections.unmodifiableList(entityTransactionLog);
    }

    public List<EntityRelationshipJournalItem> getRelationshipTransactionLog() {
        return Collections.unmodifiableList(relationshipTransactionLog);
    }

    /**
     * Deletions record only the reference, not an entity, through the two-argument
     * EntityJournalItem constructor that takes no explicit operation type.
     */
    public void markEntityDeleted(EntityReference<?> entityReference) {
        if (!finalizeRecorder) {
            entityTransactionLog.add(new EntityJournalItem(systemTime.getSystemTime(), entityReference));
        }
    }

    public void markEntityModified(Entity<?, ?> entity) {
        if (!finalizeRecorder) {
            entityTransactionLog.add(new EntityJournalItem(systemTime.getSystemTime(), LifeCycleOperationType.UPDATE, entity));
        }
    }

    public void markEntityAdded(Entity<?, ?> entity) {
        if (!finalizeRecorder) {
            entityTransactionLog.add(new EntityJournalItem(systemTime.getSystemTime(), LifeCycleOperationType.CREATE, entity));
        }
    }

    public void markEntityRead(Entity<?, ?> entity) {
        if (!finalizeRecorder) {
            entityTransactionLog.add(new EntityJournalItem(systemTime.getSystemTime(), LifeCycleOperationType.READ, entity));
        }
    }

    public void markRelationshipRead(EntityRelationshipItem relationshipItem) {
        if (!finalizeRecorder) {
            relationshipTransactionLog.add(new EntityRelationshipJournalItem(systemTime.getSystemTime(), LifeCycleOperationType.READ, relationshipItem));
        }
    }

    public void markRelationshipAdded(EntityRelationshipItem relationshipItem) {
        if (!finalizeRecorder) {
            relationshipTransactionLog.add(new EntityRelationshipJournalItem(systemTime.getSystemTime(), LifeCycleOperationType.CREATE, relationshipItem));
        }
    }

    public void markRelationshipDeleted(EntityRelationshipItem relationshipItem) {
        if (!finalizeRecorder) {
            relationshipTransactionLog.add(new EntityRelationshipJournalItem(systemTime.getSystemTime(), LifeCycleOperationType.DELETE, relationshipItem));
        }
    }

    /**
     * One-way: there is no method that reopens the recorder, so every later mark call becomes a
     * no-op.
     */
    public void finalizeRecorder() {
        finalizeRecorder = true;
    }

    public SystemTime getSystemTime() {
        return systemTime;
    }

    public void setTransactionAccountId(String accountId) {
        this.transactionAccountId = accountId;
    }

    public String getTransactionAccountId() {
        return transactionAccountId;
    }

    /**
     * True only when neither log holds an entry, for example when finalizeRecorder ran before any
     * mark call, or when both supplied lists were empty.
     */
    public boolean isEmpty() {
        return entityTransactionLog.isEmpty() && relationshipTransactionLog.isEmpty();
    }

}
