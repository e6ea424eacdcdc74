package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Metric aggregator defines the logic to combine the node/tier time rollup value for given metric <br/>
 *
 */
@TSCodeGen(exclude = true)
@UiCodeGen
public enum UiMetricAggregatorType {
    AVAILABILITY,
    AVERAGE,
    ADVANCED_AVERAGE,
    SUM,
    OBSERVATION,
    OBSERVATION_FOREVERINCREASING,
    PERCENTILE;
}
