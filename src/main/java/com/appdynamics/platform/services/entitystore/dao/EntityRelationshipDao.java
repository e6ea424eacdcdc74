package com.appdynamics.platform.services.entitystore.dao;

import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

import java.util.List;

/**
 * Dao for relationship items between entities.
 */
public interface EntityRelationshipDao<T extends EntityRelationshipItem> extends BaseDao<T> {

    /**
     * Check existence of the entity.
     *
     * @param item to check
     * @return true if exists otherwise false
     */
    boolean exists(T item);

    /**
     * Creates the given relationship between its LHS and RHS.
     *
     * @param item the item to create
     */
    void create(T item);

    /**
     * Deletes the relationship entry in the database.
     *
     * @param item the item to delete
     */
    void delete(T item);

    /**
     * Return all relationships for the given LHS.
     *
     * @param lhs the LHS to lookup
     * @return the relationships for the LHS
     */
    List<T> getRelationshipsByLhs(EntityReference<?> lhs);

    /**
     * Return all relationships for the given RHS.
     *
     * @param rhs the RHS to lookup
     * @return the relationships for the RHS
     */
    List<T> getRelationshipsByRhs(EntityReference<?> rhs);

    /**
     * Given an entity which is aliased as the LHS, delete relationships in the database where the LHS matches.
     *
     * @param lhs the LHS to clear relationships for
     */
    void clearLhsRelatedEntities(EntityReference<?> lhs);

    /**
     * Given an entity which is aliased as the RHS, delete relationships in the database where the RHS matches.
     *
     * @param rhs the RHS to clear relationships for
     */
    void clearRhsRelatedEntities(EntityReference<?> rhs);

}
