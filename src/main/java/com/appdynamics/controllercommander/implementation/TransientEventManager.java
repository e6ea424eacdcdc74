/*
 * Delegates transient event sessions to an ITransientEventManager taken from the base manager. The
 * signatures chain together: startSession returns the TransientSession that startOperation and
 * getTransientData take. The String from startOperation fits the operationId parameter of
 * getTransientData. closeSession takes a session GUID together with the entity id used to start
 * the session.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;

/**
 * <b>Controller commander</b> wrapper around {@link ITransientEventManager}
 * 
 */

public class TransientEventManager extends ControllerManager {

	ITransientEventManager transientEventManager;

	/**
	 * Convenience constructor to allow the use of the default controller
	 * client.
	 */
	public TransientEventManager() {
		this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
	}

	/**
	 * Create Transient Event Manager using the specified controller client.
	 * 
	 * @param controllerClient
	 *            A specific {@link ControllerClient} instance to use.
	 */
	public TransientEventManager(ControllerClient controllerClient) {
		super(controllerClient);
		// Resolved once through the inherited ControllerManager and used by every method below.
		this.transientEventManager = this.getTransientEventManager();
	}
	
	/**
	 * Declares ServerException, so server failures reach the caller unchanged.
	 */
	public TransientSession startSession(long entityId, String eventGenerator) throws ServerException{
		return transientEventManager.startSession(entityId, eventGenerator);
	}

	/**
	 * The parameter array is passed through untouched, and the returned String comes straight from
	 * the delegate.
	 */
	public String startOperation(TransientSession transientSession, String operation,
			ITransientOperationParameters[] nvp) throws ServerException{
		return transientEventManager.startOperation(transientSession, operation, nvp);
	}
	
	/**
	 * Unlike the start methods, this declares no checked exception.
	 */
	public TransientData getTransientData(TransientSession transientSession, String operationId, String transientDataId) {
		return transientEventManager.getTransientData(transientSession, operationId, transientDataId);
	}


	/**
	 * The GUID and entity id are passed as given; no session object is required here.
	 */
	public void closeSession(String sessionGUID, long entityId) {
		transientEventManager.closeSession(sessionGUID, entityId);
	}

}
