/*
 * Builds join filters; filtering right-hand entities yields a RelationshipLeftJoinPredicate, while
 * filtering left-hand entities yields a RelationshipRightJoinPredicate.
 */
package com.appdynamics.platform.services.common.query;

public class RelationshipJoinPredicateBuilder {

    public RelationshipJoinPredicate filterRhsEntities(EntityPredicate rhsFilter) {
        return new RelationshipLeftJoinPredicate(rhsFilter);
    }

    public RelationshipJoinPredicate filterLhsEntities(EntityPredicate lhsFilter) {
        return new RelationshipRightJoinPredicate(lhsFilter);
    }
}
