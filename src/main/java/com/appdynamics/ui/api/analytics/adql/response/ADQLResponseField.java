package com.appdynamics.ui.api.analytics.adql.response;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Describes one column of an ADQL result: the field name, its label, the aggregation applied and
 * the value type. Aggregations that yield several values (e.g. stats) carry nested fields.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ADQLResponseField {

    private String label;
    private String field;
    private String type;
    private String aggregation;
    private ADQLResponseField[] fields;

    public ADQLResponseField() {
    }

    public ADQLResponseField(String type, String aggregation, String label, String field, ADQLResponseField[] fields) {
        this.type = type;
        this.aggregation = aggregation;
        this.label = label;
        this.field = field;
        this.fields = fields;
    }

    /**
     * Returns a copy of this field. The nested fields array is copied one level deep.
     */
    public ADQLResponseField copy() {
        ADQLResponseField copy = new ADQLResponseField(type, aggregation, label, field, null);
        if (fields != null) {
            ADQLResponseField[] nested = new ADQLResponseField[fields.length];
            for (int i = 0; i < fields.length; i++) {
                nested[i] = fields[i] == null ? null : fields[i].copy();
            }
            copy.setFields(nested);
        }
        return copy;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAggregation() {
        return aggregation;
    }

    public void setAggregation(String aggregation) {
        this.aggregation = aggregation;
    }

    public ADQLResponseField[] getFields() {
        return fields;
    }

    public void setFields(ADQLResponseField[] fields) {
        this.fields = fields;
    }
}
