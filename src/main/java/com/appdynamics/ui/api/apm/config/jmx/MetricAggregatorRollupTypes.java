/*
 * Lists the aggregator rollup choices for JMX metrics: average, sum and two observation variants.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum MetricAggregatorRollupTypes {
    AVERAGE,
    SUM,
    OBSERVATION,
    OBSERVATION_FOREVERINCREASING;
}
