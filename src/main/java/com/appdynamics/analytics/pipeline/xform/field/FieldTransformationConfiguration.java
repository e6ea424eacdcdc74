/*
 * Holds one field transformation setting: the field, an alias, and a type kept as an untyped
 * Object, readable through getters only.
 */
package com.appdynamics.analytics.pipeline.xform.field;

public class FieldTransformationConfiguration {

    private Object type;
    private String field;
    private String alias;

    public Object getType() {
        return type;
    }

    public String getField() {
        return field;
    }

    public String getAlias() {
        return alias;
    }
}
