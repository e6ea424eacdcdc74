/*
 * Join filter holding a predicate for the left-hand entities of a relationship.
 */
package com.appdynamics.platform.services.common.query;

public class RelationshipRightJoinPredicate implements RelationshipJoinPredicate, QueryAstNode {

    private final EntityPredicate lhsFilter;

    /**
     * Package-private, so code outside this package builds it via filterLhsEntities.
     */
    RelationshipRightJoinPredicate(EntityPredicate lhsFilter) {
        this.lhsFilter = lhsFilter;
    }

    @Override
    public void accept(QueryVisitor visitor) {
        visitor.visit(this);
    }

    public EntityPredicate getLhsFilter() {
        return lhsFilter;
    }
}
