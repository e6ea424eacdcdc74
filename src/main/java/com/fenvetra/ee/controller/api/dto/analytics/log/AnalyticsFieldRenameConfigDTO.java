/*
 * Holds a field name and the name to rename it to, and converts both to and from a two-position
 * FieldParameters list. Its constructor sets fieldConfigType to RENAME.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldRenameConfigDTO extends AnalyticsFieldConfigDTO 
{
    private String field;
    private String renameField;

    public AnalyticsFieldRenameConfigDTO()
    {
        this.fieldConfigType = FieldConfigType.RENAME;
    }

    public String getField()
    {
        return field;
    }

    public void setField(String Field)
    {
        this.field = Field;
    }
    
    public String getRenameField()
    {
        return renameField;
    }

    public void setRenameField(String renameField)
    {
    	this.renameField = renameField;
    }
    
    
	@Override
	public FieldParameters getFieldParameters() {
		// Position 0 is the field and position 1 the new name; setFieldParameters reads the same
		// indices, so the two orders must stay in step.
		return new FieldParametersBuilder()
		.add(getField())
		.add(getRenameField())
		.build();
		
	}
	@Override
	public void setFieldParameters(FieldParameters fieldParameters) {
		setField(fieldParameters.getAsString(0));
		setRenameField(fieldParameters.getAsString(1));
		
	}
    
    
}
