package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.metrics.MetricPacket;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.Set;

import javax.ejb.Local;

/**
 * Allows agents to publish metric results to the controller.
 */
@Local
public interface IMetricReceiver
{
    /**
     * Takes the caller's logger and returns a MetricCollection for the packet.
     */
    public MetricCollection publishMetrics(MetricPacket packet, ILogger logger);

    public Set<Long> getMetricsUploadedByAgentLastTime(long nodeId, AgentType agentType) throws InternalServerException;

    public void reset();

    /**
     * Paired with getMetricsUploadedByAgentLastTime, and both are keyed by node id and agent
     * type.
     */
    public void addMetricsUploadedByAgentLastTime(long nodeId, Set<Long> metricIds, AgentType agent) throws InternalServerException;

    public void reportInternalDiagnosticMetrics();
}
