/*
 * Evaluates a query predicate tree against one entity by double dispatch: each node's accept calls
 * back into one of these visit methods, which writes its outcome into the shared booleanResult,
 * and the caller reads it from getBooleanResult afterwards. And, Or and Not combine what their
 * children leave there. Property predicates read bean properties starting from the current entity.
 * Relationship predicates look things up through the helpers by the current id. Join predicates
 * reassign both entity and id, so state left by one tree carries into anything evaluated next on
 * the same instance.
 */
package com.appdynamics.platform.services.entitystore.impl.query.visitors;

import com.appdynamics.platform.services.common.query.AndEntityPredicate;
import com.appdynamics.platform.services.common.query.EntityPredicate;
import com.appdynamics.platform.services.common.query.NotEntityPredicate;
import com.appdynamics.platform.services.common.query.OrEntityPredicate;
import com.appdynamics.platform.services.common.query.PropertyPredicate;
import com.appdynamics.platform.services.common.query.QueryVisitor;
import com.appdynamics.platform.services.common.query.RelationshipLeftJoinPredicate;
import com.appdynamics.platform.services.common.query.RelationshipLeftTraversalEntityPredicate;
import com.appdynamics.platform.services.common.query.RelationshipRightJoinPredicate;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.Relationship;

import org.apache.commons.beanutils.PropertyUtils;

public class ApplyVisitor implements QueryVisitor {

    private EntityHelper entityHelper;
    private EntityRelationshipHelper relationshipHelper;

    /**
     * id is the reference used for relationship and join lookups, while entity is the object that
     * property chains start from; after a join the two no longer describe the same thing.
     */
    private EntityReference<?> id;
    private Entity<?, ?> entity;

    /**
     * Holds the outcome of the most recent visit. Every visit overwrites it, and it is false until
     * the first one.
     */
    private boolean booleanResult;

    public ApplyVisitor(EntityHelper entityHelper, EntityRelationshipHelper relationshipHelper, EntityReference<?> id, Entity<?, ?> entity) {
        this.entityHelper = entityHelper;
        this.relationshipHelper = relationshipHelper;
        this.id = id;
        this.entity = entity;
    }

    public boolean getBooleanResult() {
        return booleanResult;
    }

    @Override
    public void visit(AndEntityPredicate and) {
        EntityPredicate lhs = and.getLhs();
        EntityPredicate rhs = and.getRhs();
        lhs.accept(this);
        // If the left side leaves false, the right side is never visited and that false stands as
        // the And's result; otherwise the right side's outcome becomes the result.
        if (booleanResult) {
            rhs.accept(this);
        }
    }

    @Override
    public void visit(OrEntityPredicate or) {
        EntityPredicate lhs = or.getLhs();
        EntityPredicate rhs = or.getRhs();
        lhs.accept(this);
        // Mirror of And: a true left side ends evaluation and stays as the result.
        if (!booleanResult) {
            rhs.accept(this);
        }
    }

    @Override
    public void visit(NotEntityPredicate not) {
        EntityPredicate child = not.getChild();
        child.accept(this);
        // Inverts whatever the child wrote, since the child's only output is booleanResult.
        booleanResult = !booleanResult;
    }

    @Override
    public void visit(PropertyPredicate propertyPredicate) {
        Object lhsValue = entity;
        boolean result = true;
        int i = 0;
        // Follows the chain one getter at a time: for chain ["owner","name"] it reads entity's
        // owner, then that value's name. If owner is null the loop exits with lhsValue null, and
        // the operator still runs, comparing null against the query value.
        while (lhsValue != null && i < propertyPredicate.getPropertyChain().size()) {
            String property = propertyPredicate.getPropertyChain().get(i);
            try {
                //uses reflection to read the Java Bean property
                //the walk stops once a null value is reached somewhere down the chain
                lhsValue = PropertyUtils.getProperty(lhsValue, property);
                ++i;
            } catch (Exception e) {
                // A property that can't be read, or a getter that throws, makes the predicate
                // false outright without consulting the operator.
                result = false;
                break;
            }
        }

        if (result) {
            Object rhsValue = propertyPredicate.getValue();
            //compare uuid ids against string query values by their string form
            if (lhsValue instanceof UuidEntityId
                    && rhsValue instanceof String) {
                lhsValue = ((UuidEntityId) lhsValue).getIdString();
            }

            result = propertyPredicate.getOperator().apply(lhsValue, rhsValue);
        }
        booleanResult = result;
    }

    @Override
    public void visit(RelationshipLeftTraversalEntityPredicate traversal) {
        // Looks up the named relationship from the current id, filtered by the traversal's join
        // predicate. The result is true only when a relationship comes back with at least one
        // related entity; a null relationship, a null list or an empty list all give false.
        Relationship<?, ?> result = relationshipHelper.getRelationshipMatchingPredicate(id, new NameEntityId(traversal.getRelationshipId()),
                traversal.getRelationshipJoinPredicate());
        booleanResult = (result != null && result.getRelatedEntities() != null && !result.getRelatedEntities().isEmpty());
    }

    @Override
    public void visit(RelationshipLeftJoinPredicate join) {
        // Loads the entity for the current id. If none exists the result is false, the filter is
        // never evaluated, and entity and id keep their values.
        Entity<?, ?> rhs = entityHelper.getEntityByReference(id);
        boolean result;
        if (rhs == null) {
            result = false;
        } else {
            //swap out our current entity, we're now applying the query to our rhs
            entity = rhs;
            EntityPredicate rhsFilter = join.getRhsFilter();
            rhsFilter.accept(this);
            // The filter's own visits leave their outcome in booleanResult; it is captured here as
            // the join's result before the state changes below.
            result = booleanResult;

            //keep the booleanResult, clear the current entity and point id at the joined entity
            entity = null;
            id = rhs.getEntityReference();
        }

        booleanResult = result;
    }

    @Override
    public void visit(RelationshipRightJoinPredicate join) {
        // Same steps as the left join, but evaluating the join's left-hand filter.
        Entity<?, ?> lhs = entityHelper.getEntityByReference(id);
        boolean result;
        if (lhs == null) {
            result = false;
        } else {
            //swap out our current entity, we're now applying the query to our lhs
            entity = lhs;
            EntityPredicate lhsFilter = join.getLhsFilter();
            lhsFilter.accept(this);
            result = booleanResult;

            //keep the booleanResult, clear the current entity and point id at the joined entity
            entity = null;
            id = lhs.getEntityReference();
        }

        booleanResult = result;
    }
}
