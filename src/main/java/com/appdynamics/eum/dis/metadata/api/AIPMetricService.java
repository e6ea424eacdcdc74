/*
 * Declares metric lookups, counting and bulk registration, each scoped by controllerId.
 */
package com.appdynamics.eum.dis.metadata.api;

import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.ClusterRollupType;
import com.appdynamics.dis.metrics.HoleHandlingType;
import com.appdynamics.dis.metrics.Metric;
import com.appdynamics.dis.metrics.TimeRollupType;
import com.google.common.base.Optional;
import java.util.List;

public interface AIPMetricService {

    List<Integer> findIdsByMetricNames(String controllerId, List<String> metricNames, long appId);

    Optional<Metric> findById(String controllerId, long appId);

    /**
     * Counts the metrics of an application whose names start with the given prefix.
     */
    long countMetricsWithPrefix(String controllerId, long applicationId, String prefix);

    /**
     * Takes many positional arrays and long ids of the same types, so each argument's position
     * must match the implementation.
     */
    long[] registerMetricsDupsOk(String controllerId, String accountName, String accountKey, long appId, String[] metricNames, TimeRollupType[] timeRollupTypes, ClusterRollupType[] clusterRollupTypes, HoleHandlingType[] holeTypes, AgentType[] agentTypes, Long[] agentNodeIdOrMachineId, long[] accountWideMetricIds);
}
