/*
 * Request bean for a scheduled analytics query. Lombok generates getters, setters that return this
 * for chaining, equals, hashCode, toString, and no-argument and all-arguments constructors.
 */
package com.fenvetra.ee.controller.api.dto.analytics.query;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class AnalyticsScheduledQueryRequest
{
    @NotNull
    private String globalAccountName;

    @NotNull
    private String queryName;

    private String queryDescription;
    private String createdBy;
    /**
     * Primitive flags default to false when not set, unlike the Integer field below, which can
     * stay null.
     */
    private boolean enabled;

    @NotNull
    private String eventType;

    @NotNull
    private AnalyticsQueryType queryType;

    private String rawQueryString;
    private String adqlQueryString;
    private Integer stallDurationInSeconds;
    private boolean hidden;
    private String newQueryName;
}
