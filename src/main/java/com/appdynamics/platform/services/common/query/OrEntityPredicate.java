/*
 * Disjunction node whose accept calls the visitor's Or overload; both children come from the base
 * class.
 */
package com.appdynamics.platform.services.common.query;

public class OrEntityPredicate extends BinaryEntityPredicate {

    public OrEntityPredicate(EntityPredicate lhs, EntityPredicate rhs) {
        super(lhs, rhs);
    }

    @Override
    public void accept(QueryVisitor visitor) {
        visitor.visit(this);
    }
}
