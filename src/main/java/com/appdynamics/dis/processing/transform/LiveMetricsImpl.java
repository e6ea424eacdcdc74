/*
 * Records and looks up which metric ids an agent node reported in its last upload, by delegating
 * to an injected IMetricReceiver. Each method converts the agent type by constant name into the
 * receiver's own AgentType enum, calls the receiver, and catches InternalServerException by
 * logging it. On failure, reads return an empty set and writes return normally.
 */
package com.appdynamics.dis.processing.transform;

import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.processing.LiveMetrics;
import com.appdynamics.metric.query.IMetricReceiver;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;

import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class LiveMetricsImpl implements LiveMetrics {
    private final Logger logger = LoggerFactory.getLogger(LiveMetricsImpl.class);
    private final IMetricReceiver metricReceiver;

    @Inject
    LiveMetricsImpl(IMetricReceiver metricReceiver) {
        this.metricReceiver = metricReceiver;
    }

    @Override
    public Set<Long> getMetricsReported(String backendId, AgentType agentType, int nodeId) {
        try {
            // valueOf matches on the constant name, so a name missing from the target enum throws
            // IllegalArgumentException, which this catch does not handle.
            final com.fenvetra.ee.controller.api.constants.AgentType agentTypeDTO = com.fenvetra.ee.controller.api.constants.AgentType.valueOf(agentType.name());
            final Set<Long> requiredMetricIds = metricReceiver.getMetricsUploadedByAgentLastTime(nodeId, agentTypeDTO);
            return requiredMetricIds;
        } catch (InternalServerException e) {
            logger.error("Exception in getting metrics reported", e);
            // An empty set here looks the same to callers as a node that reported no metrics.
            return Collections.emptySet();
        }
    }

    @Override
    public void addMetricsReported(String backendId, AgentType agentType, int nodeId, Set<Long> metricIds) {

        try {
            final com.fenvetra.ee.controller.api.constants.AgentType agentTypeDTO = com.fenvetra.ee.controller.api.constants.AgentType.valueOf(agentType.name());
            // A failure is only logged, so the caller cannot tell that the ids were not stored.
            metricReceiver.addMetricsUploadedByAgentLastTime(nodeId, metricIds, agentTypeDTO);
        } catch (InternalServerException e) {
            logger.error("Exception in adding metrics reported", e);
        }
    }


}
