/*
 * Gets and adds the set of metric ids reported per backend, agent type and node.
 */
package com.appdynamics.dis.metrics.processing;

import com.appdynamics.dis.metrics.AgentType;
import java.util.Set;

public interface LiveMetrics {

    Set<Long> getMetricsReported(String backendId, AgentType agentType, int nodeId);

    void addMetricsReported(String backendId, AgentType agentType, int nodeId, Set<Long> metricIds);
}
