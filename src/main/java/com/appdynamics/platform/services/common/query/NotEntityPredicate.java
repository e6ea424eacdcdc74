/*
 * Negation node wrapping a single child predicate; accept sends itself to the visitor's Not
 * overload, which reaches the child via getChild.
 */
package com.appdynamics.platform.services.common.query;

public class NotEntityPredicate implements EntityPredicate, QueryAstNode {

    private final EntityPredicate child;

    public NotEntityPredicate(EntityPredicate child) {
        this.child = child;
    }

    @Override
    public void accept(QueryVisitor visitor) {
        visitor.visit(this);
    }

    public EntityPredicate getChild() {
        return child;
    }
}
