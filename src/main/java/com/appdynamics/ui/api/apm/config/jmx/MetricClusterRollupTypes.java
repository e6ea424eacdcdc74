/*
 * Offers two cluster rollup choices, individual or collective, using the same names as
 * UiMetricClusterRollupType but as a separate type.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum MetricClusterRollupTypes {
    INDIVIDUAL,
    COLLECTIVE;
}
