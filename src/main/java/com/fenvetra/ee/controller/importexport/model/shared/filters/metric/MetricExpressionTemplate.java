/*
 * Abstract root of the metric-expression types, for which Jackson writes and reads a
 * "metricExpressionType" property whose value picks the subtype. A new subtype needs a matching
 * entry in the list below, or it cannot be deserialized by name.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.metric;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "metricExpressionType")
@JsonSubTypes({
        @JsonSubTypes.Type(value = AbsoluteMetricExpressionTemplate.class, name = "Absolute"),
        @JsonSubTypes.Type(value = LogicalMetricExpressionTemplate.class, name = "Logical"),
        @JsonSubTypes.Type(value = LiteralMetricExpressionTemplate.class, name = "Literal"),
        @JsonSubTypes.Type(value = BooleanMetricExpressionTemplate.class, name = "Boolean")
})
public abstract class MetricExpressionTemplate {

}
