/*
 * Field configuration built from sample logs: one definer log, plus lists of refiner logs and
 * counter-sample logs. Alongside them it holds a regex, a list of AnalyticsLogField entries and an
 * optional source field. getFieldParameters and setFieldParameters convert these six settings to
 * and from position-indexed FieldParameters. Object-valued positions are read back through Jackson
 * TypeReferences so their generic types are kept.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;

import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldAutoRegexConfigDTO extends AnalyticsFieldConfigDTO {

    /**
     * Each sample is an AnalyticsFieldExtractionLog, that is, a log string paired with its own
     * AnalyticsLogField list.
     */
    private AnalyticsFieldExtractionLog definer;
    private List<AnalyticsFieldExtractionLog> refiners;
    private List<AnalyticsFieldExtractionLog> counterSamples;
    private String sourceField;
    private String regex;
    private List<AnalyticsLogField> fields;

    public AnalyticsFieldAutoRegexConfigDTO() {
        // Sets the discriminator that the base class's JSON subtype mapping binds to this class
        // under "AUTOREGEX".
        fieldConfigType = FieldConfigType.AUTOREGEX;
    }

    public void setDefiner(AnalyticsFieldExtractionLog definer) {
        this.definer = definer;
    }

    public AnalyticsFieldExtractionLog getDefiner() {
        return definer;
    }

    public void setRefiners(List<AnalyticsFieldExtractionLog> refiners) {
        this.refiners = refiners;
    }

    public List<AnalyticsFieldExtractionLog> getRefiners() {
        return refiners;
    }

    public void setCounterSamples(List<AnalyticsFieldExtractionLog> counterSamples) {
        this.counterSamples = counterSamples;
    }

    public List<AnalyticsFieldExtractionLog> getCounterSamples() {
        return counterSamples;
    }

    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceLog) {
        this.sourceField = sourceLog;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public List<AnalyticsLogField> getFields() {
        return fields;
    }

    public void setFields(List<AnalyticsLogField> fields) {
        this.fields = fields;
    }

    /**
     * There are six positions: 0 definer, 1 refiners, 2 counter samples, 3 regex, 4 fields, 5
     * source field. setFieldParameters reads the same indexes, so both must change together.
     */
    @Override
    public FieldParameters getFieldParameters() {
        return new FieldParametersBuilder()
                .add(getDefiner())
                .add(getRefiners())
                .add(getCounterSamples())
                .add(getRegex())
                .add(getFields())
                .add(getSourceField())
                .build();
    }

    @Override
    public void setFieldParameters(FieldParameters fieldParameters) {
        // Each anonymous TypeReference subclass captures the full generic type, including a List's
        // element type, which a Class literal cannot carry, so getAsObject knows what to build.
        setDefiner(fieldParameters.getAsObject(0, new TypeReference<AnalyticsFieldExtractionLog>() {
        }));
        setRefiners(fieldParameters.getAsObject(1, new TypeReference<List<AnalyticsFieldExtractionLog>>() {
        }));
        setCounterSamples(fieldParameters.getAsObject(2, new TypeReference<List<AnalyticsFieldExtractionLog>>() {
        }));
        // Read as a plain string, like the source field, while positions 0, 1, 2 and 4 go through
        // TypeReference.
        setRegex(fieldParameters.getAsString(3));
        setFields(fieldParameters.getAsObject(4, new TypeReference<List<AnalyticsLogField>>() {
        }));
        // Rows saved before position 5 was written hold five positions. An unset source field is
        // stored as "" and read back as null.
        setSourceField(fieldParameters.size() > 5 ? Strings.emptyToNull(fieldParameters.getAsString(5)) : null);
    }
}
