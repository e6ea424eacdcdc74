/*
 * Shared base for two-operand predicates, holding the left and right children; subclasses add only
 * the visitor dispatch.
 */
package com.appdynamics.platform.services.common.query;

public abstract class BinaryEntityPredicate implements EntityPredicate, QueryAstNode {

    private final EntityPredicate lhs;
    private final EntityPredicate rhs;

    /**
     * Package-private, so subclasses must live in this package.
     */
    BinaryEntityPredicate(EntityPredicate lhs, EntityPredicate rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
    }

    public EntityPredicate getRhs() {
        return rhs;
    }

    public EntityPredicate getLhs() {
        return lhs;
    }
}
