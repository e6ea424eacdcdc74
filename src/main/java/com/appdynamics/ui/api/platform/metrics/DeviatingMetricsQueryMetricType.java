/*
 * Lists the five metric categories, HARDWARE, JVM, CLR, JMX and CUSTOM, that a
 * DeviatingMetricsQuery can target.
 */
package com.appdynamics.ui.api.platform.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum DeviatingMetricsQueryMetricType {
    HARDWARE,
    JVM,
    CLR,
    JMX,
    CUSTOM
}
