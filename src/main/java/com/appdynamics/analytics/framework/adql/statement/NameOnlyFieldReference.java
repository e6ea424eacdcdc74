package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;

/**
 * A field given only by its name, as written in a statement built in code.
 */
public class NameOnlyFieldReference extends FieldReference {

    private NameOnlyFieldReference(String fieldName) {
        super(fieldName);
    }

    public static NameOnlyFieldReference from(String fieldName) {
        return new NameOnlyFieldReference(fieldName);
    }
}
