/*
 * Exposes two PUT endpoints for registering metrics: one keyed by agent node and one keyed by
 * application. Both verify the account key first, and then share registerMetrics. The agent path
 * also resolves the node's application, while the application path passes a sentinel node id.
 * registerMetrics parses each metric into parallel arrays indexed alike and registers them in one
 * batch. It then sorts the returned ids, by index, into registered and invalid lists.
 */
package com.fenvetra.ee.controller.servlet.rest.appagent;

import appdynamics.pb.AppAgentMetricRegistration.MetricRegistrationRequest;
import appdynamics.pb.AppAgentMetricRegistration.MetricRegistrationResponse;

import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.dto.pb.Metrics.RawMetricIdentifier;
import com.fenvetra.ee.util.JavaLogging.JavaLogger;
import com.fenvetra.ee.util.logging.ILogger;
import com.sun.jersey.spi.resource.Singleton;

import java.util.List;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Allow app agents and EUM to register metrics.
 */
@Path("/v1/")
@ManagedBean
@Singleton
public class MetricRegistrationResource extends Registration {
	
	private static ILogger logger = (new JavaLogger(Logger.getLogger("com.appdynamics.AGENT")));
	
	/**
	 * Sentinel node id used by the application-keyed endpoint; registerMetrics turns it into a
	 * null node-id array.
	 */
	private static final int NON_APPLICABLE_NODE_ID = -1;
				
	@EJB
	private IMetricQueryManagerInternal queryMgr;
	
	@EJB
	protected IApplicationComponentManagerInternal appCompMgr;

	/**
	 * valueOf needs the exact constant name; an unknown string aborts the request with a 400
	 * plain-text body such as "\"X\" is not a valid MetricTimeRollupType.".
	 */
	private static MetricTimeRollupType parseMetricTimeRollupType(String name) {
		try {
			return MetricTimeRollupType.valueOf(name);
		} catch (IllegalArgumentException nameError) {
			StringBuilder message = new StringBuilder();
			message.append('"').append(name).append('"');
			message.append(" is not a valid MetricTimeRollupType.");
			Response response = Response.status(Response.Status.BAD_REQUEST).
							type(MediaType.TEXT_PLAIN_TYPE).
							entity(message.toString()).
							build();
			throw new WebApplicationException(response);
		}
	}
	
	/**
	 * Same parsing and 400 handling as the time-rollup parser, for cluster rollups.
	 */
	private static MetricClusterRollupType parseMetricClusterRollupType(String name) {
		try {
			return MetricClusterRollupType.valueOf(name);
		} catch (IllegalArgumentException nameError) {
			StringBuilder message = new StringBuilder();
			message.append('"').append(name).append('"');
			message.append(" is not a valid MetricClusterRollupType.");
			Response response = Response.status(Response.Status.BAD_REQUEST).
							type(MediaType.TEXT_PLAIN_TYPE).
							entity(message.toString()).
							build();
			throw new WebApplicationException(response);
		}
	}
	
	/**
	 * Same parsing and 400 handling as the time-rollup parser, for hole-handling types.
	 */
	private static MetricHoleHandlingType parseMetricHoleHandlingType(String name) {
		try {
			return MetricHoleHandlingType.valueOf(name);
		} catch (IllegalArgumentException nameError) {
			StringBuilder message = new StringBuilder();
			message.append('"').append(name).append('"');
			message.append(" is not a valid MetricHoleHandlingType.");
			Response response = Response.status(Response.Status.BAD_REQUEST).
							type(MediaType.TEXT_PLAIN_TYPE).
							entity(message.toString()).
							build();
			throw new WebApplicationException(response);
		}
	}
	
	/**
	 * The manager returns -1 for an unknown node; this maps it to 404, for example "Node 42 does
	 * not exist!". That exception is not a ServerException, so it passes through the catch
	 * unchanged.
	 */
	private long getAppId(long nodeId) {
		long appId = -1;
		try {
			appId = appCompMgr.getApplicationIdByNodeId(nodeId);
			if (appId == -1) {
		    	StringBuilder message = new StringBuilder();
		    	message.append("Node ").append(String.valueOf(nodeId)).append(" does not exist!");
				Response response = Response.status(Response.Status.NOT_FOUND)
						.type(MediaType.TEXT_PLAIN_TYPE)
						.entity(message.toString()).
						build();
				throw new WebApplicationException(response);
			}
		} catch (ServerException se) {
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
		return appId;
	}
	
    /**
     * For agent callers the application is derived from the node rather than sent by the caller.
     */
    @Path("appagent/{nodeid}/metrics")
    @PUT
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "application/x-protobuf"})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "application/x-protobuf"})
    public MetricRegistrationResponse registerAgentMetrics(@PathParam("nodeid") long nodeId, MetricRegistrationRequest message) {
    	String accountName = message.getAccountName();
        String accountKey = message.getAccountKey();
        this.checkAccountKey(accountName, accountKey);
        // The account key is checked before the node lookup, so a bad key yields 403 even for a
        // node that does not exist.
        long appId = getAppId(nodeId);
        return registerMetrics(message, appId, nodeId);
    }
    
    /**
     * For the application-keyed path the application id comes straight from the path, and no node
     * is attached to the metrics.
     */
    @Path("eum/{appid}/metrics")
    @PUT
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "application/x-protobuf"})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "application/x-protobuf"})
    public MetricRegistrationResponse registerEumMetrics(@PathParam("appid") long appId, MetricRegistrationRequest message) {
    	String accountName = message.getAccountName();
        String accountKey = message.getAccountKey();
        this.checkAccountKey(accountName, accountKey);
        return registerMetrics(message, appId, NON_APPLICABLE_NODE_ID);
    }
    
    /**
     * Builds parallel arrays in which index i describes the i-th requested metric; the manager's
     * id array is read back at the same indexes.
     */
    private MetricRegistrationResponse registerMetrics(MetricRegistrationRequest message, long appId, long nodeId) {
        List<RawMetricIdentifier> metricsToRegister = message.getMetricsToRegisterList();
        // An empty request skips the manager entirely; the default response leaves isSuccess unset
        // instead of true.
        if (metricsToRegister.isEmpty()) {
            // no metrics to register
            return MetricRegistrationResponse.getDefaultInstance();
        }
        int nMetricsToRegister = metricsToRegister.size();
        String[] metricNames = new String[nMetricsToRegister];
        MetricTimeRollupType[] timeRollups = new MetricTimeRollupType[nMetricsToRegister];
        MetricClusterRollupType[] clusterRollups = new MetricClusterRollupType[nMetricsToRegister];
        MetricHoleHandlingType[] holeTypes = new MetricHoleHandlingType[nMetricsToRegister];
        AgentType[] agentTypes = new AgentType[nMetricsToRegister];
        // Node ids are sent only for the agent path; in that case every slot holds the same node
        // id.
        Long[] nodeIds = (nodeId == NON_APPLICABLE_NODE_ID ? null : new Long[nMetricsToRegister]);
        int i = 0;
        for (RawMetricIdentifier metricToRegister : metricsToRegister) {
            metricNames[i] = metricToRegister.getName();
            
            // A bad enum string in any metric aborts the whole batch with 400, before anything is
            // registered.
            timeRollups[i] = parseMetricTimeRollupType(metricToRegister.getTimeRollupType());
            clusterRollups[i] = parseMetricClusterRollupType(metricToRegister.getClusterRollupType());
            holeTypes[i] = parseMetricHoleHandlingType(metricToRegister.getHoleType());
            
            // Every metric is tagged as an app-agent metric, on both endpoints.
            agentTypes[i] = AgentType.APP_AGENT;
            if (nodeId != -1) {
            	nodeIds[i] = nodeId;
            }
            i++;
        }
        
        long[] metricIds;
        try {
        	// A single batch call; the name says duplicates are accepted, and the returned ids
        	// line up with metricNames by index.
        	metricIds = queryMgr.registerMetricsDupsOk(appId, metricNames, timeRollups, clusterRollups, holeTypes, agentTypes, nodeIds, null);
        } catch(ServerException se) {
        	throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }
        MetricRegistrationResponse.Builder response = MetricRegistrationResponse.newBuilder();
        // An id of -2 marks an invalid metric and every other id is reported as registered; for
        // example names [a, b] with ids [10, -2] give registered a:10 and invalid b.
        for (int j = 0; j < metricIds.length; j++) {
        	long metricId = metricIds[j];
        	if (metricId == -2) {
				response.addInvalidMetrics(metricNames[j]);
			} else {
	        	response.addRegisteredMetricsBuilder()
	            .setId(metricId)
	            .setName(metricNames[j]);
			}
        }
        // isSuccess is true whenever the manager call returns, even if some metrics came back
        // invalid.
        response.setIsSuccess(true);
        return response.build();
    }
}
