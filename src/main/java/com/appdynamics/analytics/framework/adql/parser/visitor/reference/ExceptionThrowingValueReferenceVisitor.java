package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.except.ADQLException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;

/**
 * Visitor whose every visit throws the exception built by {@link #exception(Object)}. Subclasses
 * override the visits for the references they support.
 */
public abstract class ExceptionThrowingValueReferenceVisitor<R, C> implements ValueReferenceVisitor<R, C> {

    protected abstract ADQLException exception(C context);

    @Override
    public R visitFieldReference(FieldReference fieldReference, C context) {
        throw exception(context);
    }

    @Override
    public R visitConstantReference(ConstantReference constantReference, C context) {
        throw exception(context);
    }
}
