/*
 * Receives, as protobuf, the ids of the metrics that an agent node last reported, and records them
 * with the metric receiver under that node id and agent type. The handler returns nothing, so
 * success is an empty response and any exception goes to the JAX-RS runtime.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.dis.metrics.LiveMetricsRequest;
import com.appdynamics.metric.query.IMetricReceiver;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.AgentType;

import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

@Path("/metrics/live")
public class LiveMetricsResource {

    protected static Logger logger = Logger.getLogger(LiveMetricsResource.class.getName());

    @POST
    @Path("/addReportedMetrics")
    @Consumes({MediaTypeExt.APPLICATION_X_PROTOBUF})
    public void addReportedMetrics(LiveMetricsRequest liveMetricsRequest) throws Exception {

        IMetricReceiver metricReceiver = GuiceEJBInjectorHolder.getInjector().getInstance(IMetricReceiver.class);
        // The agent type is mapped from the request enum to the controller enum by constant name,
        // so valueOf throws IllegalArgumentException if the request carries a name that the
        // controller enum lacks.
        AgentType agentTypeDTO = AgentType.valueOf(liveMetricsRequest.getAgentType().name());
        List<Long> metricIds = liveMetricsRequest.getMetricIdsList();

        // Copying the ids into a HashSet drops duplicates before they reach the receiver.
        metricReceiver.addMetricsUploadedByAgentLastTime(liveMetricsRequest.getNodeId(), new HashSet<Long>(metricIds), agentTypeDTO);
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "DIS0006 Zerofill Cache update successful for nodeId: {0}",
                    new Object[] {liveMetricsRequest.getNodeId()});
        }

    }

}
