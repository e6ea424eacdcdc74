/*
 * Sample log string paired with a list of AnalyticsLogField entries; the auto-regex configuration
 * holds one of these as its definer and lists of them as refiners and counter samples.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFieldExtractionLog {

    private String log;
    private List<AnalyticsLogField> fields;

    /**
     * Jackson builds instances through this constructor, binding the JSON properties "log" and
     * "fields"; a missing property arrives as null.
     */
    @JsonCreator
    public AnalyticsFieldExtractionLog(@JsonProperty("log") String log, @JsonProperty("fields") List<AnalyticsLogField> fields) {
        this.log = log;
        this.fields = fields;
    }

    public String getLog() {
        return log;
    }

    public void setFields(List<AnalyticsLogField> fields) {
        this.fields = fields;
    }

    public List<AnalyticsLogField> getFields() {
        return fields;
    }

    public void setLogline(String log) {
        this.log = log;
    }
}
