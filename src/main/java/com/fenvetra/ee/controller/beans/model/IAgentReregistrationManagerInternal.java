/*
 * Adds in-server agent re-registration operations, keyed by node id, to the public contract.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAgentReregistrationManager;

public interface IAgentReregistrationManagerInternal extends IAgentReregistrationManager {
	
	public void processAgentRegistrationRequests();

	boolean isAgentReRegistrationRequestedInternal(long nodeId, boolean toggle) throws ServerException;

	/**
	 * Varargs: calling it with no ids passes an empty array.
	 */
	void requestAgentReregistrationForNodesInternal(long... expectedNodeIds) throws ServerException;
	
}
