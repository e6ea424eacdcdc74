/*
 * Holds a mask rule for one field: which field, the replacement string, a MaskType and a start and
 * end index. It converts these to and from positional FieldParameters, and its constructor sets
 * fieldConfigType to MASK. Writing and reading use the same five indices in the same order.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldMaskConfigDTO extends AnalyticsFieldConfigDTO {
    private String maskField;
    private String replaceString;
    private MaskType maskType;
    /**
     * startIndex and endIndex are primitives, so an unset index reads 0, not absent.
     */
    private int startIndex;
    private int endIndex;

    public AnalyticsFieldMaskConfigDTO() {
        this.fieldConfigType = FieldConfigType.MASK;
    }

    public String getMaskField() {
        return maskField;
    }

    public void setMaskField(String maskField) {
        this.maskField = maskField;
    }

    public String getReplaceString() {
        return replaceString;
    }

    public void setReplaceString(String replaceString) {
        this.replaceString = replaceString;
    }

    public MaskType getMaskType() {
        return maskType;
    }

    public void setMaskType(MaskType maskType) {
        this.maskType = maskType;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    @Override
    public FieldParameters getFieldParameters() {
        // maskType must be set before this call, because toString on null throws
        // NullPointerException; the enum is stored as a string at position 2.
        return new FieldParametersBuilder().add(getMaskField())
                .add(getReplaceString())
                .add(getMaskType().toString())
                .add(getStartIndex())
                .add(getEndIndex())
                .build();
    }

    @Override
    public void setFieldParameters(FieldParameters fieldParameters) {
        setMaskField(fieldParameters.getAsString(0));
        setReplaceString(fieldParameters.getAsString(1));
        // valueOf throws IllegalArgumentException when the stored string is not one of MaskType's
        // constant names, so position 2 must hold a constant name.
        setMaskType(MaskType.valueOf(fieldParameters.getAsString(2)));
        setStartIndex(fieldParameters.getAsInteger(3));
        setEndIndex(fieldParameters.getAsInteger(4));
    }
    }
