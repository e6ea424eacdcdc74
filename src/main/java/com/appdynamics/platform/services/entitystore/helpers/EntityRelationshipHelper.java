/*
 * Declares lookups and changes for relationships between entities, each addressed by a named
 * target id. Lookups come in mirrored pairs: one form takes the searched reference first and the
 * target name second, while the other takes a source name first and the reference second. Variants
 * with a join predicate narrow the match, the documented Ids variant returns entity references,
 * and list forms return a map keyed by each searched reference. The mutators link or unlink a pair
 * of references, optionally at a given depth, and clear every relation on one side of a reference.
 */
package com.appdynamics.platform.services.entitystore.helpers;

import com.appdynamics.platform.services.common.query.RelationshipJoinPredicate;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.Relationship;

import java.util.List;
import java.util.Map;

public interface EntityRelationshipHelper {
    <I extends EntityId, E extends Entity<I,?>> Relationship<E,I> getRelationshipMatchingPredicate(EntityReference<?> searchEntityReference,
                                                                                                   NameEntityId targetEntityId,
                                                                                                   RelationshipJoinPredicate joinPredicate);
    <I extends EntityId, E extends Entity<I,?>> Relationship<E,I> getRelationshipMatchingPredicate(NameEntityId sourceEntityId,
                                                                                                   EntityReference<?> searchEntityReference,
                                                                                                   RelationshipJoinPredicate joinPredicate);
    /**
     * @param searchEntityReference you want the references for
     * @param targetEntityId        you want to be returned in the relationship set
     * @param joinPredicate         to join on
     * @param <I>                   identity of the entity to return
     * @param <E>                   entity type to return
     * @return entity references for the given target entity id matching the join predicate and the entity reference
     */
    <I extends EntityId, E extends Entity<I,?>> Relationship<E,I> getRelationshipIdsMatchingPredicate(EntityReference<?> searchEntityReference,
                                                                                                     NameEntityId targetEntityId,
                                                                                                     RelationshipJoinPredicate joinPredicate);
    <I extends EntityId, E extends Entity<I,?>> Relationship<E,I> getRelationshipIdsMatchingPredicate(NameEntityId sourceEntityId,
                                                                                                   EntityReference<?> searchEntityReference,
                                                                                                   RelationshipJoinPredicate joinPredicate);

    <I extends EntityId, E extends Entity<I,?>> Relationship<E,I> getRelationship(EntityReference<I> searchEntityReference, NameEntityId targetEntityId);
    <I extends EntityId, E extends Entity<I,?>> Map<EntityReference<I>,Relationship<E,I>> getRelationship(List<EntityReference<I>> searchEntityReferences, NameEntityId targetEntityId);
    <I extends EntityId, E extends Entity<I,?>> Relationship<E,I> getRelationshipIds(EntityReference<I> searchEntityReference, NameEntityId targetEntityId);
    <I extends EntityId, E extends Entity<I,?>> Relationship<E,I> getRelationship(NameEntityId sourceEntityId, EntityReference<I> searchEntityReference);
    <I extends EntityId, E extends Entity<I,?>> Map<EntityReference<I>,Relationship<E,I>> getRelationship(NameEntityId sourceEntityId, List<EntityReference<I>> searchEntityReferences);
    <I extends EntityId, E extends Entity<I,?>> Relationship<E,I> getRelationshipIds(NameEntityId sourceEntityId, EntityReference<I> searchEntityReference);
    /**
     * Links primary to related under the relationship named by targetEntityId; this overload
     * passes no depth, while the next one accepts one.
     */
    void setRelatedEntities(EntityReference<?> primary, EntityReference<?> related, NameEntityId targetEntityId);
    /**
     * Takes an explicit int depth for the link, and no range for that depth is stated in this
     * interface.
     */
    void setRelatedEntities(EntityReference<?> primary, int relationshipDepth, EntityReference<?> related, NameEntityId targetEntityId);
    /**
     * Counterpart of setRelatedEntities: it takes the same primary, related and target arguments
     * to remove the link.
     */
    void unsetRelatedEntities(EntityReference<?> primary, EntityReference<?> related, NameEntityId targetEntityId);
    /**
     * Depth-taking form of the unlink, matching the depth-taking setRelatedEntities so that a link
     * and its removal can be given the same depth.
     */
    void unsetRelatedEntities(EntityReference<?> primary, int relationshipDepth, EntityReference<?> related, NameEntityId targetEntityId);
    /**
     * Takes a reference rather than a name id; Lhs names the side of the targetEntityId
     * relationship on which every relation of that reference is cleared.
     */
    void clearLhsRelatedEntities(EntityReference<?> sourceEntityId, NameEntityId targetEntityId);
    /**
     * Mirror of clearLhsRelatedEntities for the Rhs side, with the same argument types.
     */
    void clearRhsRelatedEntities(EntityReference<?> sourceEntityId, NameEntityId targetEntityId);
}
