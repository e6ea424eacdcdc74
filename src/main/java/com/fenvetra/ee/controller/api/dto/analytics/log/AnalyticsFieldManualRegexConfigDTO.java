package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldManualRegexConfigDTO extends AnalyticsFieldConfigDTO {
    private String sourceField;
    private String regex;
    private LogField field;

    public AnalyticsFieldManualRegexConfigDTO(){
        this.fieldConfigType = FieldConfigType.MANUALREGEX;
    }

    public String getSourceField() {
		return sourceField;
	}
	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}
	public String getRegex() {
		return regex;
	}
	public void setRegex(String regex) {
		this.regex = regex;
	}

    public LogField getField() {
        return field;
    }

    public  void setField(LogField fields) {
        this.field = fields;
    }

    /**
     * Writes three positions: 0 regex, 1 field, 2 source field. setFieldParameters reads the same indices, so adding
     * a value means updating both methods.
     */
    @Override
    public FieldParameters getFieldParameters() {
        return new FieldParametersBuilder().add(getRegex())
                .add(getField())
                .add(getSourceField())
                .build();
    }

    @Override
    public void setFieldParameters(FieldParameters fieldParameters){
        setRegex(fieldParameters.getAsString(0));
        // The TypeReference subclass tells the reader which type to build for position 1.
        setField(fieldParameters.getAsObject(1,new TypeReference<LogField>(){}));
        // Rows saved before position 2 was written hold two positions. An unset source field is
        // stored as "" and read back as null.
        setSourceField(fieldParameters.size() > 2 ? Strings.emptyToNull(fieldParameters.getAsString(2)) : null);
    }
}
