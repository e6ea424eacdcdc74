package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * Base of the metric expressions a policy condition evaluates.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
// JSON names no type: the subclass is told by its properties (a leaf's metric, a boolean's operands)
@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION)
@JsonSubTypes({
        @JsonSubTypes.Type(LeafMetricExpression.class),
        @JsonSubTypes.Type(BooleanMetricExpression.class)
})
public abstract class AMetricExpression extends APersistentObject {
    private static final long serialVersionUID = 1L;

    /**
     * True when the expression refers to metrics through a wildcard rather than one metric.
     */
    @JsonIgnore
    public abstract boolean isWildcardExpression();

    /**
     * Key text that is the same for expressions that read the same metrics.
     */
    @JsonIgnore
    public abstract String getCacheKey();
}
