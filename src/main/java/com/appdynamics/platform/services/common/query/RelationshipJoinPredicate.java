package com.appdynamics.platform.services.common.query;

/**
 * A predicate that can be used to filter related entities that are result of a join. Applying this predicate
 * in an existing query will filter the entities on one side of the join relationship
 */
public interface RelationshipJoinPredicate extends QueryAstNode {

}
