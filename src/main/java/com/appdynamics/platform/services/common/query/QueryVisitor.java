/*
 * Has one visit overload per concrete node type, so each node's accept picks the right method at
 * compile time.
 */
package com.appdynamics.platform.services.common.query;

public interface QueryVisitor {

    void visit(AndEntityPredicate node);

    void visit(OrEntityPredicate node);

    void visit(NotEntityPredicate node);

    void visit(PropertyPredicate node);

    void visit(RelationshipLeftTraversalEntityPredicate node);

    void visit(RelationshipLeftJoinPredicate node);

    void visit(RelationshipRightJoinPredicate node);

}
