/*
 * Declares two license checks for agent registration, each of which may throw LicenseException or
 * ServerException.
 */
package com.appdynamics.controller.api.licensing;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface ILicenseManager{
	public void authorizeAppAgentRegistration(String agentInformation, AgentType type, String applicationName, String tierName, String nodeName, String appKey) throws LicenseException, ServerException;
	/**
	 * Unlike the method above, this one identifies the agent by account, application and tier ids
	 * rather than by names and an app key.
	 */
	public void appAgentRegistrationLicenseCheck(
			long accountId, 
			String agentInformation, 
			AgentType type,
			long applicationId,
			long tierId) throws LicenseException, ServerException;

}
