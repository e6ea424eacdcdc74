/*
 * Leaf predicate relating the value reached through a chain of property names to a fixed value by
 * a PropertyOperator.
 */
package com.appdynamics.platform.services.common.query;

import java.util.List;

public class PropertyPredicate implements EntityPredicate, QueryAstNode {

    private final List<String> propertyChain;
    private final PropertyOperator operator;
    private final Object value;

    /**
     * The list is stored as passed, not copied, so later changes by the caller show through
     * getPropertyChain.
     */
    public PropertyPredicate(List<String> propertyChain, PropertyOperator operator, Object value) {
        this.propertyChain = propertyChain;
        this.operator = operator;
        this.value = value;
    }

    @Override
    public void accept(QueryVisitor visitor) {
        visitor.visit(this);
    }

    public List<String> getPropertyChain() {
        return propertyChain;
    }

    public PropertyOperator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }
}
