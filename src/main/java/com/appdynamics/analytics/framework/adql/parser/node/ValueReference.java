package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceVisitor;

/**
 * A value in a query: a field or a constant.
 */
public interface ValueReference {

    <R, C> R accept(ValueReferenceVisitor<R, C> visitor, C context);

    /**
     * @return the text of this value in an ADQL query
     */
    String serializeToString();
}
