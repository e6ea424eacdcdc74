/*
 * Holds a field, a ValueTypeDTO, a new field name and a format string for a transform rule, with
 * fieldConfigType set to TRANSFORM, and round-trips them through four FieldParameters positions.
 * The value type travels as a string and is turned back into the enum on read.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldTransformConfigDTO extends AnalyticsFieldConfigDTO 
{
    /**
     * These fields have package access, so classes in the same package can change them without
     * going through the accessors.
     */
    String field;
    ValueTypeDTO valueType;
    String renameField;
    String fieldTypeFormat;

    public AnalyticsFieldTransformConfigDTO()
    {
        this.fieldConfigType = FieldConfigType.TRANSFORM;
    }

    public String getField()
    {
        return field;
    }

    public void setField(String Field)
    {
        this.field = Field;
    }
    
    public ValueTypeDTO getValueTypeDto()
    {
        return valueType;
    }

    public void setValueTypeDto(ValueTypeDTO valueType)
    {
    	this.valueType = valueType;
    }
    
    public String getRenameField()
    {
        return renameField;
    }

    public void setRenameField(String renameField)
    {
    	this.renameField = renameField;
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
		// Indices are 0 field, 1 value type, 2 new name, 3 format; a null valueType makes toString
		// throw NullPointerException.
		return new FieldParametersBuilder()
		.add(getField())
		.add(getValueTypeDto().toString())
		.add(getRenameField())
		.add(getFieldTypeFormat())
		.build();
	}
	@Override
	public void setFieldParameters(FieldParameters fieldParameters) {
		setField(fieldParameters.getAsString(0));
		// valueOf throws IllegalArgumentException for any string that is not a ValueTypeDTO
		// constant name.
		setValueTypeDto(ValueTypeDTO.valueOf(fieldParameters.getAsString(1)));
		setRenameField(fieldParameters.getAsString(2));
		setFieldTypeFormat(fieldParameters.getAsString(3));
		
	}
    
    
}
