/*
 * Mutable input object that carries what is needed to define a scheduled query: the owning
 * account, name, event type and query type, all marked not-null, plus optional text forms of the
 * query and an enabled flag.
 */
package com.appdynamics.analytics.controller.dto.scheduledquery;

import com.appdynamics.analytics.scheduledquery.AnalyticsQueryType;

import java.beans.ConstructorProperties;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The ConstructorProperties names are matched to the all-args constructor's parameters by
 * position, so this list must keep the same order as the field declarations below or values will
 * bind to the wrong fields.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "globalAccountName",
        "queryName",
        "queryDescription",
        "createdBy",
        "enabled",
        "eventType",
        "queryType",
        "rawQueryString",
        "adqlQueryString"
})))
public class AnalyticsScheduledQueryRequest {
    @NotNull
    private String globalAccountName;
    @NotNull
    private String queryName;
    private String queryDescription;
    private String createdBy;
    // Primitive, so it is false after the no-args constructor until set.
    private boolean enabled;
    @NotNull
    private String eventType;
    @NotNull
    private AnalyticsQueryType queryType;
    private String rawQueryString;
    private String adqlQueryString;
}
