package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * Base of the metric expressions a policy condition evaluates.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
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
