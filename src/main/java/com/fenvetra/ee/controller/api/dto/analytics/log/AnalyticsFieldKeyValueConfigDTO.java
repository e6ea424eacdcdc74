/*
 * Carries the settings of a key-value field configuration (a source field, three string arrays and
 * a map from key to LogField) and flattens them into a positional FieldParameters list and back.
 * The constructor fixes fieldConfigType to KEYVALUE. getFieldParameters writes the positions and
 * setFieldParameters reads them, so both must keep the same index order, and a new value needs a
 * new index in both methods.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldKeyValueConfigDTO extends AnalyticsFieldConfigDTO {
    private String sourceField;
    private String[] separators;
    private String[] splitters;
    private String[] trimStrings;
    private Map<String, LogField> keyToField;

    public AnalyticsFieldKeyValueConfigDTO() {
        this.fieldConfigType = FieldConfigType.KEYVALUE;
    }

	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}

	public String getSourceField() {
		return sourceField;
	}

	public void setSeparators(String[] separators) {
		this.separators = separators;
	}

	public String[] getSeparators() {
		return separators;
	}

	public void setSplitters(String[] splitters) {
		this.splitters = splitters;
	}

	public String[] getSplitters() {
		return splitters;
	}

	public void setTrimStrings(String[] trimStrings) {
		this.trimStrings = trimStrings;
	}

	public String[] getTrimStrings() {
		return trimStrings;
	}

	public void setKeyToField(Map<String, LogField> keyToField) {
		this.keyToField = keyToField;
	}

	public Map<String, LogField> getKeyToField() {
		return keyToField;
	}

    @Override
    public FieldParameters getFieldParameters() {
        // Positions follow the order of the add calls: 0 source field, 1 separators, 2 splitters,
        // 3 trim strings, 4 key-to-field map.
        return new FieldParametersBuilder().add(getSourceField())
                .add(getSeparators())
                .add(getSplitters())
                .add(getTrimStrings())
                .add(getKeyToField())
                .build();
    }

    @Override
    public void setFieldParameters(FieldParameters fieldParameters) {
        setSourceField(fieldParameters.getAsString(0));
        setSeparators(fieldParameters.getAsStringArray(1));
        setSplitters(fieldParameters.getAsStringArray(2));
        setTrimStrings(fieldParameters.getAsStringArray(3));
        // The anonymous TypeReference subclass keeps the full Map<String, LogField> type at run
        // time, which erasure would otherwise drop, so getAsObject is told both the key and value
        // types.
        setKeyToField(fieldParameters.getAsObject(4,new TypeReference<Map<String, LogField>>(){}));
    }
}
