/*
 * Holds the name of a field to remove and stores it as the single position 0 of a FieldParameters
 * list; the constructor sets fieldConfigType to REMOVE.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldRemoveConfigDTO extends AnalyticsFieldConfigDTO{
    private String removeField;

    public AnalyticsFieldRemoveConfigDTO()
    {
        fieldConfigType = FieldConfigType.REMOVE;
    }

	public String getRemoveField() {
		return removeField;
	}

	public void setRemoveField(String removeField) {
		this.removeField = removeField;
	}

	@Override
	public FieldParameters getFieldParameters() {
		return new FieldParametersBuilder()
			.add(getRemoveField())
			.build();
	}

	@Override
	public void setFieldParameters(FieldParameters fieldParameters) {
		// Only position 0 is read, matching the single value that getFieldParameters writes.
		setRemoveField(fieldParameters.getAsString(0));
		
	}
    
    
}
