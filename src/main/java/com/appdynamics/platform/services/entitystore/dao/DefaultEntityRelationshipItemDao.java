package com.appdynamics.platform.services.entitystore.dao;

import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.DefaultEntityRelationshipItem;

import java.util.List;
import java.util.Map;

/**
 * Dao for default entity relationships.
 */
public interface DefaultEntityRelationshipItemDao extends EntityRelationshipDao<DefaultEntityRelationshipItem> {

    /**
     * Returns the list of relationships for the given lhs having a given relationship type
     *
     * @param lhs              lhs used
     * @param relationshipName relationship type
     * @return list of relationships
     */
    List<DefaultEntityRelationshipItem> getRelationshipsByLhs(EntityReference<?> lhs, NameEntityId relationshipName);

    /**
     * Returns the list of relationships for the given rhs having a given relationship type
     *
     * @param rhs              rhs used
     * @param relationshipName relationship type
     * @return list of relationships
     */
    List<DefaultEntityRelationshipItem> getRelationshipsByRhs(EntityReference<?> rhs, NameEntityId relationshipName);

    /**
     * Clears all relationships related to an LHS given a specific relationship type
     *
     * @param lhs              the lhs to clear relationships for
     * @param relationshipName relationship's type
     */
    void clearLhsRelatedEntities(EntityReference<?> lhs, NameEntityId relationshipName);

    /**
     * Removes all relationships related to an RHS given a specific relationship type
     *
     * @param rhs              the rhs to clear relationships for
     * @param relationshipName relationship's type
     */
    void clearRhsRelatedEntities(EntityReference<?> rhs, NameEntityId relationshipName);

    /**
     * Returns the relationships for each of the given lhs entities having the given relationship type
     *
     * @param lhsEntities     lhs entities
     * @param relationshipName relationship type
     * @return the list of relationships for each entity
     */
    <I extends EntityId> Map<EntityReference<I>, List<DefaultEntityRelationshipItem>> getRelationshipsByLhs(List<EntityReference<I>> lhsEntities, NameEntityId relationshipName);

    /**
     * Returns the relationships for each of the given rhs entities having the given relationship type
     *
     * @param rhsEntities     rhs entities
     * @param relationshipName relationship type
     * @return the list of relationships for each entity
     */
    <I extends EntityId> Map<EntityReference<I>, List<DefaultEntityRelationshipItem>> getRelationshipsByRhs(List<EntityReference<I>> rhsEntities, NameEntityId relationshipName);


}
