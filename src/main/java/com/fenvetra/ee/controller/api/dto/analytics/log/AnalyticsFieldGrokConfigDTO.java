/*
 * Field configuration holding a source field name and a grok pattern, converted to and from
 * FieldParameters by position.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldGrokConfigDTO extends AnalyticsFieldConfigDTO {

    private String sourceField;
    private String grokPattern;

    public AnalyticsFieldGrokConfigDTO() {
        // Sets the discriminator that the base class's JSON subtype mapping binds to this class
        // under "GROK".
        fieldConfigType = FieldConfigType.GROK;
    }

    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    public String getGrokPattern() {
        return grokPattern;
    }

    public void setGrokPattern(String grokPattern) {
        this.grokPattern = grokPattern;
    }

    @Override
    public FieldParameters getFieldParameters() {
        // Position 0 is the source field and position 1 the grok pattern; setFieldParameters reads
        // the same indexes, so both methods must change together.
        return new FieldParametersBuilder()
                .add(getSourceField())
                .add(getGrokPattern())
                .build();
    }

    @Override
    public void setFieldParameters(FieldParameters fieldParameters) {
        setSourceField(fieldParameters.getAsString(0));
        setGrokPattern(fieldParameters.getAsString(1));
    }
}
