package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.DeployerConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@AS3CodeGen(exclude = true)
public interface IDeployerConfigurationManager {
	public DeployerConfiguration[] getConfigurations()
			throws ServerException;

	/**
	 * gets a configuration if exists and filters contents based on account.
	 * NOTE: this is used for CLI and is not assumed to be used for UI. For
	 * example the configuration IDs will change and it is not backward
	 * compatible.
	 * 
	 * @param id
	 *            of the deployment bundle
	 * @throws ServerException
	 */
	public DeployerConfiguration getConfiguration(long id)
			throws ServerException;

	/**
	 * TODO: examine this method. It is not backward compatible. Also, IDs
	 * may not be added to agent zip files.
	 * 
	 * @param zipFileIDs
	 * @param agentType
	 * @param description
	 */
	public long addConfigurations(
			String[] zipFileIDs, AgentType agentType, String description, String comments)
			throws ServerException;

	public void updateConfiguration(DeployerConfiguration config)
			throws ServerException;

	/**
	 * Get the zip file names. For managing their content see {@link IBinderManager}
	 * @param id of the deployer configuration
	 * @return array of zip file names/ids.
	 * @throws ServerException
	 */
	public String[] getConfigurationContents(long id)
			throws ServerException;

	/**
	 * Removes the deployer bundle from the deployer configuration and then
	 * deletes the bundle from the binders and then deletes the entire
	 * deployer config.
	 * 
	 * @param deployerConfigId
	 * @throws ServerException
	 */
	public void deleteDeployerConfiguration(long deployerConfigId)
			throws ServerException;

	/**
	 * The only method in this interface without a throws clause. Failures while handling an
	 * account deletion can only reach callers as unchecked exceptions.
	 */
	public void handleAccountDelete(long accountId);

}
