/*
 * Immutable description of one column in an ADQL query result, built by Jackson from JSON.
 */
package com.appdynamics.analytics.controller.dto.scheduledquery;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are skipped instead of failing the whole read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduledQueryAdqlFieldInfo {
    private final String type;
    private final String aggregation;
    private final String label;
    private final String field;

    /**
     * Jackson matches each parameter to its named JSON property, so the fields can stay final with
     * no setters; a property absent from the JSON arrives as null.
     */
    @JsonCreator
    public ScheduledQueryAdqlFieldInfo(@JsonProperty("type") String type,
                                       @JsonProperty("aggregation") String aggregation,
                                       @JsonProperty("label") String label,
                                       @JsonProperty("field") String field) {
        this.type = type;
        this.aggregation = aggregation;
        this.label = label;
        this.field = field;
    }

    public String getType() {
        return type;
    }

    public String getAggregation() {
        return aggregation;
    }

    public String getLabel() {
        return label;
    }

    public String getField() {
        return field;
    }
}
