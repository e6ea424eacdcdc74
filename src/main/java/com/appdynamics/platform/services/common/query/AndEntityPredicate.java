/*
 * Conjunction node whose accept calls the visitor's And overload; both children come from the base
 * class.
 */
package com.appdynamics.platform.services.common.query;

public class AndEntityPredicate extends BinaryEntityPredicate {

    public AndEntityPredicate(EntityPredicate lhs, EntityPredicate rhs) {
        super(lhs, rhs);
    }

    @Override
    public void accept(QueryVisitor visitor) {
        visitor.visit(this);
    }
}
