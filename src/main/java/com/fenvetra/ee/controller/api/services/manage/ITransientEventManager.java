package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSessionLog;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.events.TransientEventData;

import java.util.List;

import javax.ejb.Local;

/**
 * Holds the transient events operations of cached objects.
 */
@Local
public interface ITransientEventManager
{

	/**
	 * Start a session of transient event holds for a node.
	 * @param nodeId The node for which you want to run operations.
	 * @param sessionLabel An arbitrary string that helps you know what this session was for.
	 * This is used so that AppDExpress can store data about different operations for the same node concurrently
	 * Otherwise keys would clash.
	 * @return
	 */
	public TransientSession startSession(long nodeId, String sessionLabel) throws ServerException;
	
	/**
	 * Get all new operations to be run on this session.
	 * @param nodeId The node whose operations are requested.
	 * @param checkMetricStatus Whether the metric status should be checked.
	 * @return A list of transient event data
	 */
	@AS3CodeGen(exclude=true)
	public List<TransientEventData> getNewOperations(long nodeId, boolean checkMetricStatus) throws ServerException;
	
	/**
	 *  Checks if there are any new StartSession operations to process.
	 *
	 * @param nodeId the node whose sessions are checked
	 */
	@AS3CodeGen(exclude=true)
	public boolean hasNewStartSessionOperations(long nodeId) throws ServerException;
	
	/**
	 * Run an operation.  This method is to be used by the ETLOperations method:
	 * startOperation
	 * Provided so it is not necessary to work in Strings.
	 * @param sessionInfo
	 * @param operationClassName
	 * @param operationParamValues
	 * @return
	 */
	public String startOperation(TransientSession sessionInfo,String operationClassName,
			ITransientOperationParameters[] operationParamValues) throws ServerException;
	
	/**
	 * Get the transient data that results from running an operation.  
	 * This should be used by ETLOperations method getData
	 * @param session is the TransientSession
	 * @param key is the unique key associated with the operation that was run by executeOperation
	 * @param operation name of the transient operation that was run by executeOperation
	 * @return
	 */
	public TransientData getTransientData(TransientSession session,String key,String operation);
	
	/**
	 * Closes this session. All transient operation data is purged from the controller memory.
	 * @param sessionId is the TransientSession.getId()
	 * @param nodeId the node the session was started for
	 */
	public void closeSession(final String sessionId, long nodeId);
	
	/**
	 * Drain logs accumulated in the controller memory for this session.
	 * @param sessionId is the TransientSession.getSessionId()
	 * @return an array of session logs
	 */
	public TransientSessionLog[] drainSessionLogs(final String sessionId);
}
