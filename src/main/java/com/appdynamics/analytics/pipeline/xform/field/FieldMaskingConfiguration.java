/*
 * Holds the settings of one field mask: the field, a mask type kept as an untyped Object, a
 * replace string, and start and end indexes. The indexes default to 0, and all values are readable
 * through getters only.
 */
package com.appdynamics.analytics.pipeline.xform.field;

public class FieldMaskingConfiguration {

    private Object maskType;
    private String replaceString;
    private String field;
    private int startIndex;
    private int endIndex;

    public Object getMaskType() {
        return maskType;
    }

    public String getReplaceString() {
        return replaceString;
    }

    public String getField() {
        return field;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
