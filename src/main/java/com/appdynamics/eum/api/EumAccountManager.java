package com.appdynamics.eum.api;

import com.appdynamics.eum.credentials.Credentials;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

/**
 * Bound to EumAccountManagerImpl as a singleton in EumModule, so one instance answers for every
 * request.
 */
public interface EumAccountManager
{

	/**
	 * This method should return the credentials of the current account
	 * sending the request.
	 * 
	 * @return The Credentials of the current account.
	 * @throws UnauthorizedAccessException
	 */
	public abstract Credentials getCurrentAccountCredentials()
			throws UnauthorizedAccessException;

}
