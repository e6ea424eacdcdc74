/*
 * Keeps per-node buffers of tailed log lines on the controller and drives the agent-side tail
 * operation that fills them. A static map from node id to StreamingLogsDataForNode is shared by
 * all bean instances, and getMetricDataContainerForNodeId creates an entry with a LOGS transient
 * session on first use. Starting a tail validates the regexes, adds buffers, then opens a fresh
 * session and starts one LOGS_TAIL_LOG operation for every file the node tracks. Agent uploads are
 * written into the buffers and readers pull them by path and sequence id. purgeLogBuffers trims
 * the buffers, then either closes the session and drops the node or restarts the operation for the
 * files left.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.api.constants.TransientOperationConstants;
import com.fenvetra.ee.controller.api.dto.SequencedLogDataForNode;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TailLogsOnNodeParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.TailLogsOnNodeParametersFileNameAndRegex;
import com.fenvetra.ee.controller.api.dto.transientoperations.TailLogsOnNodeResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IStreamingLogsManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.StreamingLogsDataForNode;
import com.fenvetra.ee.events.TransientEventData;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@Local({ IStreamingLogsManagerInternal.class, IStreamingLogsManager.class })
public class StreamingLogsManagerBean 
extends AControllerSessionBean
implements IStreamingLogsManagerInternal {
	
    @EJB
    private ITransientEventManagerInternal transientEventManagerInternal;

	// Static, so every pooled stateless instance shares the same per-node state. The map's monitor
	// guards creating and removing entries, and each value's own monitor guards its buffers,
	// session and op id.
	private static final ConcurrentHashMap<Long, StreamingLogsDataForNode> nodeIdVsLogsData = new ConcurrentHashMap<Long, StreamingLogsDataForNode>();
	private static final Logger logger = Logger.getLogger(StreamingLogsManagerBean.class.getName());

	// Returns the node's container, creating it on first request. The check-and-insert runs under
	// the map lock, so two callers cannot both start a session for one node, and a purge sweep
	// cannot remove the entry halfway through creation. A new container is built on every call but
	// discarded when putIfAbsent finds an existing one. An exception from startSession propagates
	// after the entry has already been inserted.
	private StreamingLogsDataForNode getMetricDataContainerForNodeId(Long nodeId) throws ServerException {
		synchronized(nodeIdVsLogsData) {
			StreamingLogsDataForNode newData = new StreamingLogsDataForNode(nodeId);
		    StreamingLogsDataForNode oldData = nodeIdVsLogsData.putIfAbsent(nodeId, newData);		    
		    if ( oldData == null ) {
		    	oldData = newData;
				TransientSession transientSession = transientEventManagerInternal.startSession(nodeId, TransientOperationConstants.SESSION_TYPE.LOGS.name());			    	
				oldData.setTransientSession(transientSession);
		    }
			return oldData;
		}
	}

	@PermitAll
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void startPollingLogsForNode(long nodeId, 
			TailLogsOnNodeParametersFileNameAndRegex[] logPathsToTail) 
	throws ServerException {
		startPollingLogsForNodeInternal(nodeId, logPathsToTail);
	}

	// Null or empty arrays pass, and so do entries whose regex is empty. Any compile failure, for
	// example an unclosed group such as "a(b", is rethrown as IllegalOperationException carrying
	// the message and the offending regex.
	private void validateRegexes(TailLogsOnNodeParametersFileNameAndRegex[] logFilesToTail) 
	throws ServerException {
		if ( logFilesToTail == null || logFilesToTail.length == 0) {
			return;
		}
		for ( TailLogsOnNodeParametersFileNameAndRegex tailLogsOnNodeParametersFileNameAndRegex : logFilesToTail ) {
			String regex = tailLogsOnNodeParametersFileNameAndRegex.getRegex();
			if ( !StringOperations.isEmpty(regex) ) {
				//need to validate that it is a valid regex!!
				try {
					Pattern.compile(regex);
				} catch (Exception ex) {
					throw new IllegalOperationException("Exception: " + ex.getMessage() + " while compiling regex: " + regex);
				}
			}
		}
	}

	private void startPollingLogsForNodeInternal(long nodeId, 
			TailLogsOnNodeParametersFileNameAndRegex[] logPathsToTail) 
	throws ServerException {
		// Validation comes before the container lookup, so a bad regex leaves no new container or
		// session behind.
		validateRegexes(logPathsToTail);
		
		StreamingLogsDataForNode dataForNode = getMetricDataContainerForNodeId(nodeId);
		
		synchronized (dataForNode) {
			dataForNode.createBuffersForLogFiles(logPathsToTail);	
			// The operation parameters come from getAllFilesBeingTailed after the new buffers are
			// added, not from logPathsToTail alone, so the operation covers the node's whole
			// tracked set.
			Set<TailLogsOnNodeParametersFileNameAndRegex> logsToPollFull = dataForNode.getAllFilesBeingTailed();
			TailLogsOnNodeParameters tailLogsOnNodeParameters = new TailLogsOnNodeParameters();
			tailLogsOnNodeParameters.setLogFilesToTail(logsToPollFull.toArray(new TailLogsOnNodeParametersFileNameAndRegex[logsToPollFull.size()]));
			
			// A new session is opened on every call, even when the container already holds one.
			// The returned op id is stored so the container refers to the latest operation.
			TransientSession transientSession = transientEventManagerInternal.startSession(nodeId, TransientOperationConstants.SESSION_TYPE.LOGS.name());			    	
			dataForNode.setTransientSession(transientSession);
			String newOpId = transientEventManagerInternal.startOperation(dataForNode.getTransientSession(), 
					TransientOperationConstants.OPERATIONS.LOGS_TAIL_LOG.name(), 
					new TailLogsOnNodeParameters[] {tailLogsOnNodeParameters});
			dataForNode.setLogsPullOpId(newOpId);
		}		
	}

	@PermitAll
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public SequencedLogDataForNode getNextLogs(long nodeId, String path, Long sequenceId ) 
	throws ServerException {
		// This lookup creates a container and session for an unknown node before the path check
		// runs.
		StreamingLogsDataForNode dataForNode = getMetricDataContainerForNodeId(nodeId);
		TailLogsOnNodeParametersFileNameAndRegex[] logsToRestart = null;
		synchronized(dataForNode) {
			// Only paths listed by getLogsBeingPolled may be read; any other path is refused with
			// IllegalOperationException.
			if (!dataForNode.getLogsBeingPolled().contains(path)) {
				throw new IllegalOperationException("Logs for path: " + path + " are nor being tailed for node id: " + dataForNode.getNodeId() + ". Operation denied");
			}
			// If the agent session is no longer alive, the full file set is copied under the lock.
			// Tailing is restarted only after the lock is released, and the read below takes the
			// monitor again, so the restart and the read are separate critical sections.
			if ( !transientEventManagerInternal.isSessionAlive(dataForNode.getTransientSession().getSessionId(), dataForNode.getNodeId()) ) {
				Set<TailLogsOnNodeParametersFileNameAndRegex> logsToPollFull = dataForNode.getAllFilesBeingTailed();
				logsToRestart = logsToPollFull.toArray( new TailLogsOnNodeParametersFileNameAndRegex[logsToPollFull.size()] );
			}
		}
		if ( logsToRestart != null ) {
			startPollingLogsForNodeInternal(nodeId, logsToRestart);
		}
		synchronized(dataForNode) {
			// Returns the buffered data for this path starting from the caller's sequenceId.
			SequencedLogDataForNode logDataForLogFile = dataForNode.getLogDataForLogFile(path, sequenceId);
			return logDataForLogFile;
		}
	}

	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void uploadStreamingLogsDataFromAgent(TransientEventData transientEventData ) 
	throws ServerException {
		ITransientOperationResult[] dataReceivedFromAgent = transientEventData.getData();
		// Null or empty payloads return before the map is touched, so they never create a
		// container.
		if ( dataReceivedFromAgent == null || dataReceivedFromAgent.length == 0) {
			return;
		}
		Long nodeId = transientEventData.getNodeId();
		StreamingLogsDataForNode dataForNode = getMetricDataContainerForNodeId(nodeId);
		synchronized (dataForNode) {
			for ( ITransientOperationResult logData : dataReceivedFromAgent ) {
				// Results of any other type are skipped.
				if ( logData instanceof TailLogsOnNodeResult ) {
					dataForNode.loadLogData((TailLogsOnNodeResult)logData);			
				}
			}
		}
	}
	
	@Override
	public void purgeLogBuffers() {
		// Locks are taken in the order map, then container, for the whole sweep, so no lookup can
		// create or fetch an entry while buffers are trimmed.
		synchronized (nodeIdVsLogsData) {
			Set<Long> nodeIdsToCompletelyRemove = new HashSet<Long>();
			for ( Map.Entry<Long, StreamingLogsDataForNode> dataForNodeEntry : nodeIdVsLogsData.entrySet() ) {
				StreamingLogsDataForNode dataForNode = dataForNodeEntry.getValue();
				synchronized(dataForNode) {
					// The session is touched only when clearUpBuffers reports that something was
					// removed; otherwise the node is left unchanged.
					boolean didSomeLogGetRemoved = dataForNode.clearUpBuffers();
					if ( didSomeLogGetRemoved ) {
						Set<TailLogsOnNodeParametersFileNameAndRegex> logsBeingStreamedAfterCleanUp 
							= dataForNode.getAllFilesBeingTailed();
						
						if ( logsBeingStreamedAfterCleanUp == null || logsBeingStreamedAfterCleanUp.size() == 0 ) {
							//implies all the logs streamed on this node have been completely streamed out
							//nothing left to do at this point. shutdown the transient session. And destroy the data container.
							transientEventManagerInternal.closeSession(dataForNode.getTransientSession().getSessionId(), dataForNode.getNodeId());
							// Ids are gathered here and removed after the loop, not while
							// iterating the entry set.
							nodeIdsToCompletelyRemove.add(dataForNode.getNodeId());
						} else {
							TailLogsOnNodeParameters tailLogsOnNodeParameters = new TailLogsOnNodeParameters();
							tailLogsOnNodeParameters.setLogFilesToTail(logsBeingStreamedAfterCleanUp.toArray(new TailLogsOnNodeParametersFileNameAndRegex[logsBeingStreamedAfterCleanUp.size()]));
							
							// A failure to restart is logged and the sweep moves on to the next
							// node, leaving the trimmed container in the map.
							try {										
								Long nodeId = dataForNode.getNodeId();
								TransientSession transientSession = transientEventManagerInternal.startSession(nodeId, TransientOperationConstants.SESSION_TYPE.LOGS.name());			    	
								dataForNode.setTransientSession(transientSession);
								String newOpId = transientEventManagerInternal.startOperation(dataForNode.getTransientSession(),
										TransientOperationConstants.OPERATIONS.LOGS_TAIL_LOG.name(), 
										new TailLogsOnNodeParameters[] {tailLogsOnNodeParameters});
								dataForNode.setLogsPullOpId(newOpId);
							} catch ( ServerException ex ) {
								logger.log(Level.WARNING, "Exception: " + ex.getMessage() + " while starting metric streamsession for node id: " + dataForNode.getNodeId());
							}
						}
					}
				}				
			}
			for ( Long nodeIdToRemove : nodeIdsToCompletelyRemove ) {
				nodeIdVsLogsData.remove(nodeIdToRemove);
			}
		}
		
	}
}
