/*
 * Abstract relationship DAO whose public methods wrap the subclass's Internal persistence hooks
 * and report each relationship they touch to the LifeCycleStateRecorder. create and delete first
 * ask existsInternal, so creating an existing relationship or deleting a missing one does nothing
 * and records nothing. The clear methods fetch the affected relationships before clearing them,
 * then mark each one deleted. Every public method except exists is final, so subclasses change how
 * relationships are stored but not how they are recorded.
 */
package com.appdynamics.platform.services.entitystore.impl.dao;

import com.appdynamics.platform.services.entitystore.dao.EntityRelationshipDao;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

import java.util.List;

/**
 * Implements the entity relationship dao functions, delegates the actual persistence calls to subtypes.
 * Also manages the relationship and the way they participate in the lifecycle state.
 *
 * @param <R> Type of the relationship
 */
public abstract class BaseEntityRelationshipDao<R extends EntityRelationshipItem>
    implements EntityRelationshipDao<R> {

    /**
     * Receives the read, added and deleted marks for every relationship that passes through this
     * DAO.
     */
    protected final LifeCycleStateRecorder recorder;

    public BaseEntityRelationshipDao(LifeCycleStateRecorder recorder) {
        this.recorder = recorder;
    }

    protected abstract void createInternal(R relationshipItem);

    protected abstract void deleteInternal(R relationshipItem);

    protected abstract boolean existsInternal(R relationshipItem);

    protected abstract List<R> getRelationshipsByLhsInternal(EntityReference<?> lhsEntityReference);

    protected abstract List<R> getRelationshipsByRhsInternal(EntityReference<?> rhsEntityReference);

    protected abstract void clearLhsRelatedEntitiesInternal(EntityReference<?> lhsId);

    protected abstract void clearRhsRelatedEntitiesInternal(EntityReference<?> rhsId);

    @Override
    public boolean exists(R entityRelationshipItem) {
        // Only a relationship that is found is marked read; a false result leaves the recorder
        // untouched.
        boolean result = existsInternal(entityRelationshipItem);
        if (result) {
            recorder.markRelationshipRead(entityRelationshipItem);
        }
        return result;
    }

    @Override
    public final void create(R entityRelationshipItem) {
        // For example, calling create twice with the same item calls createInternal and
        // markRelationshipAdded once; the second call does nothing.
        boolean exists = existsInternal(entityRelationshipItem);
        if (! exists) {
            createInternal(entityRelationshipItem);
            recorder.markRelationshipAdded(entityRelationshipItem);
        }
    }

    @Override
    public final void delete(R entityRelationshipItem) {
        // Deleting an absent item is ignored rather than treated as an error.
        boolean exists = existsInternal(entityRelationshipItem);
        if (exists) {
            deleteInternal(entityRelationshipItem);
            recorder.markRelationshipDeleted(entityRelationshipItem);
        }
    }

    @Override
    public final List<R> getRelationshipsByLhs(EntityReference<?> lhsEntityReference) {
            // The subclass's list is returned as is, after each item in it is marked read.
            List<R> items = getRelationshipsByLhsInternal(lhsEntityReference);
            for (EntityRelationshipItem item : items) {
                recorder.markRelationshipRead(item);
            }
            return items;
    }

    @Override
    public final List<R> getRelationshipsByRhs(EntityReference<?> rhsEntityReference) {
            List<R> items = getRelationshipsByRhsInternal(rhsEntityReference);
            for (EntityRelationshipItem item : items) {
                recorder.markRelationshipRead(item);
            }
            return items;
    }

    @Override
    public final void clearLhsRelatedEntities(EntityReference<?> lhsId) {
            // The items are fetched before clearing so the removed relationships are still known
            // for recording; if the clear throws, no deletions are recorded.
            List<R> items = getRelationshipsByLhsInternal(lhsId);
            clearLhsRelatedEntitiesInternal(lhsId);
            for (EntityRelationshipItem item : items) {
                recorder.markRelationshipDeleted(item);
            }
    }

    @Override
    public final void clearRhsRelatedEntities(EntityReference<?> rhsId) {
            // Uses the same fetch-then-clear order as the left-hand variant, keyed by the
            // right-hand reference.
            List<R> items = getRelationshipsByRhsInternal(rhsId);
            clearRhsRelatedEntitiesInternal(rhsId);
            for (EntityRelationshipItem item : items) {
                recorder.markRelationshipDeleted(item);
            }
    }


}
