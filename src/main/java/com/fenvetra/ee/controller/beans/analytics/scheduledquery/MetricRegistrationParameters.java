/*
 * Groups five arrays that describe how scheduled-query metrics are registered: names, time rollup
 * types, cluster rollup types, hole handling types and agent types. The constructor keeps the
 * caller's array references and each getter returns that same reference, so nothing is copied. The
 * fields are final, but anyone holding an array can still change its contents.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;

/**
 * Holds together the registration configuration of the metrics fed by scheduled queries: names, time and cluster
 * rollup types, hole handling types and agent types.
 */
class MetricRegistrationParameters
{
  private final String[]                  metricNames;
  private final MetricTimeRollupType[]    metricTimeRollupTypes;
  private final MetricClusterRollupType[] metricClusterRollupTypes;
  private final MetricHoleHandlingType[]  metricHoleHandlingTypes;
  private final AgentType[]               agentTypes;

  /**
   * No checks are made, so null arrays or arrays of different lengths are stored as given.
   */
  MetricRegistrationParameters(String[] metricNames, MetricTimeRollupType[] metricTimeRollupTypes,
                               MetricClusterRollupType[] metricClusterRollupTypes,
                               MetricHoleHandlingType[] metricHoleHandlingTypes, AgentType[] agentTypes) {
    this.metricNames = metricNames;
    this.metricTimeRollupTypes = metricTimeRollupTypes;
    this.metricClusterRollupTypes = metricClusterRollupTypes;
    this.metricHoleHandlingTypes = metricHoleHandlingTypes;
    this.agentTypes = agentTypes;
  }

  public String[] getMetricNames() {
    return metricNames;
  }

  public MetricTimeRollupType[] getMetricTimeRollupTypes() {
    return metricTimeRollupTypes;
  }

  public MetricClusterRollupType[] getMetricClusterRollupTypes() {
    return metricClusterRollupTypes;
  }

  public MetricHoleHandlingType[] getMetricHoleHandlingTypes() {
    return metricHoleHandlingTypes;
  }

  public AgentType[] getAgentTypes() {
    return agentTypes;
  }
}
