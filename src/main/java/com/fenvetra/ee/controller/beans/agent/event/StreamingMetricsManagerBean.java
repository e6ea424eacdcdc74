/*
 * Keeps per-node buffers of streamed metric values on the controller and drives the agent-side
 * METRIC_STREAM operation that fills them. A static map from node id to
 * StreamingMetricsDataForNode is shared by all bean instances, and each new entry starts with a
 * METRIC_STREAM transient session. Starting a stream adds buffers, resolves each tracked metric id
 * to its name through the metadata cache, and starts one operation for the whole set on a fresh
 * session. Agent uploads load values into the buffers. Readers fetch by metric id and sequence id
 * and restart the stream when the session has died. purgeMetricBuffers trims the buffers and
 * either closes a node's session or restarts its stream.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.TransientOperationConstants;
import com.fenvetra.ee.controller.api.dto.SequencedMetricDataForNode;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.MetricStreamRequest;
import com.fenvetra.ee.controller.api.dto.transientoperations.StreamingMetricData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IStreamingMetricsManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.StreamingMetricsDataForNode;
import com.fenvetra.ee.events.TransientEventData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@Local({ IStreamingMetricsManagerInternal.class, IStreamingMetricsManager.class })
@Interceptors(GuiceInterceptor.class)
public class StreamingMetricsManagerBean extends AControllerSessionBean implements IStreamingMetricsManagerInternal {

	@EJB
    private ITransientEventManagerInternal transientEventManagerInternal;
	
	@EJB
	private IMetricQueryManagerInternal metricQueryManagerInternal;

	// Injected by Guice through the interceptor declared on the class. Here it is read only to
	// turn a metric id into the metric name sent in each stream request.
	@Inject
	private IMetadataCache entityCache;
	
	// Static and shared across pooled instances. The map's monitor guards adding and removing
	// entries, while each value's monitor guards its buffers, session and op id.
	private static final ConcurrentHashMap<Long, StreamingMetricsDataForNode> nodeIdVsMetricData = new ConcurrentHashMap<Long, StreamingMetricsDataForNode>();
	private static final Logger logger = Logger.getLogger(StreamingMetricsManagerBean.class.getName());
	
	// Creates the node's container on first request under the map lock, so only the entry that
	// putIfAbsent actually inserts opens a session. Later calls return the existing container, and
	// the freshly built one is discarded.
	private StreamingMetricsDataForNode getMetricDataContainerForNodeId(Long nodeId) throws ServerException {
		synchronized (nodeIdVsMetricData) {
			StreamingMetricsDataForNode newData = new StreamingMetricsDataForNode(nodeId);
		    StreamingMetricsDataForNode oldData = nodeIdVsMetricData.putIfAbsent(nodeId, newData);
		    
		    if ( oldData == null ) {			    	
		    	oldData = newData;
				TransientSession transientSession = transientEventManagerInternal.startSession(nodeId, TransientOperationConstants.SESSION_TYPE.METRIC_STREAM.name());			    	
				oldData.setTransientSession(transientSession);
		    }
			return oldData;
		}
	}
	
	@PermitAll
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void startStreamingMetricsForNode(long nodeId, Long[] metricIdsToStream) throws ServerException {
		startStreamingMetricsForNodeInternal(nodeId, metricIdsToStream, true);
	}

	// When forceRestartOperation is false, the call returns early if every requested id is already
	// streamed. Both callers in this class pass true, so a new session and a new operation are
	// started on every call.
	private void startStreamingMetricsForNodeInternal(long nodeId, Long[] metricIdsToStream, boolean forceRestartOperation) 
    throws ServerException {

    	StreamingMetricsDataForNode dataForNode = getMetricDataContainerForNodeId(nodeId);
    	synchronized(dataForNode) {
    		
    		/*track all metric id's being streamed here ...
    		 * start a new transient session and a stream operation for all the metrics being streamed.
    		 * */

    		Set<Long> metricIdsCurrentlyBeingStreamed = dataForNode.getMetricIdsBeingStreamed();
    		// Example with the flag false: if {1,2} is being streamed, a request for {2} returns
    		// here, while a request for {2,3} falls through. With the flag true, the &&
    		// short-circuits, so Arrays.asList is never evaluated.
    		if ( !forceRestartOperation && metricIdsCurrentlyBeingStreamed.containsAll(Arrays.asList(metricIdsToStream)) ) {
    			//there is nothing new to be done. already streaming for the metric id's specified.
    			return;
    		}
    		dataForNode.createBuffersForMetrics(metricIdsToStream);
  		
			// Requests are built from every id now tracked, not only metricIdsToStream, so the new
			// operation covers the node's full set.
			Set<Long> metricidsToStream = dataForNode.getMetricIdsBeingStreamed();
			
			List<MetricStreamRequest> metricStreamRequests = new LinkedList<MetricStreamRequest>();
			for ( Long metricId : metricidsToStream ) {
				metricStreamRequests.add(createMetricStreamRequestForMetricId(metricId));
			}
			
			TransientSession transientSession = transientEventManagerInternal.startSession(nodeId, TransientOperationConstants.SESSION_TYPE.METRIC_STREAM.name());			    	
			dataForNode.setTransientSession(transientSession);
			// The op id returned for the new operation is stored, so the container always points
			// at the most recently started stream.
			String newOpId = transientEventManagerInternal.startOperation(dataForNode.getTransientSession(), 
					TransientOperationConstants.OPERATIONS.METRIC_STREAM.name(), 
					metricStreamRequests.toArray(new MetricStreamRequest[metricStreamRequests.size()]));
			
			dataForNode.setMetricsStreamOpId(newOpId);
    	}
	}

	// Called once per tracked metric each time a stream is started or restarted, so every restart
	// looks up the cache again for all ids.
	private MetricStreamRequest createMetricStreamRequestForMetricId(Long metricId) {
		MetricStreamRequest metricStreamRequest = new MetricStreamRequest();
		metricStreamRequest.setMetricId(metricId);

		MetricProto.Metric metric = entityCache.getMetricById(metricId);
		metricStreamRequest.setMetricPath(metric.getName());
		return metricStreamRequest;
	}
	
	@Override
	public SequencedMetricDataForNode getNextMetricData(long nodeId, Long metricId, Long sequenceId) 
	throws ServerException {
    	// The lookup runs before the metric check, so a read for an unknown node still creates a
    	// container and starts a session.
    	StreamingMetricsDataForNode dataForNode = getMetricDataContainerForNodeId(nodeId);
    	synchronized(dataForNode) {
    		// The refusal is logged as a warning and also thrown as IllegalOperationException, so
    		// callers see it and it is recorded on the server.
    		if ( !dataForNode.getMetricIdsBeingStreamed().contains(metricId) ) {
    			String errorMessage = "Attempt to read streaming data for metric id: " + metricId + " for node: " + nodeId + ". but this metric is not being streamed.";
    			logger.log(Level.WARNING, errorMessage);
    			throw new IllegalOperationException(errorMessage);
    		}
		
			// The restart happens inside this synchronized block. Java monitors are reentrant, so
			// the nested lock on the same container in startStreamingMetricsForNodeInternal does
			// not block, and the read below sees the restarted state.
			if ( !transientEventManagerInternal.isSessionAlive(dataForNode.getTransientSession().getSessionId(), dataForNode.getNodeId()) ) {
				Set<Long> metricIds = dataForNode.getMetricIdsBeingStreamed();
				startStreamingMetricsForNodeInternal(nodeId, metricIds.toArray(new Long[metricIds.size()]), true);
			}
			
    		// Returns the buffered values for this metric starting at the caller's sequenceId.
    		SequencedMetricDataForNode metricDataForMetricId = dataForNode.getMetricDataForMetricId(metricId, sequenceId);
    		return metricDataForMetricId;
    	}
	}

	@Override
	public void uploadStreamingMetricsDataFromAgent(TransientEventData transientEventData ) 
	throws ServerException {
		
		ITransientOperationResult[] agentDatas = transientEventData.getData();
		// Null or empty payloads return before any lookup, so they never create a container.
		if ( agentDatas == null || agentDatas.length == 0) {
			return;
		}

    	Long nodeId = transientEventData.getNodeId();
    	StreamingMetricsDataForNode dataForNode = getMetricDataContainerForNodeId(nodeId);
    	
		synchronized(dataForNode) {

	    	for ( ITransientOperationResult agentData : agentDatas ) {   
	
	    		// Results of other types are skipped.
	    		if ( agentData instanceof StreamingMetricData ) {
	    			dataForNode.loadMetricDataIntoBuffers((StreamingMetricData)agentData);
	    		}
	    	}
		}
	}
	
	@Override
	public void purgeMetricBuffers() {		
		// Takes the map lock for the whole sweep and then each container's lock, so entries cannot
		// be fetched or added while their buffers are trimmed.
		synchronized (nodeIdVsMetricData) {
			Set<Long> nodeIdsToCompletelyRemove = new HashSet<Long>();
			for ( Map.Entry<Long, StreamingMetricsDataForNode> dataForNodeEntry : nodeIdVsMetricData.entrySet() ) {
				StreamingMetricsDataForNode dataForNode = dataForNodeEntry.getValue();
				synchronized(dataForNode) {
					// Nothing happens for a node unless clearUpBuffers reports that at least one
					// metric was removed.
					boolean didSomeMetricGetRemoved = dataForNode.clearUpBuffers();
					if ( didSomeMetricGetRemoved ) {
						Set<Long> metricsBeingStreamedAfterCleanUp = dataForNode.getMetricIdsBeingStreamed();
						if ( metricsBeingStreamedAfterCleanUp.size() == 0 ) {
							//implies all the metrics streamed at this node have been completely streamed out
							//nothing left to do at this point. shutdown the transient session. And destroy the data container.
							transientEventManagerInternal.closeSession(dataForNode.getTransientSession().getSessionId(), dataForNode.getNodeId());
							// Ids are collected and removed after the loop rather than while the
							// entry set is being iterated.
							nodeIdsToCompletelyRemove.add(dataForNode.getNodeId());
						} else {
							//start a new transient session and restart streaming for the metrics still being streamed here.
							//no new metric streaming will be started with this.
							List<MetricStreamRequest> metricStreamRequests = new LinkedList<MetricStreamRequest>();
							for ( Long metricId : metricsBeingStreamedAfterCleanUp ) {
								metricStreamRequests.add(createMetricStreamRequestForMetricId(metricId));
							}
							
							// A failure to restart is logged and the sweep continues with the next
							// node, leaving the container in the map with its previous session.
							try {										
								Long nodeId = dataForNode.getNodeId();
								TransientSession transientSession = transientEventManagerInternal.startSession(nodeId, TransientOperationConstants.SESSION_TYPE.METRIC_STREAM.name());			    	
								dataForNode.setTransientSession(transientSession);
								String newOpId = transientEventManagerInternal.startOperation(dataForNode.getTransientSession(), 
										TransientOperationConstants.OPERATIONS.METRIC_STREAM.name(), 
										metricStreamRequests.toArray(new MetricStreamRequest[metricStreamRequests.size()]));
								dataForNode.setMetricsStreamOpId(newOpId);
							} catch ( ServerException ex ) {
								logger.log(Level.WARNING, "Exception: " + ex.getMessage() + " while starting metric streamsession for node id: " + dataForNode.getNodeId());
							}
						}
					}
				}				
			}
			for ( Long nodeIdToRemove : nodeIdsToCompletelyRemove ) {
				nodeIdVsMetricData.remove(nodeIdToRemove);
			}
		}
	}	
}
