/*
 * Join filter holding a predicate applied to the right-hand entities of a relationship; accept
 * dispatches to the matching visitor overload.
 */
package com.appdynamics.platform.services.common.query;

public class RelationshipLeftJoinPredicate implements RelationshipJoinPredicate, QueryAstNode {

    private final EntityPredicate rhsFilter;

    public RelationshipLeftJoinPredicate(EntityPredicate rhsFilter) {
        this.rhsFilter = rhsFilter;
    }

    @Override
    public void accept(QueryVisitor visitor) {
        visitor.visit(this);
    }

    public EntityPredicate getRhsFilter() {
        return rhsFilter;
    }
}
