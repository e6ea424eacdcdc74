/*
 * Holds a field, a target ValueTypeDTO and a format string for a type conversion rule, and sets
 * fieldConfigType to TYPE_CONVERSION. It writes these values to three FieldParameters positions
 * and reads them back from those positions.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldTypeConversionConfigDTO extends AnalyticsFieldConfigDTO 
{
    private String field;
    private ValueTypeDTO valueType;
    private String fieldTypeFormat;

    public AnalyticsFieldTypeConversionConfigDTO()
    {
        this.fieldConfigType = FieldConfigType.TYPE_CONVERSION;
    }

    public String getField()
    {
        return field;
    }

    public void setField(String Field)
    {
        this.field = Field;
    }
 
    public ValueTypeDTO getValueType()
    {
        return valueType;
    }

    public void setValueType(ValueTypeDTO valueType)
    {
    	this.valueType = valueType;
    }
    
    public String getFieldTypeFormat()
    {
        return fieldTypeFormat;
    }

    public void setFieldTypeFormat(String fieldTypeFormat)
    {
    	this.fieldTypeFormat = fieldTypeFormat;
    }
    
	@Override
	public FieldParameters getFieldParameters() {
		// Indices are 0 field, 1 value type as a string, 2 format; a null valueType makes toString
		// throw NullPointerException.
		return new FieldParametersBuilder()
		.add(getField())
		.add(getValueType().toString())
		.add(getFieldTypeFormat())
		.build();
	}
	@Override
	public void setFieldParameters(FieldParameters fieldParameters) {
		setField(fieldParameters.getAsString(0));
		// ValueTypeDTO.valueOf throws IllegalArgumentException if position 1 does not hold a
		// constant name.
		setValueType(ValueTypeDTO.valueOf(fieldParameters.getAsString(1)));
		setFieldTypeFormat(fieldParameters.getAsString(2));
	}
 
}
