/*
 * Immutable result of running an ADQL query, read from JSON by Jackson: a label, an error message,
 * a list of column descriptions, and the raw result rows.
 */
package com.appdynamics.analytics.controller.dto.scheduledquery;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * Extra properties in the incoming JSON are ignored rather than rejected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduledQueryAdqlResponse {
    private final String label;
    private final String error;
    private final List<ScheduledQueryAdqlFieldInfo> fields;
    /**
     * Kept as an untyped JSON tree, so callers read the rows by walking nodes, with the column
     * order given by the fields list.
     */
    private final JsonNode results;

    /**
     * Any property missing from the JSON becomes null here, so callers should check error and null
     * results before reading; the fields list is stored as passed, not copied.
     */
    @JsonCreator
    public ScheduledQueryAdqlResponse(@JsonProperty("label") String label,
                                      @JsonProperty("error") String error,
                                      @JsonProperty("fields") List<ScheduledQueryAdqlFieldInfo> fields,
                                      @JsonProperty("results") JsonNode results) {
        this.label = label;
        this.error = error;
        this.fields = fields;
        this.results = results;
    }

    public String getLabel() {
        return label;
    }

    public String getError() {
        return error;
    }

    public List<ScheduledQueryAdqlFieldInfo> getFields() {
        return fields;
    }

    public JsonNode getResults() {
        return results;
    }
}
