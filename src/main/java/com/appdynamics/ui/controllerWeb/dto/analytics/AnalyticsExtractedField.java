/*
 * Represents an extracted field definition for the UI and converts it to and from the analytics
 * client's ExtractedFieldDefinition. Both directions map the data type between the two enum types
 * through its value, using toValue on one side and forValue on the other.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.analytics.shared.rest.dto.ExtractedFieldDefinition;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsExtractedField {
    private String sourceType;
    private String pattern;
    private String name;
    private AnalyticsExtractedFieldType dataType;
    /**
     * No constructor sets uiIdentifier and toSvcClientDef does not carry it, so it lives only on
     * this object.
     */
    private int uiIdentifier;

    /**
     * Leaves every field null and uiIdentifier 0 for the setters to fill.
     */
    public AnalyticsExtractedField() {}

    public AnalyticsExtractedField(String sourceType, String pattern, String name, AnalyticsExtractedFieldType dataType) {
        this.sourceType = sourceType;
        this.pattern = pattern;
        this.name = name;
        this.dataType = dataType;
    }

    public AnalyticsExtractedField(ExtractedFieldDefinition fieldDef) {
        this.sourceType = fieldDef.getSourceType();
        this.pattern = fieldDef.getPattern();
        this.name = fieldDef.getName();
        // Throws NullPointerException when the definition has no data type.
        this.dataType = AnalyticsExtractedFieldType.forValue(fieldDef.getDataType().toValue());
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AnalyticsExtractedFieldType getDataType() {
        return dataType;
    }

    public void setDataType(AnalyticsExtractedFieldType dataType) {
        this.dataType = dataType;
    }

    public int getUiIdentifier() {
        return uiIdentifier;
    }

    public void setUiIdentifier(int uiIdentifier) {
        this.uiIdentifier = uiIdentifier;
    }

    public ExtractedFieldDefinition toSvcClientDef()
    {
        // dataType must be set first, since a null one throws NullPointerException here.
        ExtractedFieldDefinition.DataType fieldDefDataType =  ExtractedFieldDefinition.DataType.forValue(this.getDataType().toValue());
        return new ExtractedFieldDefinition(this.getSourceType(), this.getPattern(), this.getName(), fieldDefDataType);
    }
}
