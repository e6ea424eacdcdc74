package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/***
 * Provides the necessary methods to start reregister processes, cancel them, and fetch the 
 * outcome of these registration processes.
 */ 
@Local
public interface IAgentReregistrationManager
{
	/**
	 * Cancels any pending reregister request on the given node identified by <code>nodeId</code>.
	 * Note: This is a best effort which implies that even if this call returns successfully,
	 * reregistration may still occur.
	 *
	 * @param nodeId
	 *        Identifier of the node for which the pending agent reregistrations ticket should
	 *        be cancelled.
	 */
	public void cancelAgentReregistrationRequest(long nodeId) throws ServerException;

	/**
	 * Returns any pending agent reregistration request on the given node identified by <code>nodeId</code>, otherwise <code>null</code> if there is none currently.
	 * 
	 * 
	 * @param nodeId
	 *        Identifier of the node for which the pending agent reregistrations ticket should
	 *        be retrieved.
	 * @param includeExpired
	 *        If set to <code>true</code>, expired agent reregistration tickets will be returned. Otherwise, expired tickets will be ignored and <code>null</code> will be returned instead.  
	 */
	public ReregisterNodeTicket getPendingAgentReregistrationRequest(long nodeId, final boolean includeExpired)
			throws ServerException;

	/**
	 * Checks whether the controller has currently a pending agent reregistration request for the specified application agent. Returns false if the specified id refers to  
	 * an application agent, which does not exist or no longer exists in the database.
	 *
	 * @param nodeId
	 *            Identifier of the application agent 
	 * @return		True, if  there is a not-expired, pending reregistration request for the specified application agent.
	 *              False, otherwise. 
	 */
	public boolean isAgentReRegistrationRequested(long nodeId) throws ServerException;

	/**
	 * Performs a best-effort request for the given nodes identified by <code>nodeIds</code> to re-register themselves. This method 
	 * accepts values of <code>nodeIds</code> either as ids of ApplicationAgents, MachineAgents or both.
	 * 
	 * @param nodeIds	Specifies the nodes that should be reregistered (either ApplicationAgents or MachineAgents).
	 * 
	 * @throws ObjectNotFoundException 	If no agent with given id exists. 
	 * @throws IllegalOperationException If the given node has already a pending reregistration job. If the first reregistration call has expired, 
	 *                                   the second call will be processed successfully (a run-once expired job won't block another request). 
	 */
	public void requestAgentReregistrationForNodes(long... nodeIds) throws ServerException;

	/**
	 * Does the same as {@link #requestAgentReregistrationForNodes} but for the specified Controller Components (Application Servers or Machine Agents).
	 * 
	 * @param componentIds the ids of the Controller Components.
	 */
	public void requestAgentReregistrationForComponents(long... componentIds) throws ServerException;
	
	/**
	 * Application-level counterpart of the ForNodes and ForComponents requests. It is varargs, so
	 * a call with no ids passes an empty array rather than null.
	 */
	public void requestAgentReregistrationForApplications(long... applicationIds) throws ServerException;
	
	/**
	 * Does the same as {@link #requestAgentReregistrationForNodes} but additionally assigns
	 * the node to a new component.
	 * 
	 * @param nodeId The node to reregister.
	 * @param targetComponentId The component to assign the node to, after reregistration.
	 */
	public void requestAgentReregistrationWithNewComponentAssignment(long nodeId, long targetComponentId) throws ServerException;

}
