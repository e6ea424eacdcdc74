/*
 * Maps one MBean attribute to a reported metric name, together with a getter chain and the time,
 * cluster and aggregator rollups that apply to it.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiJmxAttributeDefinition {
	
	public String mbeanAttributeName;
    public String metricName;
    public String getterChain;

    public UiMetricTimeRollupType metricTimeRollupType;
    public UiMetricClusterRollupType metricClusterRollupType;
    public UiMetricAggregatorType metricAggregatorType;
}
