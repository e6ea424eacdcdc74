/*
 * Stateless factory that composes query trees: and, or and not wrap existing predicates, property
 * builds a leaf test, and traverseLeft follows a relationship filtered by a join predicate.
 */
package com.appdynamics.platform.services.common.query;

import java.util.List;

public class EntityPredicateBuilder {

    public EntityPredicate and(EntityPredicate lhs, EntityPredicate rhs) {
        return new AndEntityPredicate(lhs, rhs);
    }

    public EntityPredicate or(EntityPredicate lhs, EntityPredicate rhs) {
        return new OrEntityPredicate(lhs, rhs);
    }

    public EntityPredicate not(EntityPredicate child) {
        return new NotEntityPredicate(child);
    }

    /**
     * The getter chain, operator and value are passed through without checks.
     */
    public EntityPredicate property(List<String> getterChain, PropertyOperator operator, Object value) {
        return new PropertyPredicate(getterChain, operator, value);
    }

    public EntityPredicate traverseLeft(String relationshipId, RelationshipJoinPredicate join) {
        return new RelationshipLeftTraversalEntityPredicate(relationshipId, join);
    }
}
