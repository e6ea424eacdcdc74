/*
 * Entity predicate that follows the relationship with the given id and narrows it with a join
 * predicate, so relationship filters combine with and, or and not like any other predicate.
 */
package com.appdynamics.platform.services.common.query;

public class RelationshipLeftTraversalEntityPredicate implements EntityPredicate, QueryAstNode {

    private final String relationshipId;
    private final RelationshipJoinPredicate relationshipJoinPredicate;


    /**
     * Both arguments are stored without checks.
     */
    public RelationshipLeftTraversalEntityPredicate(String relationshipId, RelationshipJoinPredicate relationshipJoinPredicate) {
        this.relationshipId = relationshipId;
        this.relationshipJoinPredicate = relationshipJoinPredicate;
    }

    @Override
    public void accept(QueryVisitor visitor) {
        visitor.visit(this);
    }

    public String getRelationshipId() {
        return relationshipId;
    }

    public RelationshipJoinPredicate getRelationshipJoinPredicate() {
        return relationshipJoinPredicate;
    }
}
