/*
 * Base type for the field configurations, holding a type discriminator and a sequence order
 * number. Jackson picks the concrete subclass from the fieldConfigType property already present in
 * the JSON, using the names listed below. When serializing, it writes no extra type property, so
 * each subclass constructor sets its own type. Subclasses override the FieldParameters pair to
 * flatten their settings into positions.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenvetra.ee.controller.api.dto.AConfigObject;

// this attribute takes care about the polymorphism when parsing JSONs
@AS3CodeGen(exclude = true)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "fieldConfigType")
@JsonSubTypes({
        // Each name must equal the string that fieldConfigType serializes to; otherwise JSON of
        // that type cannot be mapped to its subclass.
        @JsonSubTypes.Type(value = AnalyticsFieldAddConfigDTO.class, name = "ADD"),
        @JsonSubTypes.Type(value = AnalyticsFieldGrokConfigDTO.class, name = "GROK"),
        @JsonSubTypes.Type(value = AnalyticsFieldKeyValueConfigDTO.class, name = "KEYVALUE"),
        @JsonSubTypes.Type(value = AnalyticsFieldMaskConfigDTO.class, name = "MASK"),
        @JsonSubTypes.Type(value = AnalyticsFieldRenameConfigDTO.class, name = "RENAME"),
        @JsonSubTypes.Type(value = AnalyticsFieldTypeConversionConfigDTO.class, name = "TYPE_CONVERSION"),
        @JsonSubTypes.Type(value = AnalyticsFieldAutoRegexConfigDTO.class, name = "AUTOREGEX"),
        @JsonSubTypes.Type(value = AnalyticsFieldManualRegexConfigDTO.class, name = "MANUALREGEX"),
        @JsonSubTypes.Type(value = AnalyticsFieldRemoveConfigDTO.class, name = "REMOVE"),
        @JsonSubTypes.Type(value = AnalyticsFieldTransformConfigDTO.class, name = "TRANSFORM")
})
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldConfigDTO extends AConfigObject {

    // Protected so subclass constructors can assign their type directly.
    protected FieldConfigType fieldConfigType;
    protected int seqOrderNum;

    public FieldConfigType getFieldConfigType() {
        return fieldConfigType;
    }

    public void setFieldConfigType(FieldConfigType fieldConfigType) {
        this.fieldConfigType = fieldConfigType;
    }

    public void setSeqOrderNum(int seqOrderNum) {
        this.seqOrderNum = seqOrderNum;
    }

    public int getSeqOrderNum() {
        return seqOrderNum;
    }

    // Kept out of JSON. The base class has no settings of its own, so it returns null and the
    // setter ignores its input.
    @JsonIgnore
    public FieldParameters getFieldParameters() {
        return null;
    }

    public void setFieldParameters(FieldParameters fieldParameters) {
    }

}
