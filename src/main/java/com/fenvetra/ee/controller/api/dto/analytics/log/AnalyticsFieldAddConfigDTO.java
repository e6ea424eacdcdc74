/*
 * Field configuration that adds a field with a given value and value type. It packs these three
 * settings into FieldParameters by position and unpacks them in the same order.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldAddConfigDTO extends AnalyticsFieldConfigDTO {

    private String addField;
    private String fieldValue;
    private ValueTypeDTO valueType;

    public AnalyticsFieldAddConfigDTO() {
        // Sets the discriminator that the base class's JSON subtype mapping binds to this class
        // under "ADD".
        fieldConfigType = FieldConfigType.ADD;
    }

    public String getAddField() {
        return addField;
    }

    public void setAddField(String addField) {
        this.addField = addField;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public ValueTypeDTO getValueType() {
        return valueType;
    }

    public void setValueType(ValueTypeDTO valueType) {
        this.valueType = valueType;
    }

    @Override
    public FieldParameters getFieldParameters() {
        // Positions are 0 field name, 1 value and 2 value type; a null value type throws
        // NullPointerException at toString().
        return new FieldParametersBuilder()
                .add(getAddField())
                .add(getFieldValue())
                .add(getValueType().toString())
                .build();
    }

    @Override
    public void setFieldParameters(FieldParameters fieldParameters) {
        setAddField(fieldParameters.getAsString(0));
        setFieldValue(fieldParameters.getAsString(1));
        // valueOf expects a constant name, so the round trip relies on toString() yielding that
        // name; any other string throws IllegalArgumentException.
        setValueType(ValueTypeDTO.valueOf(fieldParameters.getAsString(2)));
    }
}
