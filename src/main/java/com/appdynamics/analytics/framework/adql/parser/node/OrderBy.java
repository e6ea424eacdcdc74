/*
 * Holds one sort key of a query and renders it as ADQL text, using the selected alias in place of
 * the field's own text when one is set.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.OrderByInfo;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;

/**
 * One sort key: the field, the direction, and the name it is selected under.
 */
public class OrderBy {

    private final FieldReference field;
    private final OrderByInfo orderByInfo;
    private final QualifiedName name;

    public OrderBy(FieldReference field, OrderByInfo orderByInfo, QualifiedName name) {
        this.field = field;
        this.orderByInfo = orderByInfo;
        this.name = name;
    }

    public FieldReference getField() {
        return field;
    }

    public OrderByInfo getOrderByInfo() {
        return orderByInfo;
    }

    public QualifiedName getName() {
        return name;
    }

    public String serializeToString() {
        // Requires orderByInfo, and also field when name is null; the direction is written as the
        // enum constant's name, so alias a.b gives a.b, a space and that name.
        return (name != null ? name.toString() : field.serializeToString()) + " " + orderByInfo.name();
    }
}
